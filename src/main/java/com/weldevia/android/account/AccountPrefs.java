/*
 * Reads and writes account values in one preference file, account_config.cfg, through PrefStore,
 * with one key for each value: the login flag, the last reminder show time, the saved reminder
 * range and the user info string.
 */
package com.weldevia.android.account;

import com.weldevia.android.util.pref.PrefStore;

/**
 * 账号信息存储
 */
public class AccountPrefs {
    //判断是否登录了账号的key
    private static final String userLoggedInKey = "key_user_is_login";

    /**
     * Every accessor passes this name, so all account keys share one file.
     */
    private static final String configFileName = "account_config.cfg";

    //会员过期弹窗弹窗提醒的上一次提醒时间
    private static final String lastShowVipExpireDialogTimeKey = "key_last_show_vip_expire_dialog_time";

    private static final String vipExpireRangeDataKey = "key_vip_expire_range_data";

    // 存储当前获取的用户信息
    private static final String accountUserInfoKey = "key_account_user_info";

    // 获取登录状态
    public static boolean isLoggedIn() {
        return PrefStore.get(userLoggedInKey, false, configFileName);
    }

    // 设置登录状态
    public static void setLoggedIn(boolean isLoggedIn) {
        PrefStore.put(userLoggedInKey, isLoggedIn, configFileName);
    }

    /**
     * Returns 0 when nothing has been stored, so the one-day interval check in AccountManager2
     * passes on first use.
     */
    public static long getLastShowVipExpireDialogTime() {
        return PrefStore.get(lastShowVipExpireDialogTimeKey, 0L, configFileName);
    }

    public static void setLastShowVipExpireDialogTime(long lastShowTime) {
        PrefStore.put(lastShowVipExpireDialogTimeKey, lastShowTime, configFileName);
    }

    public static void setVipExpireRangeData(String vipExpireRangeData) {
        PrefStore.put(vipExpireRangeDataKey, vipExpireRangeData, configFileName);
    }

    /**
     * Returns an empty string when unset; AccountManager2.loadVipConfig treats that as having no
     * config.
     */
    public static String getVipExpireRangeData() {
        return PrefStore.get(vipExpireRangeDataKey, "", configFileName);
    }

    public static void setAccountUserInfo(String userInfoStr) {
        PrefStore.put(accountUserInfoKey, userInfoStr, configFileName);
    }

    public static String getAccountUserInfo() {
        return PrefStore.get(accountUserInfoKey, "", configFileName);
    }
}
