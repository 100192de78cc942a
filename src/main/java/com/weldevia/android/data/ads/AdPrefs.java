/*
 * Thin wrapper over the "ads_config" preference store that holds the current proxy package, raw
 * proxy config data, per-position AdConfig JSON and per-position last-show times. Per-position
 * keys are a fixed prefix plus the position id, so each posId gets its own config and timestamp.
 */
package com.weldevia.android.data.ads;

import android.text.TextUtils;

import com.weldevia.android.util.JsonUtils;
import com.weldevia.android.util.pref.PrefStore;
import com.weldevia.framework.utils.log.Logger2;

public class AdPrefs {
    private static final String adsPrefName = "ads_config";
    /**
     * Key names are fixed strings; changing one makes already stored values unreachable.
     */
    private static final String currentProxyPkgKey = "key_current_ad_proxy_pkgname";
    private static final String adConfigPrefix = "key_ad_config_prefix_";
    private static final String proxyConfigKey = "key_ad_proxy_config_data";
    private static final String lastShowTimePrefix = "key_ad_last_show_time_prefix_";

    public static String getCurrentProxyPkg() {
        return PrefStore.getString(currentProxyPkgKey, null, adsPrefName);
    }

    public static void setCurrentProxyPkg(String val) {
        PrefStore.putString(currentProxyPkgKey, val, adsPrefName);
    }

    public static String getProxyConfigData() {
        return PrefStore.getString(proxyConfigKey, null, adsPrefName);
    }

    public static void setProxyConfigData(String data) {
        PrefStore.putString(proxyConfigKey, data, adsPrefName);
    }

    /**
     * A missing or empty entry yields AdConfig.defaultConfig, which has isShow false, so a
     * position with no stored config is switched off rather than shown; otherwise the stored JSON
     * is parsed with JsonUtils.
     */
    public static AdConfig getAdConfig(String ad) {
        String configJson = PrefStore.getString(adConfigPrefix + ad, "", adsPrefName);
        if(TextUtils.isEmpty(configJson)) {
            return AdConfig.defaultConfig(ad);
        }
        return JsonUtils.fromJson(configJson, AdConfig.class);
    }

    public static void saveAdConfig(String ad, String config) {
        Logger2.log("AdMgr", new Object[]{ad, config});
        // An empty config string is ignored, so the previously stored config stays in force
        // instead of being cleared.
        if(!TextUtils.isEmpty(config)) {
            PrefStore.putString(adConfigPrefix + ad, config, adsPrefName);
        }
    }

    public static void putAdInt(String key, int val) {
        // Empty keys are skipped on write and answered with defaultVal on read.
        if (TextUtils.isEmpty(key)) {
            return;
        }
        PrefStore.putInt(key, val, adsPrefName);
    }

    public static int getAdInt(String key, int defaultVal) {
        if (TextUtils.isEmpty(key)) {
            return defaultVal;
        }
        return PrefStore.getInt(key, defaultVal, adsPrefName);
    }

    /**
     * Defaults to 0 when never set, so the elapsed time since epoch always exceeds any
     * showInterval and the interval check passes.
     */
    public static long getLastShowTime(String ad) {
        return PrefStore.getLong(lastShowTimePrefix + ad, 0L, adsPrefName);
    }

    public static void setLastShowTime(String ad, long time) {
        PrefStore.putLong(lastShowTimePrefix + ad, time, adsPrefName);
    }
}
