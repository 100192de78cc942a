package com.weldevia.framework.utils.log;

/**
 * Short logging calls of older callers; all go to {@link Logger2}.
 */
public final class LogUtils {

    private LogUtils() {
    }

    public static void log(String tag, String msg) {
        Logger2.log(tag, msg);
    }

    public static void d(String tag, Object... parts) {
        Logger2.d(tag, parts);
    }

    public static void w(String tag, String msg) {
        Logger2.w(tag, msg);
    }

    public static void e(String tag, Throwable throwable) {
        Logger2.e(tag, throwable);
    }
}
