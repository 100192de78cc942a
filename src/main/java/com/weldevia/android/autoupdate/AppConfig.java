/*
 * Keeps the app's settings, flags and usage counters as static getter and setter pairs, nearly all
 * of which read or write one string key through PrefStore with a default chosen here or by the
 * caller. One flag lives only in memory and is not stored. Most pairs stand alone, but a few
 * combine state: incrementEnterAppCount also bumps the share counter, isRedeemCodeShow gives way
 * to the partner flag, and isGooglePlayDisabled derives its answer from the stored Google Play
 * display mode, the old-user flag and VipManager. Several keys are public so other code can reach
 * those entries directly, and two accessor pairs pass a caller-given preference name through to
 * PrefStore.
 */
package com.weldevia.android.autoupdate;

import androidx.annotation.NonNull;

import com.weldevia.android.hwpay.VipManager;
import com.weldevia.android.util.pref.PrefStore;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * All members are static and the class holds no instance state, so every caller shares the same
 * stored values.
 */
public class AppConfig {

    /**
     * page字段
     */
    public static final String pageKey = "page";

    /**
     * dialog字段
     */
    public static final String dialogKey = "dialog";

    /**
     * constantOne and constantTwo are compile-time constants, so they can serve as case labels in
     * isGooglePlayDisabled; constantOne is also the default for the Google Play display mode and
     * for the insert display method.
     */
    public final static int constantOne = 1;
    public final static int constantTwo = 2;
    public final static int constantFour = 4;

    /**
     * These strings are the real storage keys: changing a value orphans whatever was saved under
     * the old string, and existing installs then fall back to the default. Keys must also stay
     * distinct from each other and from any key handed to markKey.
     */
    private static final String enterAppCountShareKey = "key_enter_app_count_share";
    private static final String enterAppCountKey = "key_enter_app_count";
    private static final String shareOpenIntervalTimeKey = "key_share_open_interval_time";
    private static final String shareOpenAppNumKey = "key_share_open_app_num";
    private static final String shareOpenLastTimeKey = "key_share_open_last_time";
    private static final String firstOpenShowGuideKey = "key_first_open_show_guide";
    /**
     * Public and without an accessor in this class, so other code reaches this entry through the
     * key itself.
     */
    public static final String userVipProductStateKey = "key_user_vip_product_state";
    private static final String redeemCodeShowKey = "key_redeem_code_show";
    private static final String googlePlayShowKey = "key_is_google_play_show";
    private static final String oldUserGooglePlayShowKey = "key_old_user_google_play_is_show";
    private static final String disableGooglePlayKey = "key_is_disable_google_play";
    private static final String partnerKey = "key_is_partner";
    private static final String showDownGmsTipsKey = "key_show_down_gms_tips";
    private static final String appCurrentVersionKey = "key_app_current_version";
    private static final String permissionSetGoKey = "key_permission_set_go";
    private static final String localDelRecommendAppsKey = "local_del_recommend_apps";
    private static final String newUserAdAvoidTimeKey = "key_new_user_ad_avoid_time";
    private static final String insertAdTimeKey = "key_insert_ad_time";
    /**
     * Public as well as wrapped by getShowInsertMethod and setShowInsertMethod, so direct access
     * by key and the accessors hit the same entry.
     */
    public static final String showInsertMethodKey = "key_show_insert_method";
    private static final String logUploadKey = "key_log_is_upload";
    private static final String updateDataKey = "key_update_data";
    private static final String feedbackContactKey = "key_feedback_contact";
    private static final String feedbackEmailKey = "key_feedback_email";
    private static final String gpAutoUpgradeKey = "key_gp_auto_upgrade";
    private static final String insertAdIntervalKey = "key_insert_ad_interval";
    private static final String permissionPrecondition1Key = "key_permission_precondition1";
    public static final String skinSaveConfigKey = "skin_key_save_config";
    public static final String recordSimulateDevInfoKey = "key_record_simulate_dev_info";
    private static final String self32BitDownloadKey = "key_32_bit_self_download";
    private final static String download32BitUrlKey = "key_32_bit_download_url";
    private static final String shareDialogShowKey = "key_share_dialog_show";
    private static final String autoUpdateSelfKey = "key_auto_update_self";
    private static final String vappSolutionSwitchKey = "key_vapp_solution_switch";
    private static final String vappSolutionTimeKey = "key_vapp_solution_time";
    private final static String httpReqCacheTimeKey = "key_http_req_cache_time";
    private static final String lastHttpReqTimeKey = "key_last_http_req_time";
    private static final String autoUpdateValueKey = "key_auto_update_value";
    private static final String permissionFirstApplyKey = "key_permission_first_apply";
    public static final String adStatisticsConfigKey = "key_ad_statistics_config";
    private static final String supportMultiRedeemKey = "key_support_multi_redeem";
    private static final String sandhookEnableKey = "key_sandhook_enable";
    private static final String supportHorizontalScreenKey = "key_support_horizontal_screen";
    public static final String buyProductIdsKey = "key_buy_product_ids";
    private static final String googleFrameConfigKey = "key_google_frame_config";
    private static final String showDeviceSimulateStateKey = "key_show_device_simulate_state";
    private static final String showInstallGuildTipsKey = "key_show_install_guild_tips";
    private static final String showVideoGuildKey = "key_show_video_guild";
    private final static String permissionCloudValueKey = "key_permission_cloud_value";

    /**
     * Fallback returned by getShareOpenIntervalTime while no interval has been stored.
     */
    public static final int defaultShareInterval = 3;

    /**
     * 内存中的标记 默认false
     */
    private static boolean overrideFlag = false;

    /**
     * appCurrentVersion相关
     */
    public static boolean isAppVersion232() {
        // Exact string match on the stored version. When nothing is stored, the default 1.3.9 is
        // compared instead, so a fresh install reports false until setAppVersion232 runs.
        return PrefStore.getString(appCurrentVersionKey, "1.3.9").equals("2.3.2");
    }

    public static void setAppVersion232() {
        PrefStore.putString(appCurrentVersionKey, "2.3.2");
    }

    /**
     * 记录安装引导tips信息
     */
    public static boolean isShowInstallGuildTips() {
        return PrefStore.getBoolean(showInstallGuildTipsKey, false);
    }

    /**
     * Starts false and can only be set to true here; this class offers no way to clear it.
     */
    public static void markInstallGuildTipsShown() {
        PrefStore.putBoolean(showInstallGuildTipsKey, true);
    }

    /**
     * 是否显示视频引导
     */
    public static boolean isShowVideoGuild() {
        // Defaults to true, so the video guide counts as enabled until setShowVideoGuild(false) is
        // stored.
        return PrefStore.getBoolean(showVideoGuildKey, true);
    }

    public static void setShowVideoGuild(boolean value) {
        PrefStore.putBoolean(showVideoGuildKey, value);
    }

    /**
     * 第一次打开应用是否出现引导
     */
    public static boolean isFirstOpenShowGuide() {
        return PrefStore.getBoolean(firstOpenShowGuideKey, false);
    }

    /**
     * One-way like markInstallGuildTipsShown: isFirstOpenShowGuide reads false until this runs and
     * true from then on.
     */
    public static void markFirstOpenShowGuide() {
        PrefStore.putBoolean(firstOpenShowGuideKey, true);
    }

    public static boolean isShareDialogShow() {
        return PrefStore.getBoolean(shareDialogShowKey, false);
    }

    public static void setShareDialogShow(boolean value) {
        PrefStore.putBoolean(shareDialogShowKey, value);
    }

    public static boolean isFeedbackEmail() {
        // Defaults to true, unlike most boolean flags in this class.
        return PrefStore.getBoolean(feedbackEmailKey, true);
    }

    public static void setFeedbackEmail(boolean value) {
        PrefStore.putBoolean(feedbackEmailKey, value);
    }

    /**
     * 记录分享次数，之间间隔的应用开启数。
     */
    public static int getEnterAppCount() {
        // 最多是10
        return PrefStore.getInt(enterAppCountKey, 0);
    }

    /**
     * Read, add one, clamp, write. A stored 9 becomes 10, while a stored 10 computes 11 and is
     * clamped back to 10, so the counter saturates instead of growing. The share counter is bumped
     * on every call, even once this counter is capped.
     */
    public static void incrementEnterAppCount() {
        int count = getEnterAppCount() + 1;
        // 最多是10
        count = count > 10 ? 10 : count;
        PrefStore.putInt(enterAppCountKey, count);
        // 同时累加分享计数
        incrementEnterAppCountShare();
    }

    /**
     * Uncapped, unlike getEnterAppCount: after 15 calls to incrementEnterAppCount this returns 15
     * while getEnterAppCount returns 10.
     */
    public static int getEnterAppCountShare() {
        return PrefStore.getInt(enterAppCountShareKey, 0);
    }

    /**
     * Calling this directly bumps only the share counter and leaves the capped enter count alone.
     */
    public static void incrementEnterAppCountShare() {
        PrefStore.putInt(enterAppCountShareKey, getEnterAppCountShare() + 1);
    }

    public static int getShareOpenIntervalTime() {
        // Returns defaultShareInterval, which is 3, until setShareOpenIntervalTime stores another
        // value.
        return PrefStore.getInt(shareOpenIntervalTimeKey, defaultShareInterval);
    }

    public static void setShareOpenIntervalTime(int shareIntervalTime) {
        PrefStore.putInt(shareOpenIntervalTimeKey, shareIntervalTime);
    }

    public static int getShareOpenAppNum() {
        // Returns 20 when no value has been set.
        return PrefStore.getInt(shareOpenAppNumKey, 20);
    }

    public static void setShareOpenAppNum(int appNum) {
        PrefStore.putInt(shareOpenAppNumKey, appNum);
    }

    /**
     * Zero means no share opening has been recorded yet.
     */
    public static long getShareOpenLastTime() {
        return PrefStore.getLong(shareOpenLastTimeKey, 0L);
    }

    /**
     * Stores wall-clock milliseconds, so an interval computed from this value shifts if the device
     * clock is changed.
     */
    public static void updateShareOpenLastTime() {
        PrefStore.putLong(shareOpenLastTimeKey, System.currentTimeMillis());
    }

    /**
     * Held only in a static field and never written to PrefStore, so it reads false again after
     * each process restart, whatever was set before.
     */
    public static boolean isOverrideFlag() {
        return overrideFlag;
    }

    public static void setOverrideFlag(boolean isOverrideFlag) {
        overrideFlag = isOverrideFlag;
    }

    /**
     * 是否支持横屏旋转标志
     */
    public static boolean isSupportHorizontalScreen() {
        // Defaults to true, so landscape support counts as enabled until it is turned off
        // explicitly.
        return PrefStore.getBoolean(supportHorizontalScreenKey, true);
    }

    public static void setSupportHorizontalScreen(boolean value) {
        PrefStore.putBoolean(supportHorizontalScreenKey, value);
    }

    public static boolean isSupportMultiRedeem() {
        return PrefStore.getBoolean(supportMultiRedeemKey, false);
    }

    public static void setSupportMultiRedeem(boolean value) {
        PrefStore.putBoolean(supportMultiRedeemKey, value);
    }

    public static String getGoogleFrameConfig() {
        return PrefStore.getString(googleFrameConfigKey, "");
    }

    public static void setGoogleFrameConfig(String value) {
        PrefStore.putString(googleFrameConfigKey, value);
    }

    public static boolean isShowDeviceSimulateState() {
        return PrefStore.getBoolean(showDeviceSimulateStateKey, false);
    }

    public static void setShowDeviceSimulateState(boolean show) {
        PrefStore.putBoolean(showDeviceSimulateStateKey, show);
    }

    public static void setSandhookEnable(boolean enable) {
        PrefStore.putBoolean(sandhookEnableKey, enable);
    }

    /**
     * 广告统计相关配置
     */
    public static int getAdStatisticsConfig() {
        // Returns 0 when nothing is stored. The key is public, so other code may also write this
        // entry directly.
        return PrefStore.getInt(adStatisticsConfigKey, 0);
    }

    public static void setAdStatisticsConfig(int value) {
        PrefStore.putInt(adStatisticsConfigKey, value);
    }

    /**
     * 首次申请权限记录
     */
    public static Set<String> getPermissionFirstApply(@NonNull String prefName) {
        // prefName is passed to PrefStore along with the fixed key, so each distinct prefName gets
        // its own set; the setter must use the same prefName for the getter to see its data.
        return PrefStore.getStringSet(prefName, permissionFirstApplyKey);
    }

    public static void setPermissionFirstApply(@NonNull String prefName, HashSet<String> value) {
        PrefStore.putStringSet(prefName, permissionFirstApplyKey, value);
    }
    /**
     * 跳转到设置界面标志
     */
    public static boolean isPermissionSetGo() {
        return PrefStore.getBoolean(permissionSetGoKey, false);
    }

    public static void setPermissionSetGo(boolean value) {
        PrefStore.putBoolean(permissionSetGoKey, value);
    }

    /**
     * GooglePlay显示标志
     */
    public static int getGooglePlayShow() {
        // Defaults to constantOne, the mode in which isGooglePlayDisabled defers to the old-user
        // flag.
        return PrefStore.getInt(googlePlayShowKey, constantOne);
    }

    public static void setGooglePlayShow(int value) {
        PrefStore.putInt(googlePlayShowKey, value);
    }

    public static boolean isOldUserGooglePlayShow() {
        return PrefStore.getBoolean(oldUserGooglePlayShowKey, false);
    }

    public static void setOldUserGooglePlayShow(boolean value) {
        PrefStore.putBoolean(oldUserGooglePlayShowKey, value);
    }

    public static boolean isRedeemCodeShow() {
        // Partner status takes precedence: a partner never sees the redeem code, whatever the
        // stored flag says. Passing false means a missing partner entry counts as non-partner.
        if (isPartner(false)) {
            return false;
        }
        return PrefStore.getBoolean(redeemCodeShowKey, false);
    }

    public static void setRedeemCodeShow(boolean value) {
        PrefStore.putBoolean(redeemCodeShowKey, value);
    }

    /**
     * The argument is the fallback used when no partner value is stored; it is not compared with
     * anything.
     */
    public static boolean isPartner(boolean isPartner) {
        return PrefStore.getBoolean(partnerKey, isPartner);
    }

    public static void setPartner(boolean value) {
        PrefStore.putBoolean(partnerKey, value);
    }

    public static boolean isGooglePlayDisabled() {
        // Worked cases: a fresh install has mode 1 and an old-user flag of false, so the result is
        // true (disabled). Setting the old-user flag to true enables Google Play. Mode 2 asks
        // VipManager instead, and any value outside 1 to 4, such as 0 or 5, disables Google Play.
        int configType = getGooglePlayShow();
        boolean disabled;
        switch (configType) {
            // In mode 1, only users flagged through setOldUserGooglePlayShow keep Google Play.
            case constantOne:
                disabled = !isOldUserGooglePlayShow();
                break;
            case constantTwo:
                // In mode 2, access follows VIP status and is re-evaluated on every call instead
                // of being stored.
                VipManager vipManager = VipManager.getInstance();
                disabled = !vipManager.hasVipAccess();
                break;
            // Modes 3 and 4 always enable Google Play. 3 is written as a literal and 4 has the
            // same value as constantFour.
            case 3:
            case 4:
                disabled = false;
                break;
            // Unknown modes fail closed, so a bad stored value disables Google Play.
            default:
                disabled = true;
                break;
        }

        return disabled;
    }

    /**
     * isGooglePlayDisabled works out its answer from getGooglePlayShow and does not read this key.
     */
    public static void setDisableGooglePlay(boolean flag) {
        PrefStore.putBoolean(disableGooglePlayKey, flag);
    }

    /**
     * 以任意key记录的布尔标志
     */
    public static void markKey(String key) {
        // The caller picks the key, so it shares one namespace with every key above. Passing one
        // of them would overwrite that entry, and marking the same key twice has no further
        // effect.
        PrefStore.putBoolean(key, true);
    }

    public static boolean isKeyMarked(String key) {
        // An unmarked or never-seen key reads false, so a flag set by markKey cannot be told apart
        // from one never set to true.
        return PrefStore.getBoolean(key, false);
    }

    /**
     * GMS提示标志
     */
    public static boolean isShowDownGmsTips() {
        return PrefStore.getBoolean(showDownGmsTipsKey, false);
    }

    public static void setShowDownGmsTips(boolean value) {
        PrefStore.putBoolean(showDownGmsTipsKey, value);
    }

    /**
     * 本地删除推荐APP记录
     */
    public static HashMap<String, String> getLocalDelRecommendApps() {
        // Stored as a string-to-string map under a single key; the setter replaces the whole
        // stored map at once.
        return PrefStore.getMap(localDelRecommendAppsKey);
    }

    public static void setLocalDelRecommendApps(HashMap<String, String> value) {
        PrefStore.putMap(localDelRecommendAppsKey, value);
    }

    /**
     * 新用户广告避免时间
     */
    public static int getNewUserAdAvoidTime(int defaultValue) {
        // The caller supplies the default, so callers passing different defaults can see different
        // results while nothing is stored.
        return PrefStore.getInt(newUserAdAvoidTimeKey, defaultValue);
    }

    public static void setNewUserAdAvoidTime(int value) {
        PrefStore.putInt(newUserAdAvoidTimeKey, value);
    }

    /**
     * 插屏广告时间
     */
    public static long getInsertAdTime() {
        // Returns 0 until a time has been stored.
        return PrefStore.getLong(insertAdTimeKey, 0L);
    }

    public static void setInsertAdTime(long value) {
        PrefStore.putLong(insertAdTimeKey, value);
    }

    /**
     * 插屏显示方式
     */
    public static int getShowInsertMethod() {
        // Defaults to constantOne. The key is public, so other code may also write this entry
        // directly.
        return PrefStore.getInt(showInsertMethodKey, constantOne);
    }

    public static void setShowInsertMethod(int value) {
        PrefStore.putInt(showInsertMethodKey, value);
    }

    /**
     * 日志是否上传标志
     */
    public static boolean isLogUpload() {
        return PrefStore.getBoolean(logUploadKey, false);
    }

    public static void setLogUpload(boolean value) {
        PrefStore.putBoolean(logUploadKey, value);
    }

    /**
     * 更新内容
     */
    public static String getUpdateData() {
        return PrefStore.getString(updateDataKey, "");
    }

    public static void setUpdateData(String updateData) {
        PrefStore.putString(updateDataKey, updateData);
    }

    /**
     * 反馈地址
     */
    public static String getFeedbackContact() {
        return PrefStore.getString(feedbackContactKey, "");
    }

    public static void setFeedbackContact(String feedbackContact) {
        PrefStore.putString(feedbackContactKey, feedbackContact);
    }

    /**
     * GP自动升级
     */
    public static boolean isGpAutoUpgrade() {
        return PrefStore.getBoolean(gpAutoUpgradeKey, false);
    }

    public static void setGpAutoUpgrade(boolean value) {
        PrefStore.putBoolean(gpAutoUpgradeKey, value);
    }

    public static void setInsertAdInterval(int insertAdInterval) {
        PrefStore.putInt(insertAdIntervalKey, insertAdInterval);
    }

    public static int getInsertAdInterval() {
        // Returns 0 when no interval has been stored.
        return PrefStore.getInt(insertAdIntervalKey, 0);
    }

    /**
     * 权限相关获取条件1
     */
    public static String getPermissionPrecondition1() {
        return PrefStore.getString(permissionPrecondition1Key, "");
    }

    public static void setPermissionPrecondition1(String value) {
        PrefStore.putString(permissionPrecondition1Key, value);
    }

    /**
     * 是否记录模拟设备信息
     */
    public static boolean isRecordSimulateDevInfo() {
        // Defaults to true. The key is public, so direct writes through it change what this
        // returns.
        return PrefStore.getBoolean(recordSimulateDevInfoKey, true);
    }

    public static void setRecordSimulateDevInfo(boolean value) {
        PrefStore.putBoolean(recordSimulateDevInfoKey, value);
    }

    /**
     * 是否自行下载32位包
     */
    public static boolean is32BitSelfDownload() {
        return PrefStore.getBoolean(self32BitDownloadKey, false);
    }

    public static void setSelf32BitDownload(boolean selfDownload) {
        PrefStore.putBoolean(self32BitDownloadKey, selfDownload);
    }

    public static String getDownload32BitUrl() {
        return PrefStore.getString(download32BitUrlKey, "");
    }

    public static void setDownload32BitUrl(String url32Bit) {
        PrefStore.putString(download32BitUrlKey, url32Bit);
    }

    /**
     * 自动更新版本信息
     */
    public static Set<String> getAutoUpdateValue(@NonNull String prefName) {
        // Works like getPermissionFirstApply: the caller's prefName selects the set, so reads and
        // writes must use the same name.
        return PrefStore.getStringSet(prefName, autoUpdateValueKey);
    }

    public static void setAutoUpdateValue(@NonNull String prefName, HashSet<String> value) {
        PrefStore.putStringSet(prefName, autoUpdateValueKey, value);
    }

    /**
     * 自动更新自己标志
     */
    public static boolean isAutoUpdateSelf() {
        return PrefStore.getBoolean(autoUpdateSelfKey, false);
    }

    public static void setAutoUpdateSelf(boolean value) {
        PrefStore.putBoolean(autoUpdateSelfKey, value);
    }

    /**
     * VAPP解决方案标志
     */
    public static boolean isVappSolutionSwitch() {
        return PrefStore.getBoolean(vappSolutionSwitchKey, false);
    }

    public static void setVappSolutionSwitch(boolean value) {
        PrefStore.putBoolean(vappSolutionSwitchKey, value);
    }

    /**
     * VAPP解决方案时间
     */
    public static long getVappSolutionTime() {
        return PrefStore.getLong(vappSolutionTimeKey, 0L);
    }

    public static void setVappSolutionTime(long vappSolutionTime) {
        PrefStore.putLong(vappSolutionTimeKey, vappSolutionTime);
    }

    /**
     * HTTP请求缓存时间
     */
    public static int getHttpReqCacheTime() {
        // Returns 240 when no value has been stored.
        return PrefStore.getInt(httpReqCacheTimeKey, 240);
    }

    public static void setHttpReqCacheTime(int httpReqCacheTime) {
        PrefStore.putInt(httpReqCacheTimeKey, httpReqCacheTime);
    }

    /**
     * 最后一次请求时间
     */
    public static long getLastHttpReqTime() {
        // Returns 0 until setLastHttpReqTime is called.
        return PrefStore.getLong(lastHttpReqTimeKey, 0L);
    }

    public static void setLastHttpReqTime(long lastHttpReqTime) {
        PrefStore.putLong(lastHttpReqTimeKey, lastHttpReqTime);
    }

    /**
     * 权限云控的结果
     */
    public static Map<String,String> getPermissionCloudValue() {
        // Returns the result as a Map, while the setter requires a HashMap.
        return PrefStore.getMap(permissionCloudValueKey);
    }

    public static void setPermissionCloudValue(HashMap<String, String> value) {
        PrefStore.putMap(permissionCloudValueKey, value);
    }
}
