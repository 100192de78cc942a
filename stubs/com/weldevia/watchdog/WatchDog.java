// Stand-in for the keep-alive daemon library, not a rebuild: keeps the options and the event handler
// it is given; startWatch starts no daemon.
package com.weldevia.watchdog;

import android.content.Context;

public class WatchDog {
    private final Builder builder;
    private boolean watching;

    private WatchDog(Builder builder) {
        this.builder = builder;
    }

    public void startWatch() {
        watching = true;
    }

    public static class Builder {
        private final Context context;
        private boolean aliveService;
        private boolean jobSchedule;
        private boolean dualProcessDaemon;
        private String accountType;
        private String accountName;
        private WatchEventCallback eventHandler;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder enableAliveService() {
            aliveService = true;
            return this;
        }

        public Builder enableJobSchedule() {
            jobSchedule = true;
            return this;
        }

        public Builder enableDualProcessDaemon() {
            dualProcessDaemon = true;
            return this;
        }

        public Builder enableAccountSync(String accountType, String accountName) {
            this.accountType = accountType;
            this.accountName = accountName;
            return this;
        }

        public Builder registerEventHandler(WatchEventCallback handler) {
            this.eventHandler = handler;
            return this;
        }

        public WatchDog build() {
            return new WatchDog(this);
        }
    }
}
