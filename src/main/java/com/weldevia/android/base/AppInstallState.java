/*
 * Reads install and update timestamps from the "sp_app_file" preference file through PrefStore,
 * and names the preference keys used for install state, report caching, daily notification timing
 * and shortcut launches. Nothing here writes those values.
 */
package com.weldevia.android.base;

import com.weldevia.android.util.pref.PrefStore;

import java.util.concurrent.TimeUnit;

public class AppInstallState {

    public static final String KEY_APP_PREF_FILE = "sp_app_file";
    public static final String KEY_APP_LAST_UPDATE_TIME = "sp_app_last_update_time";
    public static final String KEY_APP_INSTALL_TIME = "sp_app_install_time";
    public static final String KEY_APP_UPDATE = "sp_app_update";
    public static final String KEY_APP_NEW_INSTALL = "sp_app_new_install";

    public static final String KEY_REPORT_PREFIX_APP_UPDATE = "sp_cache_report_prefix_app_update";
    public static final String KEY_REPORT_PREFIX_APP_NEW_INSTALL = "sp_cache_report_prefix_app_new_install";
    public static final String KEY_REPORT_PREFIX_APP_OPEN = "sp_cache_report_prefix_app_open";
    public static final String KEY_REPORT_PREFIX = "sp_cache_report_prefix_";
    public static final String KEY_DAILY_NOTIFY_SUCCESS_TIME = "sp_report_daily_notify_succ_timestamp";
    public static final String KEY_DAILY_NOTIFY_FAILED_TIME = "sp_report_daily_notify_failed_timestamp";
    public static final String KEY_VERSION_LINK_FILE = "app_version_link_file";

    public static final String KEY_FROM_SHORTCUT = "from_shortcut";

    /**
     * A missing install time reads as 0, so the current time minus 0 is far above the 86,400,000
     * ms window and the result is false. A stored time later than now gives a negative difference
     * and the result is true.
     */
    public static boolean isRecentlyInstalled() {
        long installTime = PrefStore.getLong(KEY_APP_INSTALL_TIME, 0, KEY_APP_PREF_FILE);
        return System.currentTimeMillis() - installTime < TimeUnit.HOURS.toMillis(24);
    }

    public static boolean isUpdated() {
        // Becomes true once any positive last-update time is stored; a missing key reads as 0 and
        // gives false.
        return PrefStore.getLong(KEY_APP_LAST_UPDATE_TIME, 0, KEY_APP_PREF_FILE) > 0;
    }

    public static long getInstallTime() {
        // Returns 0 when no install time has been stored.
        return PrefStore.getLong(KEY_APP_INSTALL_TIME, 0, KEY_APP_PREF_FILE);
    }
}
