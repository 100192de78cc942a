package com.weldevia.framework.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as the reports carry them (yyyy-MM-dd, device time zone) and day counts.
 */
public final class DateUtils {

    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    private DateUtils() {
    }

    /** yyyy-MM-dd, e.g. 2024-03-01. */
    public static String format(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date);
    }

    /** Parses text with the given pattern; null when it does not match. */
    public static Date parse(String text, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.US).parse(text);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Whole days (24 h periods) from the given time to now; 0 within the first day. */
    public static long daysSince(long timeMillis) {
        return (System.currentTimeMillis() - timeMillis) / DAY_MILLIS;
    }
}
