/*
 * Captures recent system log output into the keylog directory and clears the logcat buffer, both
 * by running the logcat command in tasks posted through MainHandler. LogUploader calls clearLogcat
 * after a successful upload.
 */
package com.weldevia.android.util.keylog;

import com.weldevia.android.autoupdate.AppConfig;
import com.weldevia.framework.utils.log.Logger2;
import com.weldevia.framework.utils.MainHandler;

import java.io.File;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class LogcatUtil {
    private static final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

    public static void uploadLogcat() {
        if (!AppConfig.isLogUpload()) {
            Logger2.info(AppInstallLogger.LOG_TAG, "云控上报关键行为日志为关");
            return;
        }
        MainHandler.post(new Runnable() {
            @Override
            public void run() {
                lock.readLock().lock();
                try {
                    String logcatFilePath = LogFilePaths.logcatFilePath();
                    File file = new File(logcatFilePath);
                    if (file.exists()) {
                        file.delete();
                    }
                    // -t 5000 dumps the latest 5000 lines and exits, and -f sends them to the
                    // capture file; exec does not wait, so the file may still be written after the
                    // read lock is released.
                    Runtime.getRuntime().exec(new String[] {"logcat", "-t", "" + AppInstallLogger.LOGCAT_LINE_COUNT, "-f", logcatFilePath});
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    lock.readLock().unlock();
                }
            }
        });
    }

    public static void clearLogcat() {
        MainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    Runtime.getRuntime().exec(new String[] {"logcat", "-c"});
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
