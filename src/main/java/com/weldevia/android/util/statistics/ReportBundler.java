/*
 * Lazily creates one shared instance whose methods each build a new Bundle from common device
 * fields plus one method-specific entry. putCommonFields supplies region, Android release, a fixed
 * app version, device uid, brand and model. The add methods then append a date, an old version
 * read from preferences, or a show state. Each Bundle lives only inside its own method call.
 */
package com.weldevia.android.util.statistics;

import android.os.Build;
import android.os.Bundle;

import com.weldevia.android.base.AppConfig;
import com.weldevia.android.util.DeviceInfo;
import com.weldevia.android.util.pref.PrefStore;
import com.weldevia.framework.utils.DateUtils;

import java.util.Date;

public class ReportBundler {

    // show
    public static final String SHOW_REAL = "show_real";
    public static final String SHOW_CACHE = "show_cache";

    /**
     * Volatile so the double-checked locking in getInstance sees a fully built instance.
     */
    private volatile static ReportBundler instance;

    private ReportBundler() {
        init();
    }

    public static ReportBundler getInstance() {
        // The unlocked check skips the lock once the instance exists; the second check inside the
        // lock stops two threads that both saw null from building two instances.
        if (instance == null) {
            synchronized (ReportBundler.class) {
                if (instance == null) {
                    instance = new ReportBundler();
                }
            }
        }

        return instance;
    }

    private void init() {
    }

    private void putCommonFields(Bundle bundle) {
        bundle.putString("region", AppConfig.countryCode);
        bundle.putString("android_version", Build.VERSION.RELEASE);
        bundle.putInt("app_version", 51);
        bundle.putString("mid", DeviceInfo.getUid());
        bundle.putString("brand", Build.BRAND);
        bundle.putString("model", Build.MODEL);
    }

    public void addDate() {
        Bundle bundle = new Bundle();

        putCommonFields(bundle);

        String date = DateUtils.format(new Date());
        bundle.putString("date", date);
    }

    public void addDateTime() {
        Bundle bundle = new Bundle();
        putCommonFields(bundle);
        String time = DateUtils.format(new Date());
        bundle.putString("date", time);
    }

    public void addBase() {
        Bundle bundle = new Bundle();
        putCommonFields(bundle);
    }

    public void addOldVersion() {
        Bundle bundle = new Bundle();
        putCommonFields(bundle);
        // Reads key sp_app_update from file sp_app_file, with 0 passed as the default.
        int oldVersion = PrefStore.getInt("sp_app_update", 0, "sp_app_file");
        bundle.putInt("old_version", oldVersion);
    }

    public void addEmpty() {
        Bundle bundle = new Bundle();
        putCommonFields(bundle);
    }

    public void addShowState(String State) {
        Bundle bundle = new Bundle();
        putCommonFields(bundle);
        bundle.putString("show_state", State);
    }
}
