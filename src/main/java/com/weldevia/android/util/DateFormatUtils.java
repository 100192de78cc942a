package com.weldevia.android.util;

import android.text.format.DateUtils;

import androidx.annotation.NonNull;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Time constants and format helpers. Every formatter is built with Locale.ENGLISH, so digits and
 * month names do not depend on the device language. Times are shown in the default time zone.
 */
public class DateFormatUtils extends DateUtils {

    public static final long MILLIS_PER_DAY = 86400000L;

    public static final long MILLIS_PER_HOUR = 3600000L;

    public static final long MILLIS_PER_MINUTE = 60000L;

    public static final long MILLIS_PER_SECOND = 1000L;

    /**
     * Seven days of MILLIS_PER_DAY: 7 * 86400000 = 604800000.
     */
    public static final long MILLIS_PER_WEEK = 604800000L;

    /**
     * Format like this: day/month/year
     */
    public static final String DATE_PATTERN = "dd/MM/yyyy";


    /**
     * Format like this: day/month/year hour:minute:second
     */
    public static final String DATE_TIME_PATTERN = "dd/MM/yyyy HH:mm:ss";

    /**
     * Day of year in the default time zone, from 1 to 366.
     */
    public static int getDayOfYear() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        return calendar.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Format a timestamp as day/month/year
     *
     * @param time The UTC time as milliseconds since January 1, 1970
     */
    public static String formatDate(long time) {
        // A new SimpleDateFormat per call, so no formatter instance is ever shared between
        // threads.
        DateFormat dateFormat = new SimpleDateFormat(DATE_PATTERN, Locale.ENGLISH);
        Date date = new Date(time);
        return dateFormat.format(date);
    }

    /**
     * Format current time with given pattern
     */
    public static String formatNow(String pattern) {
        // The pattern is used as given. An invalid pattern makes the constructor throw
        // IllegalArgumentException to the caller.
        DateFormat dateFormat = new SimpleDateFormat(pattern, Locale.ENGLISH);
        Date date = new Date();
        return dateFormat.format(date);
    }

    /**
     * Format current time as day/month/year hour:minute:second
     */
    public static String formatNowDateTime() {
        DateFormat dateFormat = new SimpleDateFormat(DATE_TIME_PATTERN, Locale.ENGLISH);
        Date date = new Date();
        return dateFormat.format(date);
    }

    /**
     * Format a date using the specific pattern
     *
     * @param date    a date
     * @param pattern the pattern describing the date format
     */
    public static String formatDateWithPattern(Date date, String pattern) {
        DateFormat dateFormat = new SimpleDateFormat(pattern, Locale.ENGLISH);
        return dateFormat.format(date);
    }

    /**
     * 根据输入的毫秒数判断是否为未来时间
     */
    public static boolean isFuture(long milliseconds) {
        // Only a strictly later time counts. A value equal to the current millisecond returns
        // false.
        try {
            long inputTime = milliseconds;
            long currentTime = Calendar.getInstance().getTimeInMillis();
            return inputTime > currentTime;
        } catch (Exception e) {
            return false;
        }
    }

    public static String formatTimestamp(long time) {
        DateFormat dateFormat = new SimpleDateFormat(DATE_TIME_PATTERN, Locale.ENGLISH);
        Date date = new Date(time);
        return dateFormat.format(date);
    }

    /**
     * Format current day as day/month/year
     *
     * @return current day
     */
    public static String formatToday() {
        return formatNow(DATE_PATTERN);
    }

    /**
     * Format a date as day/month/year
     *
     * @param date a date object
     */
    public static String formatDate(Date date) {
        return formatDateWithPattern(date, DATE_PATTERN);
    }

    /**
     * Format current time with given pattern, using the Chinese locale when the language contains "zh"
     */
    public static String formatNowForLocale(@NonNull String pattern, @NonNull String language) {
        Date date = new Date();
        DateFormat dateFormat;
        // The match is a case-sensitive substring test, so "zh-TW" selects Chinese and "ZH" falls
        // back to English.
        if (language.contains("zh")) {
            dateFormat = new SimpleDateFormat(pattern, Locale.CHINESE);
        } else {
            dateFormat = new SimpleDateFormat(pattern, Locale.ENGLISH);
        }
        return dateFormat.format(date);
    }

    /**
     * Packs year and month into one number, e.g. year 2000, month 7 gives 200007. The month must
     * be below 100 or it spills into the year digits.
     */
    public static long toYearMonth(int year, int month) {
        return year * 100 + month;
    }

    public static long toYearMonthDay(int year, int month, int day) {
        // Year 2000, month 7, day 4 gives 20000704. The arithmetic is done in int before widening
        // to long, so years above 214748 wrap around.
        return year * 10000 + month * 100 + day;
    }
}
