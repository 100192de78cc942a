package com.weldevia.framework.utils.Logger2.level;

import android.util.Log;

import com.weldevia.framework.utils.log.Logger2;

/**
 * Writes messages of the given level and above to logcat, whether or not console output is on,
 * so that e.g. errors are still seen when the other printers are switched off.
 */
public class LevelPrinter implements Logger2.Printer {

    private final Logger2.LogLevel minLevel;

    public LevelPrinter(Logger2.LogLevel minLevel) {
        this.minLevel = minLevel;
    }

    @Override
    public void print(Logger2.LogLevel level, String tag, String message) {
        if (level.compareTo(minLevel) >= 0) {
            Log.println(level.priority, tag, message);
        }
    }
}
