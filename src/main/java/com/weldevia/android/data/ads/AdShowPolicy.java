/*
 * Decides whether an ad may be shown for a position and gates ad statistics. Both can-show methods
 * apply the same order of checks: global new-user window, VIP access, then per-position config
 * from AdPrefs (its own new-user delay, the isShow switch, and showInterval since the last show).
 * canShowInsertAd also enforces a global gap since the last insert ad, from which the bgInsert
 * scene is exempt. Durations from config are minutes, converted to milliseconds before comparing
 * with System.currentTimeMillis().
 */
package com.weldevia.android.data.ads;

import android.text.TextUtils;

import com.weldevia.android.autoupdate.AppConfig;
import com.weldevia.android.base.AppInstallState;
import com.weldevia.android.hwpay.VipManager;
import com.weldevia.android.util.statistics.StatisticsSender;
import com.weldevia.framework.utils.log.Logger2;

import java.util.concurrent.TimeUnit;

public class AdShowPolicy {
    private static final String TAG = "AdMgr";
    /**
     * True while fewer minutes than AppConfig.getNewUserAdAvoidTime(10) have passed since install;
     * e.g. installed 5 minutes ago with a value of 10 gives 300000 < 600000, so ads are blocked.
     */
    public static boolean isNewUserWindow() {
        return System.currentTimeMillis() - AppInstallState.getInstallTime() < TimeUnit.MINUTES.toMillis(AppConfig.getNewUserAdAvoidTime(10));
    }

    /**
     * Measured from AppConfig.getInsertAdTime, shared by all positions; e.g. interval 3 and last
     * insert 2 minutes ago blocks all insert positions.
     */
    public static boolean isGlobalGapActive() {
        return System.currentTimeMillis() - AppConfig.getInsertAdTime() < TimeUnit.MINUTES.toMillis(AppConfig.getInsertAdInterval());
    }

    public static boolean canShowInsertAd(String posId) {
        if (isNewUserWindow()) {
            Logger2.log(TAG, "全局配置屏蔽新用户,不显示广告");
            return false;
        }
        if (VipManager.getInstance().hasVipAccess()) {
            // VIP用户，不显示广告
            Logger2.log(TAG, "Vip不显示广告");
            return false;
        }
        // The bgInsert scene skips the global gap but still goes through its own showInterval
        // below.
        if (isGlobalGapActive() && !TextUtils.equals(posId, AdConstants.AdSceneIds.bgInsert)) {
            // 全局配置插屏广告间隔时间内，不显示广告
            Logger2.log(TAG, "全局配置插屏广告间隔时间内，不显示广告");
            return false;
        }
        AdConfig config = AdPrefs.getAdConfig(posId);
        // A newUserAvoidTime of 0 (as in the default config) yields a zero window, so this check
        // never blocks.
        if (config != null && System.currentTimeMillis() - AppInstallState.getInstallTime() < TimeUnit.MINUTES.toMillis(config.newUserAvoidTime)) {
            Logger2.log(TAG, "屏蔽新用户:" + posId);
            return false;
        }
        if (config == null) {
            Logger2.log(TAG, "配置为空:" + posId);
            return false;
        }
        // Also the path for positions with no stored config, because defaultConfig sets isShow
        // false.
        if (!config.isShow) {
            Logger2.log(TAG, "开关关闭:" + posId);
            return false;
        }
        // E.g. showInterval 30 and last show 10 minutes ago gives 600000 < 1800000, so it is
        // refused; an interval of 0 never refuses.
        if (System.currentTimeMillis() - AdPrefs.getLastShowTime(posId) < TimeUnit.MINUTES.toMillis(config.showInterval)) {
            Logger2.log(TAG, "间隔时间内" + posId);
            return false;
        }
        return true;
    }

    /**
     * Same checks as canShowInsertAd minus the global insert gap, so a shown ad here is only
     * limited by its own position's interval.
     */
    public static boolean canShowAdNoGlobalGap(String posId) {
        if (isNewUserWindow()) {
            Logger2.log(TAG, "全局配置屏蔽新用户,不显示广告");
            return false;
        }
        if (VipManager.getInstance().hasVipAccess()) {
            // VIP用户，不显示广告
            Logger2.log(TAG, "Vip不显示广告");
            return false;
        }
        AdConfig config = AdPrefs.getAdConfig(posId);
        if (config != null && System.currentTimeMillis() - AppInstallState.getInstallTime() < TimeUnit.MINUTES.toMillis(config.newUserAvoidTime)) {
            Logger2.log(TAG, "屏蔽新用户:" + posId);
            return false;
        }
        if (config == null) {
            Logger2.log(TAG, "配置为空:" + posId);
            return false;
        }
        if (!config.isShow) {
            Logger2.log(TAG, "开关关闭:" + posId);
            return false;
        }
        if (System.currentTimeMillis() - AdPrefs.getLastShowTime(posId) < TimeUnit.MINUTES.toMillis(config.showInterval)) {
            Logger2.log(TAG, "间隔时间内:" + posId);
            return false;
        }
        return true;
    }

    /**
     * bit[0] : 广告点击埋点  bit[1]：广告展示埋点    bit[2]:获取广告成功统计   bit[3]: 获取广告失败   bit[4]:正在请求广告
     */
    public static void sendAdStatistics(String type, String adName, String exData) {
        // Bitmask from AppConfig; e.g. 6 (binary 110) sends "load_suc" and "show" but not "click",
        // "load_fail" or "loading".
        int sendStatistics = AppConfig.getAdStatisticsConfig();
        // Zero suppresses everything, including types that would otherwise be sent
        // unconditionally.
        if(sendStatistics == 0) {
            Logger2.log(TAG, new Object[]{"statistics config is off"});
            return;
        }
        boolean isValid = false;

        if (TextUtils.equals(type, "loading")) {
            if (((sendStatistics >> 4) & 1) > 0) {
                isValid = true;
            }
        } else if (TextUtils.equals(type, "load_fail")) {
            if (((sendStatistics >> 3) & 1) > 0) {
                isValid = true;
            }
        }  else if (TextUtils.equals(type, "load_suc")) {
            if (((sendStatistics >> 2) & 1) > 0) {
                isValid = true;
            }
        } else if (TextUtils.equals(type, "show")) {
            if (((sendStatistics >> 1) & 1) > 0) {
                isValid = true;
            }
        } else if (TextUtils.equals(type, "click")) {
            if ((sendStatistics & 1) > 0) {
                isValid = true;
            }
        } else {
            // types without a config bit are always sent
            isValid = true;
        }
        Logger2.log(TAG, new Object[]{adName + " is send:" + isValid});
        if (isValid) {
            // Only a non-empty exData selects the call that carries an extra field.
            if(TextUtils.isEmpty(exData)) {
                StatisticsSender.getInstance().sendStatistics("Ads", adName, false);
            } else {
                StatisticsSender.getInstance().sendStatisticsWithEx1("Ads", adName, exData, false);
            }
        }
    }
}
