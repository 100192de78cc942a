package com.weldevia.framework.utils;

import java.util.Locale;

/**
 * Byte counts as short text in 1024 steps, e.g. 500 gives "500B" and 3221225472 gives "3.0GB".
 */
public final class SizeUtils {

    private static final String[] UNITS = {"KB", "MB", "GB", "TB"};

    private SizeUtils() {
    }

    public static String formatSize(long bytes) {
        if (bytes < 1024) {
            return bytes + "B";
        }
        double value = bytes;
        int unit = -1;
        while (value >= 1024 && unit < UNITS.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.1f%s", value, UNITS[unit]);
    }
}
