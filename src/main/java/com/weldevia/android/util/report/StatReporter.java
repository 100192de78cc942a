/*
 * Builds an encrypted stat report URL from device, build and caller fields, sends it as a blocking
 * HTTP call, and records the outcome in preferences. buildUrl gets the query from
 * buildQueryParams, encrypts it with signingKey and wraps it as one data parameter. send calls
 * buildUrl, executes the request, then passes the result to recordReportResult. A report carries
 * either a date as e1 or one to three extra values as e1 to e3, plus e5 for device type.
 */
package com.weldevia.android.util.report;

import android.os.Build;
import android.text.TextUtils;

import com.weldevia.android.base.AppBuildConfig;
import com.weldevia.android.core.net.HttpClientProvider;
import com.weldevia.android.util.DeviceInfo;
import com.weldevia.android.util.DeviceType;
import com.weldevia.android.util.pref.PrefUtils;
import com.weldevia.framework.utils.StringEncoder;
import com.weldevia.framework.utils.DateUtils;
import com.weldevia.framework.utils.log.LogUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import okhttp3.Request;
import okhttp3.Response;

public class StatReporter extends ReportRequest {

    private static final String LOG_TAG = "NormalType";
    private static final String STAT_URL = "https://stat.example/report";
    private static final String CHARSET = "UTF-8";

    private String reportType;
    private String reportKey;
    private String reportDate;
    private String[] extraParams;
    String signingKey;

    /**
     * When false, send still makes the request but writes nothing to preferences.
     */
    private boolean reportEnabled;

    /**
     * Date-based report: reportDate becomes e1 and, for service_alive reports, is parsed as
     * yyyy-MM-dd when the result is recorded.
     */
    public StatReporter(String reportKey, String reportType, String reporyDate, boolean reportEnabled) {
        this.signingKey = "YOUR_SIGNING_KEY";
        this.reportKey = reportKey;
        this.reportType = reportType;
        this.reportDate = reporyDate;
        this.reportEnabled = reportEnabled;
    }

    /**
     * Here reportDate stays null, so buildQueryParams takes the extraParams branch.
     */
    public StatReporter(String reportKey, String reportType, String[] extraParams, boolean reportEnabled) {
        this.signingKey = "YOUR_SIGNING_KEY";
        this.reportKey = reportKey;
        this.reportType = reportType;
        this.reportEnabled = reportEnabled;
        this.extraParams = extraParams;
    }

    public StatReporter(String reportKey, String reportType, boolean reportEnabled) {
        // The String cast selects the date constructor, leaving reportDate and extraParams null so
        // only the fixed params and e5 are sent.
        this(reportKey, reportType, (String) null, reportEnabled);
    }

    private String buildQueryParams() {
        try {
            StringBuilder originData = new StringBuilder();

            // Each value is URL-encoded on its own so an & or = inside a brand or model cannot
            // split the query.
            originData.append("a=").append(URLEncoder.encode(reportKey, CHARSET)); // key统计类型
            originData.append("&av=").append(URLEncoder.encode("25", CHARSET));
            originData.append("&b=").append(URLEncoder.encode(Build.BRAND, CHARSET));
            originData.append("&c=").append(URLEncoder.encode(AppBuildConfig.CHANNEL, CHARSET));
            originData.append("&m=").append(URLEncoder.encode(DeviceInfo.getDeviceId(), CHARSET));
            originData.append("&mo=").append(URLEncoder.encode(Build.MODEL, CHARSET));
            originData.append("&os=").append(URLEncoder.encode(Build.VERSION.RELEASE, CHARSET));
            originData.append("&sdk_int=").append(URLEncoder.encode(Build.VERSION.SDK_INT + "", CHARSET));
            originData.append("&t=").append(URLEncoder.encode(reportType, CHARSET));
            originData.append("&area=").append(URLEncoder.encode("apse", "UTF-8"));
            originData.append("&lang=").append(URLEncoder.encode(AppBuildConfig.LANGUAGE, "UTF-8"));
            originData.append("&ct=").append(URLEncoder.encode(AppBuildConfig.COUNTRY, "UTF-8"));

            // A non-empty date takes priority, and extraParams are ignored whenever it is set.
            if (!TextUtils.isEmpty(reportDate)) {
                originData.append("&e1=").append(URLEncoder.encode(reportDate, CHARSET));
            } else if (extraParams != null && extraParams.length > 0) {
                // The length test is on the whole array, so entries are appended only when it
                // holds one to three values; for example {"x", null} gives &e1=x&e2=, while four
                // values add nothing.
                for (int i = 0; i < extraParams.length && extraParams.length < 4; i++) {
                    originData.append("&e" + (i + 1) + "=");
                    if (extraParams[i] != null) {
                        originData.append(URLEncoder.encode(extraParams[i], CHARSET));
                    }
                }
            }

            // 区分phone or pad
            originData.append("&e5=").append(URLEncoder.encode(DeviceType.isPad() ? "pad" : "phone", CHARSET));

            return originData.toString();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // Callers receive null in this case.
            return null;
        }
    }

    public String getReportDate() {
        return reportDate;
    }

    public String getReportKey() {
        return reportKey;
    }

    @Override
    public boolean send() {
        Response response = null;
        String url = buildUrl();
        Request request = new Request.Builder().url(url).build();
        try {
            // execute blocks until the response arrives, so send cannot run on Android's main
            // thread.
            response = HttpClientProvider.getClient().newCall(request).execute();
        } catch (IOException e) {
            e.printStackTrace();
        }

        boolean success = false;
        // An IOException leaves response null, which counts as failure; a received response is
        // closed to release its connection.
        if (response != null) {
            success = response.isSuccessful();
            response.close();
        }
        recordReportResult(success);
        return success;
    }

    /**
     * 记录上报结果
     */
    private void recordReportResult(boolean success) {
        if (!reportEnabled) {
            return;
        }
        // service_alive reports store the parsed report day in millis: success saves it as the
        // success timestamp and resets the failure timestamp to 0, failure saves it as the failure
        // timestamp.
        if (TextUtils.equals("service_alive", reportType)) {
            if (success) {
                PrefUtils.putLong("sp_report_daily_notify_succ_timestamp", DateUtils.parse(reportDate, "yyyy-MM-dd").getTime());
                // 上报成功则清空失败时间戳
                PrefUtils.putLong("sp_report_daily_notify_failed_timestamp", 0L);
            } else {
                PrefUtils.putLong("sp_report_daily_notify_failed_timestamp", DateUtils.parse(reportDate, "yyyy-MM-dd").getTime());
            }
        } else {
            // Other types keep one success flag per reportKey, so a later send for the same key
            // overwrites the earlier result.
            PrefUtils.putBoolean("sp_cache_report_prefix_" + reportKey, success);
        }
    }

    public String getReportType() {
        return reportType;
    }

    @Override
    public String buildUrl() {
        String base = buildQueryParams();
        LogUtils.d(LOG_TAG, LOG_TAG + " base :" + base);
        String data = null;
        try {
            // The query is encrypted with signingKey, encoded by StringEncoder, then URL-encoded
            // so it fits in the single data parameter.
            data = URLEncoder.encode(StringEncoder.encode(StringEncoder.encrypt(base, signingKey)), CHARSET);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return new StringBuilder(STAT_URL)
                .append("?data=")
                .append(data)
                .toString();
    }
}
