/*
 * Turns log messages into single lines prefixed with a timestamp, process id and thread id. The
 * abstract base defines one format contract, and the nested plain formatter supplies a
 * tab-separated layout.
 */
package com.weldevia.android.util.log;

import android.text.TextUtils;

import java.text.SimpleDateFormat;

public abstract class LogFormatter {

    public abstract String format(String msg);

    private static final String DATE_FORMAT_PATTERN = "yyyy-MM-dd HH:mm:ss";

    public static class PlainLogFormatter extends LogFormatter {

        private final SimpleDateFormat timeFormat;

        public PlainLogFormatter(String dateFormatPattern) {
            // A null or empty pattern falls back to the default second-resolution pattern, so
            // callers may pass either.
            if (TextUtils.isEmpty(dateFormatPattern)) {
                dateFormatPattern = DATE_FORMAT_PATTERN;
            }
            timeFormat = new SimpleDateFormat(dateFormatPattern);
        }

        public PlainLogFormatter() {
            this(DATE_FORMAT_PATTERN);
        }

        @Override
        public String format(String message) {
            // Null or empty messages give an empty string rather than a line holding only the
            // prefix.
            if (TextUtils.isEmpty(message)) {
                return "";
            }
            return new StringBuffer().append(timeFormat.format(System.currentTimeMillis())).append("\t").append(android.os.Process.myPid()).append("\t").append(android.os.Process.myTid()).append("\t")
                    .append(message).toString();
        }
    }

}
