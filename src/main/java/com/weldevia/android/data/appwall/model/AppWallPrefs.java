/*
 * Static setters and getters over a single preference file, one pair per key. If nothing is
 * stored, the app wall reads as disabled, the ad id as an empty string, and the three layout flags
 * as true.
 */
package com.weldevia.android.data.appwall.model;

import com.weldevia.android.util.pref.PrefStore;

public class AppWallPrefs {

    private static final String PREF_FILE_NAME = "app_wall_config";

    private static final String KEY_CONFIG_ENABLE = "key_app_wall_config_enable";
    private static final String KEY_AD_SHOW_FIRST_POS = "key_app_wall_ad_show_first_pos";
    private static final String KEY_GOOGLE_AD_ID = "key_google_ad_id";
    private static final String KEY_CATEGORY_SHOW = "key_app_wall_category_show";
    private static final String KEY_GAME_CATEGORY_FIRST_POS = "key_app_wall_game_category_first_pos";


    public static void setConfigEnable(boolean enable) {
        PrefStore.put(KEY_CONFIG_ENABLE, enable, PREF_FILE_NAME);
    }

    public static void setAdShowFirstPos(boolean adShowFirst) {
        PrefStore.put(KEY_AD_SHOW_FIRST_POS, adShowFirst, PREF_FILE_NAME);
    }

    /**
     * The value stored here is read back by DeviceInfo.generateToken as the first part of each
     * token.
     */
    public static void setGoogleAdId(String tag) {
        PrefStore.put(KEY_GOOGLE_AD_ID, tag, PREF_FILE_NAME);
    }

    public static void setCategoryShow(boolean show) {
        PrefStore.put(KEY_CATEGORY_SHOW, show, PREF_FILE_NAME);
    }

    public static void setGameCategoryFirstPos(boolean show) {
        PrefStore.put(KEY_GAME_CATEGORY_FIRST_POS, show, PREF_FILE_NAME);
    }

    /**
     * This defaults to false, so the app wall stays off until a config has set it.
     */
    public static boolean isConfigEnable() {
        return PrefStore.get(KEY_CONFIG_ENABLE, false, PREF_FILE_NAME);
    }

    public static boolean isAdShowFirstPos() {
        return PrefStore.get(KEY_AD_SHOW_FIRST_POS, true, PREF_FILE_NAME);
    }

    public static String getGoogleAdId() {
        return PrefStore.get(KEY_GOOGLE_AD_ID, "", PREF_FILE_NAME);
    }

    public static boolean isCategoryShow() {
        return PrefStore.get(KEY_CATEGORY_SHOW, true, PREF_FILE_NAME);
    }

    public static boolean isGameCategoryFirstPos() {
        return PrefStore.get(KEY_GAME_CATEGORY_FIRST_POS, true, PREF_FILE_NAME);
    }

}
