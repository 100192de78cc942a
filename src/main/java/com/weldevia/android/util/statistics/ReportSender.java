/*
 * Builds one statistics report as an encrypted GET request and sends it synchronously through
 * ModuleReporter's HTTP client. buildQuery assembles app, device, locale and extra fields into a
 * query string. buildUrl encrypts that string into a single data parameter, and send executes the
 * request and passes the outcome to recordResult. When recording is on, the outcome is kept in
 * PrefStore, either as daily timestamps or as a per-app flag.
 */
package com.weldevia.android.util.statistics;

import android.os.Build;
import android.text.TextUtils;

import com.weldevia.android.base.AppConfig;
import com.weldevia.android.config.remote.ModuleReporter;
import com.weldevia.android.util.DeviceInfo;
import com.weldevia.android.util.LargeScreenHelper;
import com.weldevia.android.util.pref.PrefStore;
import com.weldevia.framework.utils.DateUtils;
import com.weldevia.framework.utils.log.Logger2;
import com.weldevia.framework.utils.StringEncoder;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import okhttp3.Request;
import okhttp3.Response;

public class ReportSender extends ReportTask {

    private static final String CHARSET_NAME = "UTF-8";
    private static final String LOG_TAG = "NormalType";
    private static final String REPORT_URL = "https://stat.statsvc.example/report";
    private String appId;
    private String extra;
    private String type;
    /**
     * Key handed to StringEncoder.encrypt in buildUrl; it is package-private and not final, so
     * same-package code can replace it before sending.
     */
    String signKey = "YOUR_SIGN_KEY";
    private String[] extras;
    /**
     * When false, recordResult writes nothing to preferences.
     */
    private boolean shouldRecord;

    public ReportSender(String appId, String type, boolean shouldRecord) {
        this.appId = appId;
        this.type = type;
        this.shouldRecord = shouldRecord;
    }

    public ReportSender(String appId, String type, String[] extras, boolean shouldRecord) {
        this.appId = appId;
        this.type = type;
        this.shouldRecord = shouldRecord;
        this.extras = extras;
    }

    public ReportSender(String appId, String type, String extra, boolean shouldRecord) {
        this.appId = appId;
        this.type = type;
        this.extra = extra;
        this.shouldRecord = shouldRecord;
    }

    /**
     * Every value is URL-encoded, and URLEncoder.encode throws NullPointerException on null, so
     * appId, type and the config values must be set; null is returned only if UTF-8 is reported
     * unsupported.
     */
    private String buildQuery() {
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("a=").append(URLEncoder.encode(appId, CHARSET_NAME));
            sb.append("&av=").append(URLEncoder.encode("51", CHARSET_NAME));
            sb.append("&b=").append(URLEncoder.encode(Build.BRAND, CHARSET_NAME));
            sb.append("&c=").append(URLEncoder.encode(AppConfig.appDirName, CHARSET_NAME));
            sb.append("&m=").append(URLEncoder.encode(DeviceInfo.getUid(), CHARSET_NAME));
            sb.append("&mo=").append(URLEncoder.encode(Build.MODEL, CHARSET_NAME));
            sb.append("&os=").append(URLEncoder.encode(Build.VERSION.RELEASE, CHARSET_NAME));
            sb.append("&sdk_int=").append(URLEncoder.encode(Build.VERSION.SDK_INT + "", CHARSET_NAME));
            sb.append("&t=").append(URLEncoder.encode(type, CHARSET_NAME));
            sb.append("&area=").append(URLEncoder.encode("apse", CHARSET_NAME));

            sb.append("&lang=").append(URLEncoder.encode(AppConfig.languageCode, CHARSET_NAME));
            sb.append("&ct=").append(URLEncoder.encode(AppConfig.countryCode, CHARSET_NAME));
            // A non-empty single extra wins and goes out as e1; the extras array is used only when
            // extra is null or empty.
            if (!TextUtils.isEmpty(extra)) {
                sb.append("&e1=").append(URLEncoder.encode(extra, CHARSET_NAME));
            } else if (extras != null && extras.length > 0) {
                for (int i = 0; i < extras.length; i++) {
                    // Arrays of four or more are dropped entirely; shorter ones map to e1 to e3,
                    // and a null element leaves an empty value, so {"x", null} gives &e1=x&e2=.
                    if (extras.length < 4) {
                        sb.append("&e" + (i + 1) + "=");
                        if (extras[i] != null) {
                            sb.append(URLEncoder.encode(extras[i], CHARSET_NAME));
                        }
                    }
                }
            }
            // e5 is always sent, as pad when a large-screen layout is present and phone otherwise.
            sb.append("&e5=").append(URLEncoder.encode(LargeScreenHelper.hasLargeScreenLayout() ? "pad" : "phone", CHARSET_NAME));
            return sb.toString();
        } catch (UnsupportedEncodingException e) {

            e.printStackTrace();
            return null;
        }

    }

    public String getExtra() {
        return extra;
    }

    public String getAppId() {
        return appId;
    }

    @Override
    public boolean send() {
        String url = buildUrl();
        Request request = new Request.Builder().url(url).build();

        Response response = null;
        try {
            // Blocks the calling thread until the response arrives; an IOException leaves response
            // null, which counts as failure.
            response = ModuleReporter.getHttpClient().newCall(request).execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
        final boolean isSuccess = response != null && response.isSuccessful();
        // Closing releases the connection; the body is never read.
        if (response != null) {
            response.close();
        }
        recordResult(isSuccess);
        return isSuccess;
    }

    public String getType() {
        return type;
    }

    @Override
    public String buildUrl() {

        String base = buildQuery();

        Logger2.log(LOG_TAG, "" + LOG_TAG + " base :" + base);

        // encrypt the query with the sign key, then encode it for the URL
        String base_encode = null;
        try {
            // The query is encrypted with signKey, encoded by StringEncoder, then URL-encoded to
            // fit one parameter; if UTF-8 fails, the parameter becomes the text null.
            base_encode = URLEncoder.encode(StringEncoder.encode(StringEncoder.encrypt(base, signKey)), "UTF-8");
        } catch (UnsupportedEncodingException e) {

            e.printStackTrace();
        }

        return ModuleReporter.Backend.url(REPORT_URL + "?data=" + base_encode);
    }

    private void recordResult(boolean succ) {
        if (!shouldRecord) {
            return;
        }
        // For service_alive, extra must be a yyyy-MM-dd date; its parsed time becomes the success
        // timestamp, and a success also resets the failure timestamp to 0.
        if (TextUtils.equals("service_alive", type)) {
            if (succ) {
                PrefStore.putLong("sp_report_daily_notify_succ_timestamp", DateUtils.parse(extra, "yyyy-MM-dd").getTime());
                PrefStore.putLong("sp_report_daily_notify_failed_timestamp", 0L);
            } else {
                PrefStore.putLong("sp_report_daily_notify_failed_timestamp", DateUtils.parse(extra, "yyyy-MM-dd").getTime());
            }
        } else {
            // Other types store only a success flag keyed by appId, so reports sharing an appId
            // overwrite one another.
            PrefStore.putBoolean("sp_cache_report_prefix_" + appId, succ);
        }
    }
}
