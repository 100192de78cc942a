package com.weldevia.framework.utils.log;

import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The project's logger. Every call is mapped to one level and handed to the printers added with
 * addPrinter. A one-argument call logs the message under the global tag; a call with a tag joins
 * the remaining arguments with spaces, and a Throwable among them is written with its stack trace.
 * The printers decide where a message goes (logcat, a file) and whether it is shown.
 */
public final class Logger2 {

    public enum LogLevel {
        VERBOSE(Log.VERBOSE), DEBUG(Log.DEBUG), INFO(Log.INFO), WARN(Log.WARN), ERROR(Log.ERROR);

        public final int priority;

        LogLevel(int priority) {
            this.priority = priority;
        }
    }

    public interface Printer {
        void print(LogLevel level, String tag, String message);
    }

    private static final List<Printer> printers = new CopyOnWriteArrayList<>();
    private static volatile String globalTag = "weldevia";
    private static volatile boolean consoleEnabled = true;
    private static volatile boolean fileEnabled = true;

    private Logger2() {
    }

    /** Switches console and file output together; the two setters below switch one each. */
    public static void setEnabled(boolean enabled) {
        consoleEnabled = enabled;
        fileEnabled = enabled;
    }

    public static void setConsoleEnabled(boolean enabled) {
        consoleEnabled = enabled;
    }

    public static boolean isConsoleEnabled() {
        return consoleEnabled;
    }

    public static void setFileEnabled(boolean enabled) {
        fileEnabled = enabled;
    }

    public static boolean isFileEnabled() {
        return fileEnabled;
    }

    /** The global tag; a call's own tag is appended to it, e.g. "weldevia-AdMgr". */
    public static void setTag(String tag) {
        globalTag = tag;
    }

    public static void addPrinter(Printer printer) {
        if (printer != null && !printers.contains(printer)) {
            printers.add(printer);
        }
    }

    /** Starts a log session: writes a marker line with the process id through the printers. */
    public static void init() {
        print(LogLevel.INFO, null, "---- log start, pid " + android.os.Process.myPid() + " ----");
    }

    // VERBOSE
    public static void trace(String msg) {
        print(LogLevel.VERBOSE, null, msg);
    }

    // DEBUG
    public static void log(String msg) {
        print(LogLevel.DEBUG, null, msg);
    }

    public static void log(String tag, Object... parts) {
        print(LogLevel.DEBUG, tag, join(parts));
    }

    public static void logWithTag(String tag, Object... parts) {
        print(LogLevel.DEBUG, tag, join(parts));
    }

    public static void logArgs(String tag, Object... parts) {
        print(LogLevel.DEBUG, tag, join(parts));
    }

    public static void d(String msg) {
        print(LogLevel.DEBUG, null, msg);
    }

    public static void d(String tag, Object... parts) {
        print(LogLevel.DEBUG, tag, join(parts));
    }

    public static void debug(String msg) {
        print(LogLevel.DEBUG, null, msg);
    }

    public static void debug(String tag, Object... parts) {
        print(LogLevel.DEBUG, tag, join(parts));
    }

    public static void logDebug(String tag, Object... parts) {
        print(LogLevel.DEBUG, tag, join(parts));
    }

    public static void debugValues(String tag, Object... parts) {
        print(LogLevel.DEBUG, tag, join(parts));
    }

    // INFO
    public static void i(String tag, Object... parts) {
        print(LogLevel.INFO, tag, join(parts));
    }

    public static void I(String tag, Object... parts) {
        print(LogLevel.INFO, tag, join(parts));
    }

    public static void info(String msg) {
        print(LogLevel.INFO, null, msg);
    }

    public static void info(String tag, Object... parts) {
        print(LogLevel.INFO, tag, join(parts));
    }

    public static void logInfo(String msg) {
        print(LogLevel.INFO, null, msg);
    }

    public static void logInfo(String tag, Object... parts) {
        print(LogLevel.INFO, tag, join(parts));
    }

    // WARN
    public static void w(String tag, Object... parts) {
        print(LogLevel.WARN, tag, join(parts));
    }

    public static void warn(String msg) {
        print(LogLevel.WARN, null, msg);
    }

    public static void warn(String tag, Object... parts) {
        print(LogLevel.WARN, tag, join(parts));
    }

    public static void logWarn(String tag, Object... parts) {
        print(LogLevel.WARN, tag, join(parts));
    }

    // ERROR
    public static void e(String tag, Object... parts) {
        print(LogLevel.ERROR, tag, join(parts));
    }

    public static void E(String tag, Object... parts) {
        print(LogLevel.ERROR, tag, join(parts));
    }

    public static void error(String msg) {
        print(LogLevel.ERROR, null, msg);
    }

    public static void error(String tag, Object... parts) {
        print(LogLevel.ERROR, tag, join(parts));
    }

    public static void logError(String tag, Object... parts) {
        print(LogLevel.ERROR, tag, join(parts));
    }

    private static String join(Object[] parts) {
        if (parts == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder();
        for (Object part : parts) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(part instanceof Throwable ? Log.getStackTraceString((Throwable) part) : String.valueOf(part));
        }
        return sb.toString();
    }

    private static void print(LogLevel level, String tag, String msg) {
        if (printers.isEmpty()) {
            return;
        }
        String fullTag = tag == null ? globalTag : globalTag + "-" + tag;
        String message = String.valueOf(msg);
        for (Printer printer : printers) {
            printer.print(level, fullTag, message);
        }
    }
}
