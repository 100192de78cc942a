/*
 * Writes recent logcat output to the log file path and clears the logcat buffer, each on a
 * background thread via MainHandler. The file dump runs only when the key-log report switch is on.
 */
package com.weldevia.android.util.log;

import com.weldevia.android.core.LogSwitch;
import com.weldevia.framework.utils.MainHandler;
import com.weldevia.framework.utils.log.LogUtils;

import java.io.File;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class LogcatHelper {

    /**
     * Shared lock around the logcat file; the dump takes only the read side, so it excludes
     * holders of the write lock but not other readers.
     */
    private static final ReentrantReadWriteLock logFileLock = new ReentrantReadWriteLock();

    public static void dumpLogcatToFile() {
        if (!LogSwitch.isKeyLogReportEnabled()) {
            LogUtils.d("KeyLogUtil", "云控上报关键行为日志为关");
            return;
        }
        MainHandler.runInBackground(new Runnable() {
            @Override
            public void run() {
                logFileLock.readLock().lock();
                try {
                    String filepath = LogFilePaths.getLogcatFilePath();
                    File file = new File(filepath);
                    // Any earlier dump at the path is deleted before logcat writes a new one.
                    if (file.exists()) {
                        file.delete();
                    }

                    // exec starts the process and returns without waiting, so the read lock is
                    // released while logcat may still be writing its last 5000 lines.
                    Runtime.getRuntime().exec(new String[]{"logcat", "-t", "5000", "-f", filepath});

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    logFileLock.readLock().unlock();
                }

            }
        });
    }

    public static void clearLogcat() {
        MainHandler.runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    Runtime.getRuntime().exec(new String[]{"logcat", "-c"});
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
