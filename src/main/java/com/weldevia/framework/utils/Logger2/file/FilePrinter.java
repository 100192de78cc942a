package com.weldevia.framework.utils.Logger2.file;

import android.content.Context;

import com.weldevia.framework.utils.AppContext;
import com.weldevia.framework.utils.FileReader;
import com.weldevia.framework.utils.log.Logger2;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Appends every message, while the logger's file output is on, to files/log/app.log of the app.
 * Lines are written in order on one background thread. A file over 2 MB is started afresh.
 */
public class FilePrinter implements Logger2.Printer {

    private static final String LOG_DIR = "log";
    private static final String LOG_FILE = "app.log";
    private static final long MAX_SIZE = 2 * 1024 * 1024;
    private static final String LEVEL_LETTERS = "VDIWE";

    private final ExecutorService writer = Executors.newSingleThreadExecutor();
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);

    @Override
    public void print(Logger2.LogLevel level, String tag, String message) {
        if (!Logger2.isFileEnabled()) {
            return;
        }
        // The time is taken now and formatted on the writer thread, which alone uses timeFormat.
        final Date time = new Date();
        final String entry = " " + LEVEL_LETTERS.charAt(level.ordinal()) + "/" + tag + ": " + message + "\n";
        writer.execute(new Runnable() {
            @Override
            public void run() {
                append(timeFormat.format(time) + entry);
            }
        });
    }

    private void append(String line) {
        Context context = AppContext.getContext();
        if (context == null) {
            return;
        }
        File dir = new File(context.getFilesDir(), LOG_DIR);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return;
        }
        File file = new File(dir, LOG_FILE);
        if (file.length() > MAX_SIZE) {
            file.delete();
        }
        FileWriter out = null;
        try {
            out = new FileWriter(file, true);
            out.write(line);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            FileReader.closeQuietly(out);
        }
    }
}
