package com.weldevia.android.util;

import android.text.format.DateUtils;

import androidx.annotation.NonNull;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Every formatter uses Locale.ENGLISH, so digits and month names do not follow the device locale.
 * A new SimpleDateFormat is built on each call because instances are not thread-safe.
 */
public class DateUtil extends DateUtils {

    public static final String DATE_TIME_PATTERN = "dd/MM/yyyy HH:mm:ss";
    public static final String DATE_PATTERN = "dd/MM/yyyy";

    public static final long ONE_SECOND_MS = 1000;
    public static final long ONE_MINUTE_MS = 60000;
    public static final long ONE_HOUR_MS = 60000 * 60;
    public static final long ONE_DAY_MS = 60000 * 60 * 24;
    /**
     * These products are computed as int before widening to long. One week is 604,800,000, within
     * int range, but 30 days (2,592,000,000) would overflow.
     */
    public static final long ONE_WEEK_MS = 60000 * 60 * 24 * 7;

    public static int getDayOfYear() {
        Calendar calNow = Calendar.getInstance();
        calNow.setTimeInMillis(System.currentTimeMillis());
        return calNow.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * 将给定时间转换成字符串,使用默认格式:dd/MM/yyyy
     *
     * @param time 时间
     * @return 字符串
     */
    public static String formatDate(long time) {
        return new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH).format(new Date(time));
    }

    /**
     * 返回格式化的{@link String date}
     *
     * @param pattern date格式表示
     * @return String
     */
    public static String formatNow(String pattern) {
        return new SimpleDateFormat(pattern, Locale.ENGLISH).format(new Date());
    }

    /**
     * 返回格式化的{@link String datetime} - 格式为: dd/MM/yyyy HH:mm:ss
     *
     * @return String
     */
    public static String formatNowDateTime() {
        return new SimpleDateFormat(DATE_TIME_PATTERN, Locale.ENGLISH).format(new Date());
    }

    /**
     * 返回指定格式的日期
     *
     * @param date    日期
     * @param pattern 日期格式e.g
     * @return a string of formatted date
     */
    public static String formatDateWithPattern(java.util.Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.ENGLISH).format(date);
    }

    /**
     * 返回今天(time表示)是否是未来
     *
     * @param time 判断的时间time
     * @return 如果今天是未来，返回true。否则，返回false
     */
    public static boolean isFuture(long time) {
        boolean future = false;
        try {
            long curTime = Calendar.getInstance().getTimeInMillis();
            // Strictly later than now. A time equal to the current millisecond is not future.
            if (time > curTime) {
                future = true;
            }
        } catch (Exception exc) {
        }
        return future;
    }

    /**
     * 根据年和月，返回年和月的值
     *
     * @param year  指定年
     * @param month 指定月
     * @return 年和月的值yyyyMM (ex: 201508)
     */
    public static long toYearMonthKey(int year, int month) {
        // Example: 2015 and 8 give 201508. The month is taken as given, so a 0-based
        // Calendar.MONTH gives 201507 for August.
        return year * 100 + month;
    }

    /**
     * 根据年和月，返回时间值
     *
     * @param year  指定年
     * @param month 指定月
     * @param day   指定日
     * @return 指定时间的值yyyyMMdd (ex: 20150818)
     */
    public static long toDateKey(int year, int month, int day) {
        // Example: 2015, 8, 18 gives 20150818. Computed in int, which holds years up to 214747.
        return year * 10000 + month * 100 + day;
    }

    /**
     * 将给定时间格式化为dd/MM/yyyy HH:mm:ss格式形式
     * @param dateTime 时间毫秒值
     * @return 字符串，格式为dd/MM/yyyy HH:mm:ss
     */
    public static String formatDateTime(long dateTime) {
        return new SimpleDateFormat(DATE_TIME_PATTERN, Locale.ENGLISH).format(new Date(dateTime));
    }

    /**
     * 将今天的日期格式化成为dd/MM/yyyy的形式
     * @return dd/MM/yyyy格式
     */
    public static String formatToday() {
        return formatNow("dd/MM/yyyy");
    }

    /**
     * 将指定日期按照dd/MM/yyyy的形式格式化
     *
     * @param date 需要格式化的日期
     * @return 字符串，dd/MM/yyyy格式
     */
    public static String formatDate(Date date) {
        return formatDateWithPattern(date, DATE_PATTERN);
    }

    /**
     * 格式化当前的时间
     *
     * @param pattern 需要格式化的样式
     * @param tag     格式化的本地语言
     * @return 返回对应国家的时间
     */
    public static String formatNowWithLocale(@NonNull String pattern, @NonNull String tag) {
        SimpleDateFormat df;
        // Any tag containing "zh", such as "zh-TW", formats in Chinese. Every other tag formats in
        // English.
        if (tag.contains("zh")) {
            df = new SimpleDateFormat(pattern, Locale.CHINESE);
        } else {
            df = new SimpleDateFormat(pattern, Locale.ENGLISH);
        }

        return df.format(new Date());
    }

}
