/*
 * Appends formatted lines to a log file on one background thread and shrinks the file once it
 * passes the size limit. Each queued task opens the file in append mode, writes one line, closes
 * the file and then checks its size. Because everything runs on that single thread, lines land in
 * submission order and the shrink step never overlaps a write.
 */
package com.weldevia.android.util.keylog;

import android.text.TextUtils;
import android.util.Log;

import com.weldevia.framework.utils.FileReader;
import com.weldevia.framework.utils.log.Logger2;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LogWriter {

    private static volatile ExecutorService executor = null;

    /**
     * At 1,048,576 bytes or more, passes the path and LOGCAT_LINE_COUNT to FileReader.readTail and
     * writes the returned text over the file; failures are only logged.
     */
    private static void rotateIfLarge(File file) {
        if (file != null && file.exists() && file.length() >= AppInstallLogger.LOG_SIZE_LIMIT_BYTES) {
            try {
                String path = file.getPath();
                String content = FileReader.readTail(path, AppInstallLogger.LOGCAT_LINE_COUNT);
                FileReader.writeString(content, file);
            } catch (Exception e) {
                e.printStackTrace();
                Logger2.info(AppInstallLogger.LOG_TAG, e.getMessage());
            }
        }
    }

    protected static ExecutorService getExecutor() {
        return executor;
    }

    /**
     * Lets callers supply the executor; appendLine only creates its own when none is set.
     */
    protected static void setExecutor(ExecutorService executorService) {
        executor = executorService;
    }

    protected static void appendLine(final String path, final String line) {
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
        if (executor != null) {
            executor.execute(new Runnable() {
                public void run() {
                    if (TextUtils.isEmpty(path)) {
                        Log.e("Error", "The path of Log file is Null.");
                        return;
                    }
                    File file = new File(path);
                    PrintWriter pw = null;
                    try {
                        pw = new PrintWriter(new BufferedWriter(new FileWriter(file, true)));
                        pw.println(line);
                        pw.flush();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        FileReader.closeQuietly(pw);
                    }
                    rotateIfLarge(file);
                }
            });
        }
    }
}
