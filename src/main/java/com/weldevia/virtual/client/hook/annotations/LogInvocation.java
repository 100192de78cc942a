/*
 * Runtime annotation that picks a LogLevelPolicy, which maps an invocation's hooked and error
 * flags to a log level, with -1 meaning no log.
 */
package com.weldevia.virtual.client.hook.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface LogInvocation {

    enum LogLevelPolicy {
        NEVER() {
            @Override
            public int getLogLevel(boolean hooked, boolean hasError) {
                return -1;
            }
        },
        ALWAYS() {
            @Override
            public int getLogLevel(boolean hooked, boolean hasError) {
                return hasError ? 5 : 4;
            }
        },
        ON_ERROR() {
            @Override
            public int getLogLevel(boolean hooked, boolean hasError) {
                return hasError ? 5 : -1;
            }
        },
        NOT_HOOKED() {
            @Override
            public int getLogLevel(boolean hooked, boolean hasError) {
                // NOT_HOOKED returns -1 for any hooked call, even a failing one. An unhooked call
                // gets 5 on error and 4 otherwise.
                return hooked ? -1 : (hasError ? 5 : 4);
            }
        };

        public abstract int getLogLevel(boolean hooked, boolean hasError);
    }

    /**
     * With the ALWAYS default, a successful call gets 4 and a failing one 5.
     */
    LogLevelPolicy value() default LogLevelPolicy.ALWAYS;
}
