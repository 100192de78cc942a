package com.weldevia.framework.utils.Logger2.logcat;

import android.util.Log;

import com.weldevia.framework.utils.log.Logger2;

/**
 * Writes every message to logcat while the logger's console output is on.
 */
public class LogcatPrinter implements Logger2.Printer {

    @Override
    public void print(Logger2.LogLevel level, String tag, String message) {
        if (Logger2.isConsoleEnabled()) {
            Log.println(level.priority, tag, message);
        }
    }
}
