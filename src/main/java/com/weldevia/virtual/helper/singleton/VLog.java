/*
 * Wraps android.util.Log with a global on/off switch and format-string arguments, and for one
 * debug overload also appends lines to a per-day, per-process file. File writes are posted to a
 * dedicated HandlerThread started at class load, so callers never block on disk I/O. Whether file
 * output happens is fixed once, when the class loads, by checking that the log directory on
 * external storage already exists.
 */
package com.weldevia.virtual.helper.singleton;

import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Set;

public class VLog {

    private static final SimpleDateFormat DATE_TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
    private static final SimpleDateFormat DAY_FORMAT = new SimpleDateFormat("yyyyMMdd");
    private static final boolean FILE_LOGGING = true;


    /**
     * Background thread for file writes; both SimpleDateFormat fields are touched only from
     * writeToFile, so they are only ever used on this thread.
     */
    private static HandlerThread logThread;
    private static Handler logHandler;
    static {
        if (FILE_LOGGING) {
            logThread = new HandlerThread("VLOGThread");
            logThread.start();
            logHandler = new Handler(logThread.getLooper());
        }
    }
    /**
     * Gates every method that checks it; printStack and error(tag, Throwable) log even when it is
     * false.
     */
    public static boolean enabled = true;
    private static File logDir;
    private static boolean logDirReady;

    static {
        if (FILE_LOGGING) {
            logDir = new File(Environment.getExternalStorageDirectory(), "weldevia/VLog/");
            // Checked only here: if the directory is missing at class load, postToFile drops every
            // entry for the life of the process, even though getLogFile could create it.
            logDirReady = logDir.exists() && logDir.isDirectory();
        }
    }

    public static void verbose(String tag, String msg, Object... args) {
        if (enabled) {
            Log.v(tag, String.format(msg, args));
        }
    }

    private static File getLogFile() {
        // One file per day and process, named like VLog_<yyyyMMdd>_<pid>.log; entries from the
        // same day and pid append to the same file.
        File logFile = new File(logDir, String.format("VLog_%s_%s.log", DAY_FORMAT.format(new Date()),
                Process.myPid()));
        final File parentFile = logFile.getParentFile();
        if (!parentFile.exists()) {
            parentFile.mkdirs();
        }
        return logFile;
    }

    public static void debug(String tag, String msg) {
        // An empty array selects the log-only varargs overload, not the file-writing one, yet msg
        // still goes through String.format, so a stray percent sign can make it throw.
        debug(tag, msg, new Object[0]);
    }

    public static void error(String tag, String msg, Object... args) {
        if (enabled) {
            Log.e(tag, String.format(msg, args));
        }
    }

    /**
     * The only method that also writes to the log file; tr may be null, in which case no stack
     * trace is logged or written.
     */
    public static void debug(final String tag, final String msg, final Throwable tr, final Object... args) {
        if (enabled) {
            postToFile(Log.DEBUG, tag, msg, args, tr);
            if (tr == null) {
                Log.d(tag, String.format(msg, args));
            } else {
                Log.d(tag, String.format(msg, args), tr);
            }
        }
    }

    public static void debug(String tag, String msg, Object... args) {
        if (enabled) {
            Log.d(tag, String.format(msg, args));
        }
    }

    public static void error(String tag, String msg) {
        if (enabled) {
            Log.e(tag, msg);
        }
    }

    public static void info(String tag, String msg, Object... args) {
        if (enabled) {
            Log.i(tag, String.format(msg, args));
        }
    }

    public static String bundleToString(Bundle bundle) {
        if (bundle == null) {
            return null;
        }
        // A bundle that still holds parcelled data is listed key by key
        Object object = Reflector.of(bundle)
                .fieldValue("mParcelledData");
        if (object != null) {
            // Example: entries a=1 and b=x produce Bundle[a=1,b=x,], with a trailing comma after
            // the last entry.
            StringBuilder sb = new StringBuilder("Bundle[");
            final Set<String> keySet = bundle.keySet();
            if (keySet != null) {
                for (String key : keySet) {
                    sb.append(key).append("=").append(bundle.get(key)).append(",");
                }
            }
            sb.append("]");
            return sb.toString();
        } else {
            return bundle.toString();
        }
    }

    public static void verbose(String tag, String msg) {
        if (enabled) {
            Log.v(tag, msg);
        }
    }


    public static String getStackTraceString(Throwable tr) {
        return Log.getStackTraceString(tr);
    }

    public static void printStack(String tag) {
        // The fresh Exception captures the caller's own stack at this point, logged at error
        // level.
        Log.e(tag, getStackTraceString(new Exception()));
    }

    public static void error(String tag, Throwable e) {
        Log.e(tag, getStackTraceString(e));
    }

    private static String getProcessName() {
        // Always "?", so the process field in every file line carries no name.
        return "?";
    }

    private static String levelName(int priority) {
        switch (priority) {
            case Log.VERBOSE:
                return "V";
            case Log.DEBUG:
                return "D";
            case Log.INFO:
                return "I";
            case Log.WARN:
                return "W";
            case Log.ERROR:
                return "E";
            case Log.ASSERT:
                return "A";
            default:
                return "UNKNOWN";
        }
    }
    private static void postToFile(final int priority, final String tag, final String msg, final Object[] args,
                                   final Throwable tr) {
        if (FILE_LOGGING) {
            // Only the write moves to the log thread; the readiness check runs on the caller's
            // thread.
            if (!logDirReady) {
                return;
            }
            logHandler.post(new Runnable() {
                @Override
                public void run() {
                    writeToFile(priority, tag, msg, args, tr);
                }
            });
        }
    }
    private static void writeToFile(final int priority, final String tag, final String msg, final Object[] args,
                                    final Throwable tr) {
        PrintWriter fw = null;
        try {
            // Opens in append mode and closes after each entry, so each line is flushed before the
            // next queued entry; a line reads like <date time> 1234-10056/? D/Tag message.
            fw = new PrintWriter(new FileWriter(getLogFile(), true));
            String line = String.format(msg, args);
            fw.println(String.format("%s %s-%s/%s %s/%s %s", DATE_TIME_FORMAT.format(new Date()), Process.myPid(),
                    Process.myUid(), getProcessName(), levelName(priority), tag, line));
            if (tr != null) {
                tr.printStackTrace(fw);
                fw.println();
            }
        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            try {
                if (fw != null)
                    fw.close();
            } catch (Throwable t) {

            }
        }
    }

    public static void warn(String TAG, String msg, Object... args) {
        if (enabled) {
            Log.w(TAG, String.format(msg, args));
        }
    }
}
