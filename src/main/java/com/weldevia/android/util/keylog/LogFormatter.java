/*
 * Defines how a key-log record is stamped before it is written. DefaultLogFormatter prefixes the
 * content with the current time, process id and thread id, separated by tabs. AppInstallLogger
 * keeps one DefaultLogFormatter and calls format for every line.
 */
package com.weldevia.android.util.keylog;

import android.os.Process;
import android.text.TextUtils;

import java.text.SimpleDateFormat;

/** 关键行为日志格式化类 */
public abstract class LogFormatter {
    private static final String DATE_PATTERN = "yyyy-MM-dd HH:mm:ss";

    /**
     * datetime, pid, tid, log_content
     */
    public abstract String format(String content);

    public static class DefaultLogFormatter extends LogFormatter {

        /**
         * SimpleDateFormat is not thread-safe; AppInstallLogger only calls this instance inside
         * its synchronized writeLog.
         */
        private final SimpleDateFormat dateFormat;

        public DefaultLogFormatter() {
            this.dateFormat = new SimpleDateFormat(DATE_PATTERN);
        }

        /**
         * A null or empty pattern falls back to DATE_PATTERN.
         */
        public DefaultLogFormatter(String datePattern) {
            if (TextUtils.isEmpty(datePattern)) {
                datePattern = DATE_PATTERN;
            }
            this.dateFormat = new SimpleDateFormat(datePattern);
        }

        public String format(String content) {
            if (TextUtils.isEmpty(content)) {
                return "";
            }

            StringBuffer sb = new StringBuffer();
            sb.append(dateFormat.format(System.currentTimeMillis())).append("\t")
                    .append(Process.myPid()).append("\t")
                    .append(Process.myTid()).append("\t")
                    .append(content);

            return sb.toString();
        }
    }

}
