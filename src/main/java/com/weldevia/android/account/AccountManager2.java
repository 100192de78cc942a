/*
 * Keeps one shared account object that hands login, logout and user info to a
 * HuaweiAccountManager, fetches VIP status from the server into that user info, and decides
 * whether to show a VIP-expiry reminder. The reminder rules come from a PrivilegeConfig that is
 * loaded from AccountPrefs when the instance is built and can be replaced by applyVipExpireConfig.
 * shouldShowVipExpireDialog combines that config with the user's expiry time and the last show
 * time kept in AccountPrefs. refreshUserInfo sends a request through AccountRequests, and its
 * callback writes the result back through updateUserVipInfo. Listeners are called only when
 * notifyListeners is invoked.
 */
package com.weldevia.android.account;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.weldevia.android.autoupdate.AppConfig;
import com.weldevia.android.hwpay.VipManager;
import com.weldevia.android.util.AdSender;
import com.weldevia.android.util.DateUtil;
import com.weldevia.android.util.JsonUtils;
import com.weldevia.framework.function.Mapper;
import com.weldevia.framework.utils.log.Logger2;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class AccountManager2 {

    //服务端错误
    public static final int SERVER_ERROR_CODE = 50001;

    public static final String LOG_TAG = "HuaweiAccount";

    /**
     * vip配置监听
     */
    public interface VipConfigListener {
        void onVipConfigUpdated();
    }

    /**
     * vip变更监听
     */
    private List<VipConfigListener> listeners;

    /**
     * vip过期提醒配置
     */
    private PrivilegeConfig vipConfig;

    /**
     * Set once in the constructor; every login, logout, user info and activity-result call is
     * delegated to it.
     */
    private AccountProvider accountProvider;

    //需要弹窗的话，一天只弹一次
    public static boolean shouldShowVipExpireDialog() {
        // Each guard returns false at the first failed check, so the order mainly decides which
        // reason is logged; this method only reads the last show time and never writes it.
        if (VipManager.getInstance().hasValidSubscription()) {
            Logger2.log(LOG_TAG, "是订阅vip，不显示过期弹窗提醒");
            return false;
        }
        if (AppConfig.isPartner(false)) {
            Logger2.log(LOG_TAG, "特定VP，不显示过期弹窗提醒");
            return false;
        }
        if (!getInstance().isLoggedIn()) {
            Logger2.log(LOG_TAG, "用户没登录，不显示vip过期弹窗提醒");
            return false;
        }
        PrivilegeConfig config = getInstance().getVipConfig();
        if (config == null) {
            Logger2.log(LOG_TAG, "本地vip过期弹窗提醒配置为空");
            return false;
        }
        if (!config.isOpen()) {
            Logger2.log(LOG_TAG, "云控过期弹窗提醒配置为关");
            return false;
        }
        // Range values are day offsets from expiry; for cloud data [5, 3], applyVipExpireConfig
        // stores start 4 and end 3, and that range is rejected here.
        if (config.getRange().end < config.getRange().start) {
            Logger2.log(LOG_TAG, "云控配置弹窗提醒范围不合法");
            return false;
        }

        long now = System.currentTimeMillis();
        long lastShowTime = AccountPrefs.getLastShowVipExpireDialogTime();
        long timeIntervalDays = 1;
        // With the default last time of 0 this check passes on first use; otherwise at least
        // 86,400,000 ms must have passed since the stored time.
        if (now - lastShowTime < TimeUnit.DAYS.toMillis(timeIntervalDays)) {
            Logger2.log(LOG_TAG, "弹窗提醒间隔时间小于" + timeIntervalDays + "天");
            return false;
        }
        UserInfo userInfo = getInstance().getUserInfo();
        // 提醒范围以vip过期时间为基准，按天偏移
        long startTime = userInfo.getExpireTime() + TimeUnit.DAYS.toMillis(config.getRange().start);
        long endTime = userInfo.getExpireTime() + TimeUnit.DAYS.toMillis(config.getRange().end);
        long currentTime = System.currentTimeMillis();
        Logger2.log(LOG_TAG, "当前系统时间=" + DateUtil.formatDateTime(currentTime) + " 过期提醒配置开始时间=" + DateUtil.formatDateTime(startTime) + " 过期提醒配置结束时间=" + DateUtil.formatDateTime(endTime));
        // A negative end means the whole window lies before expiry; in that case only users whose
        // exchange-VIP flag is true go on.
        if (config.getRange().end < 0 && !userInfo.isExchangeVip()) {
            Logger2.log(LOG_TAG, "Vip过期后云控配置的不弹窗提醒");
            return false;
        }
        if (currentTime < startTime || currentTime > endTime) {
            Logger2.log(LOG_TAG, "弹窗提醒不在配置范围内start=" + config.getRange().start + " end=" + config.getRange().end);
            return false;
        }
        return true;
    }

    /**
     * Private so that getInstance is the only way to get an instance; the saved reminder config is
     * read once here and is not reread later.
     */
    private AccountManager2() {
        listeners = new ArrayList<>();
        initProvider();
    }

    private void initProvider() {
        accountProvider = new HuaweiAccountManager();
        loadVipConfig();
    }

    /**
     * An empty stored string leaves vipConfig null, so shouldShowVipExpireDialog returns false
     * until applyVipExpireConfig sets a config.
     */
    private void loadVipConfig() {
        String vipExpireRangeDataStr = AccountPrefs.getVipExpireRangeData();
        if (TextUtils.isEmpty(vipExpireRangeDataStr)) {
            return;
        }
        vipConfig = JsonUtils.fromJson(vipExpireRangeDataStr, PrivilegeConfig.class);
    }

    /**
     * Volatile so that the double-checked locking in getInstance never hands out a reference
     * before the constructor has finished.
     */
    private static volatile AccountManager2 instance = null;

    public static AccountManager2 getInstance() {
        if (instance == null) {
            synchronized (AccountManager2.class) {
                if (instance == null) {
                    instance = new AccountManager2();
                }
            }
        }
        return instance;
    }


    public void refreshUserInfo() {
        // On devices other than Huawei this report runs before the login check, so it is sent even
        // when no user is logged in.
        if(!com.weldevia.android.base.AppConfig.isHuaweiDevice()){
            new AdSender().report(false);
        }
        if (!isLoggedIn()) {
            return;
        }
        AccountRequests.requestUserInfo(accountProvider.getUserInfo(), new Mapper<JSONObject, Void>() {
            @Override
            public Void apply(JSONObject input) {
                if (input != null) {
                    // optInt gives 0 when errno is missing, so such a reply is taken as success;
                    // missing data fields likewise become false or 0.
                    int code = input.optInt("errno");
                    String message = input.optString("msg");
                    Logger2.log(LOG_TAG, "查询兑换vip服务端返回code=" + code + " msg=" + message + " uid=" + accountProvider.getUserInfo().getUid());
                    if (code == 0) {
                        JSONObject data = input.optJSONObject("data");
                        if (data != null) {
                            Logger2.log(LOG_TAG, "查询兑换vip数据：" + data.toString());
                            boolean isVip = data.optBoolean("is_vip");
                            boolean isUsedCode = data.optBoolean("has_used_exchange_code");
                            long endTime = data.optLong("vip_end_time");
                            long systemTime = data.optLong("system_time");
                            updateUserVipInfo(isVip, isUsedCode, endTime, systemTime);
                        }
                    }
                }
                // The request's onResult forwards the reply even on failure, which is why a null
                // input is skipped above.
                return null;
            }
        });
    }

    /**
     * 当前用户是否为兑换码vip
     */
    public boolean isUserLoggedIn() {
        // Returns the exchange-code VIP flag of the current user info, not the login state;
        // isLoggedIn is the method that reads the login state.
        return accountProvider.getUserInfo().isExchangeVip();
    }

    public PrivilegeConfig getVipConfig() {
        return vipConfig;
    }

    public void removeListener(VipConfigListener listener) {
        if (listener == null) {
            return;
        }
        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    public boolean isLoggedIn() {
        return AccountPrefs.isLoggedIn();
    }

    public void addListener(VipConfigListener listener) {
        // Duplicates are not filtered, so a listener added twice is notified twice and needs two
        // removeListener calls to go away.
        listeners.add(listener);
    }

    public void setLoginCallback(AccountProvider.AuthCallback authCallback) {
        accountProvider.setLoginCallback(authCallback);
    }

    /**
     * Runs each listener one after another on the caller's thread; nothing in this class calls it,
     * applyVipExpireConfig included.
     */
    public void notifyListeners() {
        for (VipConfigListener vipConfigListener : listeners) {
            vipConfigListener.onVipConfigUpdated();
        }
    }

    public UserInfo getUserInfo() {
        return accountProvider.getUserInfo();
    }

    public void login(AccountProvider.AuthCallback authCallback) {
        accountProvider.login(authCallback);
    }

    public void logout() {
        accountProvider.logout();
    }

    public void onActivityResult(Activity activity, final int requestCode, int resultCode, Intent data) {
        accountProvider.onActivityResult(activity, requestCode, resultCode, data);
    }

    protected void setLoggedIn(boolean loggedIn) {
        AccountPrefs.setLoggedIn(loggedIn);
    }

    /**
     * 更新用户Vip信息
     *
     * @param systemTime 服务端系统时间
     */
    public void updateUserVipInfo(boolean isVip, boolean isUsedCode, long expireTime, long systemTime) {
        // Locking on this keeps the four field writes and saveToCache together when two replies
        // arrive at once; readers such as shouldShowVipExpireDialog do not take the lock.
        synchronized (this) {
            accountProvider.getUserInfo().setExchangeVip(isVip);
            accountProvider.getUserInfo().setExpireTime(expireTime);
            accountProvider.getUserInfo().setSystemTime(systemTime);
            accountProvider.getUserInfo().setUsedExchangeCode(isUsedCode);
            accountProvider.getUserInfo().saveToCache();
        }
    }

    /**
     * 兑换码兑换
     */
    public void exchangeCode(String code, Mapper<JSONObject, Void> exchangeCodeCallback) {
        AccountRequests.requestExchangeCode(getUserInfo(), code, exchangeCodeCallback);
    }

    public void applyVipExpireConfig(boolean isOpen, JSONArray data) {
        // Exactly two elements are needed, the start day and the end day; a null array or any
        // other length leaves the existing config untouched.
        if (data != null && data.length() == 2) {
            Logger2.log(LOG_TAG, "云控配置的vip过期弹窗提醒数据:" + data.toString() + " 开关：" + isOpen);
            if (vipConfig == null) {
                vipConfig = new PrivilegeConfig();
            }
            vipConfig.setOpen(isOpen);
            // 数组依次为开始天数、结束天数，开始天数减1后存储
            PrivilegeConfig.TimeRange range = new PrivilegeConfig.TimeRange();
            // Example: [-3, 2] is stored as start -4 and end 2; subtracting one moves the start of
            // the reminder window one day earlier.
            range.start = data.optInt(0) - 1;
            range.end = data.optInt(1);
            vipConfig.setRange(range);
            // The config is created on first use and persisted here, but registered listeners are
            // not notified of the change.
            vipConfig.saveToCache();
        } else {
            Logger2.error(LOG_TAG, "云控配置的vip过期弹窗提醒数据不正确");
        }
    }
}
