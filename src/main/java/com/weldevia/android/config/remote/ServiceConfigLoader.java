/*
 * Builds one batch of remote configuration requests and applies the answers to local settings.
 * loadConfig is rate-limited through the shared static lastLoadTime, then posts to the main
 * handler, which fills a list of ReportModule objects and hands it to ModuleReporter in a single
 * reportAsync call. Each handler defined here names its API in getModuleName, supplies a request
 * body in getModuleData, and in onResult checks the response before writing fields into AppConfig,
 * AdPrefs, DeviceSimulator, VipHelper, RecommendHelper or other stores. Most handlers post that
 * parsing to the main handler, and every onResult here returns true.
 */
package com.weldevia.android.config.remote;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.weldevia.android.account.AccountManager2;
import com.weldevia.android.autoupdate.AppConfig;
import com.weldevia.android.autoupdate.DeviceSimulator;
import com.weldevia.android.recommend.IconDownloader;
import com.weldevia.android.recommend.RecommendHelper;
import com.weldevia.android.data.ads.AdConstants;
import com.weldevia.android.data.ads.AdPrefs;
import com.weldevia.android.data.appwall.AppWallRequests;
import com.weldevia.android.data.network.data.VipProductResponse;
import com.weldevia.android.hwpay.VipHelper;
import com.weldevia.android.util.JsonUtils;
import com.weldevia.android.vappsolution.VappSolutionManager;
import com.weldevia.android.appinstall.RecommendAppConfig;
import com.weldevia.android.appinstall.GooglePkgManager;
import com.weldevia.android.update.UpdateHelper;
import com.weldevia.android.share.ShareManager;
import com.weldevia.framework.utils.MainHandler;
import com.weldevia.framework.utils.log.Logger2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceConfigLoader {

    static final String LOG_TAG = "ConfigHelper";

    /**
     * Holds the time of the latest loadConfig call, throttled calls included, because isThrottled
     * overwrites it on every call; it starts at 0, so the first call always goes through.
     */
    private static long lastLoadTime;

    /**
     * 请求服务器配置，3秒内的重复调用会被忽略
     */
    public static void loadConfig() {
        if (isThrottled()) {
            return;
        }
        // The list is built and reportAsync is called on the main handler, whatever thread called
        // loadConfig.
        MainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Keys are the ad type identifiers sent to the server and looked up in its reply,
                // and values are the local scene ids that the replies are saved under, so keys
                // must match the server's spelling exactly as written.
                HashMap<String, String> adTypeAndNames = new HashMap<>();
                adTypeAndNames.put("app_boot_open_screen", AdConstants.AdSceneIds.launchSplash);
                adTypeAndNames.put("double_boot_app_open_screen", AdConstants.AdSceneIds.vappSplash);
                adTypeAndNames.put("shortcut_open_scree", AdConstants.AdSceneIds.shortcutSplash);
                adTypeAndNames.put("home_page_chaping", AdConstants.AdSceneIds.mainInsert);
                adTypeAndNames.put("background_chaping", AdConstants.AdSceneIds.bgInsert);
                adTypeAndNames.put("recover_chaping", AdConstants.AdSceneIds.resumeInsert);
                adTypeAndNames.put("double_open_chaping", AdConstants.AdSceneIds.vappInsert);
                adTypeAndNames.put("shortcut_chaping", AdConstants.AdSceneIds.shortcutInsert);
                adTypeAndNames.put("home_page_banner", AdConstants.AdSceneIds.mainBanner);

                final ArrayList<ReportModule> reportModules = new ArrayList<>();
                reportModules.add(new GooglePkgManager.ServiceListCallback(null));
                reportModules.add(new GlobalConfigHandler());                       //getGlobalConfig
                reportModules.add(new CommonAdConfigHandler(adTypeAndNames));       //getCommonAdConfig
                reportModules.add(new SubscriptionLifeHandler());                   //获取'订阅'商品ID
                reportModules.add(new SimulatorConfigHandler());                    //getSimulatorConfig


                reportModules.add(new RecommendAppConfig.RecommendFetchCallback());

                reportModules.add(new UpdateHelper.ConfigCallback());
                reportModules.add(new ShareManager.ShareConfigModule());            //getGuojiShareConfig
                reportModules.add(new AppWallRequests.ThirdAdConfigRequest());
                reportModules.add(new PermissionDialogHandler());                   //getPermissionDialogControl

                reportModules.add(new GooglePlayControlHandler());                  //getGooglePlayControl  google play显隐
                reportModules.add(new CloneAppUpdateHandler());                     //getCloneAppSelfUpdateList 自升级APP
                reportModules.add(new SpecialUserHandler());                        //getSpecial 特定用户
                reportModules.add(new VaSolutionHandler());                         //vaSolution

                reportModules.add(new RecommendJumpHandler());                      //getRecommendJump

                // All modules go out in one call, so a single loadConfig refreshes every config
                // listed above.
                ModuleReporter.getInstance().reportAsync(reportModules);
                Logger2.debug(LOG_TAG, "****request service config****");
            }
        });
    }

    /**
     * Counts a call as throttled when it comes within 3000 ms of the previous call, and the
     * boundary is inclusive. Each call moves the timestamp, even a throttled one. Example: calls
     * at 0, 2000 and 4500 ms give 0 → run, 2000 → throttled and timestamp set to 2000, 4500 → 2500
     * ms since then, so throttled again; a call at 8000 ms runs.
     */
    private static boolean isThrottled() {
        final boolean isThrottled = System.currentTimeMillis() - lastLoadTime <= TimeUnit.SECONDS.toMillis(3);
        lastLoadTime = System.currentTimeMillis();
        return isThrottled;
    }

    /**
     * Sends the saved simulated-device config id and stores the returned config as a raw JSON
     * string.
     */
    public static class SimulatorConfigHandler implements ReportModule {
        public static final String API_NAME = "getSimulatorConfig";

        @Override
        public String getModuleName() {
            return API_NAME;
        }

        @Override
        public JSONObject getModuleData() {
            JSONObject objUpdate = new JSONObject();
            try {
                int id = DeviceSimulator.getSavedConfigId();
                Logger2.debug("SimulateHuaWei", "请求模拟设备ID=" + id);
                objUpdate.put("int_id", id);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return objUpdate;
        }

        @Override
        public boolean onResult(boolean success, JSONObject response) {
            // optInt returns 0 when errno is absent, so a reply with no errno field passes this
            // check just like an explicit 0.
            if (success && response != null && response.optInt("errno") == 0) {
                MainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject data = response.optJSONObject("data");
                        // The saved config is replaced only when data has more than five keys; a
                        // smaller or missing object leaves the previous one in place.
                        if (data != null && data.length() > 5) {
                            Logger2.debug("SimulateHuaWei", "Service config=" + data.toString());
                            DeviceSimulator.saveConfig(data.toString());
                        }
                    }
                });
            }
            return true;
        }
    }

    /**
     * Asks for ad configs by ad type and saves each returned config under its local scene id.
     */
    public static class CommonAdConfigHandler implements ReportModule {
        public static final String API_NAME = "getCommonAdConfig";

        /**
         * Supplies both the type list for the request and the lookup from each server key to the
         * local ad name when the reply arrives.
         */
        private final HashMap<String, String> placementMap;

        public CommonAdConfigHandler(@Nullable HashMap<String, String> placementMap) {
            this.placementMap = placementMap;
        }

        @Override
        public String getModuleName() {
            return API_NAME;
        }

        @Override
        public JSONObject getModuleData() {
            final JSONObject object = new JSONObject();
            try {
                // The array is built from a HashMap key set, so the order of types in the request
                // is unspecified.
                final JSONArray type = new JSONArray(placementMap.keySet());
                object.put("type", type);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return object;
        }

        @Override
        public boolean onResult(boolean success, JSONObject response) {
            if (success && response != null && response.optInt("errno") == 0) {
                MainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject data = response.optJSONObject("data");
                        if (data != null && data.length() > 0) {
                            // Each configured type is looked up separately. Example: data
                            // {"home_page_banner": {...}} saves that object under
                            // AdConstants.AdSceneIds.mainBanner, while types that are missing or
                            // not objects keep their earlier saved config.
                            for (String key : placementMap.keySet()) {
                                String adName = placementMap.get(key);
                                JSONObject adConfig = data.optJSONObject(key);
                                if (adConfig != null) {
                                    AdPrefs.saveAdConfig(adName, adConfig.toString());
                                }

                            }
                        }
                    }
                });
            }
            return true;
        }

    }

    /**
     * Applies app-wide switches and timings from one config object into AppConfig.
     */
    public static class GlobalConfigHandler implements ReportModule {
        public static final String API_NAME = "getGlobalConfig";

        @Override
        public String getModuleName() {
            return API_NAME;
        }

        @Override
        public JSONObject getModuleData() {
            // The request body is empty because nothing is sent for this API.
            return new JSONObject();
        }

        @Override
        public boolean onResult(boolean success, JSONObject response) {
            if (success && response != null && response.optInt("errno") == 0) {
                MainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject data = response.optJSONObject("data");
                        // Needs at least two keys. For each field read below, a missing key is
                        // written as the opt default, which is 0, false or "", unless another
                        // default is given, such as true for disable_google_play and 1 for
                        // insert_show_method. A partial reply therefore resets the absent
                        // settings.
                        if (data != null && data.length() > 1) {
                            Logger2.debug(LOG_TAG, "Global Config:" + data.toString());

                            //请求接口的缓存时间
                            AppConfig.setHttpReqCacheTime(data.optInt("interface_cache_time"));
                            //新用户免广CD
                            AppConfig.setNewUserAdAvoidTime(data.optInt("new_user_shield_time"));
                            //插屏广告间隔时间，默认为0
                            AppConfig.setInsertAdInterval(data.optInt("chaping_interval_time"));

                            //32位下载
                            AppConfig.setDownload32BitUrl(data.optString("download_url_32"));
                            AppConfig.setSelf32BitDownload(data.optBoolean("self_download"));
                            //显示模拟设备提示
                            AppConfig.setShowDeviceSimulateState(data.optBoolean("model_tips"));

                            //禁用GooglePlay，默认true
                            AppConfig.setDisableGooglePlay(data.optBoolean("disable_google_play", true));
                            //支持多次激活
                            AppConfig.setSupportMultiRedeem(data.optBoolean("support_more_use_code"));

                            //日志上传控制
                            AppConfig.setLogUpload(data.optBoolean("report_key_behavior_logs"));

                            //显示兑换码入口
                            AppConfig.setRedeemCodeShow(data.optBoolean("CDK_show"));

                            //平板横屏支持
                            AppConfig.setSupportHorizontalScreen(data.optBoolean("pad_support_horizontal_screen"));

                            //广告统计配置
                            AppConfig.setAdStatisticsConfig(data.optInt("ad_statistics_config"));

                            //插屏展示方式，默认1
                            AppConfig.setShowInsertMethod(data.optInt("insert_show_method", 1));

                            //使用新的反馈邮件地址，默认false
                            AppConfig.setFeedbackEmail(data.optBoolean("use_new_feedback_email"));

                            AppConfig.setSandhookEnable(data.optBoolean("sandhook_enable", false));

                            //GooglePlay自动升级，默认false
                            AppConfig.setGpAutoUpgrade(data.optBoolean("gp_auto_upgrade", false));

                            //VIP过期提醒
                            final boolean vipCountdownEnable = data.optBoolean("code_sub_guidepop_switch");
                            // remindDays is null when the key is absent or not an array, and is
                            // passed on unchanged.
                            JSONArray remindDays = data.optJSONArray("code_sub_guidepop_show");
                            AccountManager2.getInstance().applyVipExpireConfig(vipCountdownEnable, remindDays);

                        }
                        // Sits outside the size check, so any reply with errno 0 updates the last
                        // request time, even one whose data was too small to apply.
                        AppConfig.setLastHttpReqTime(System.currentTimeMillis());
                    }
                });
            }
            return true;
        }

    }

    /**
     * 动态获取特定用户状态
     */
    public static class SpecialUserHandler implements ReportModule {
        /**
         * Unlike most handlers, it parses on the thread that delivers onResult instead of posting
         * to the main handler; the catch keeps a malformed reply from escaping the callback.
         */
        public static final String API_NAME = "getSpecial";

        @Override
        public String getModuleName() {
            return API_NAME;
        }

        @Override
        public JSONObject getModuleData() throws JSONException {
            return new JSONObject();
        }

        @Override
        public boolean onResult(boolean success, JSONObject response) {
            if (success && response != null && response.optInt("errno") == 0) {
                try {
                    JSONObject data = response.optJSONObject("data");
                    if (data != null && data.length() > 0) {
                        Logger2.debugValues(API_NAME, new Object[]{data.toString()});
                        // A missing is_special field stores false.
                        AppConfig.setPartner(data.optBoolean("is_special"));
                    }
                } catch (Throwable e) {
                    Logger2.error(API_NAME, e);
                }
            }
            return true;
        }
    }

    /**
     * Reads a global switch and per-package solution numbers, then hands them to
     * VappSolutionManager.
     */
    public static class VaSolutionHandler implements ReportModule {
        public static final String API_NAME = "vaSolution";

        @Override
        public String getModuleName() {
            return API_NAME;
        }

        @Override
        public JSONObject getModuleData() throws JSONException {
            return new JSONObject();
        }

        @Override
        public boolean onResult(boolean success, JSONObject response) {
            // Logs before any check, so a null response is logged as the text "null".
            Logger2.log("VappSolutionManager" + response);
            if (success && response != null && response.optInt("errno") == 0) {
                MainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        final JSONObject data = response.optJSONObject("data");
                        // If a solution time was recorded less than 10 seconds ago, the whole
                        // reply is ignored, the switch included. Example: a time stored 4 s
                        // earlier returns here, and one stored 12 s earlier goes on.
                        if (System.currentTimeMillis() - AppConfig.getVappSolutionTime() < TimeUnit.SECONDS.toMillis(10)) {
                            return; //距上次记录方案时间不足10秒，不处理
                        }
                        if (data != null && data.length() > 0) {
                            // The switch is saved even when the solution list below is empty or
                            // missing.
                            AppConfig.setVappSolutionSwitch(data.optBoolean("switch"));

                            try {
                                final JSONArray solutions = data.optJSONArray("pkgname_and_solution");
                                if (solutions != null && solutions.length() > 0) {
                                    // The network values are set between loadLocalSolutions and
                                    // applySolutions, and an entry with no pkgname or solution is
                                    // passed as "" or 0.
                                    VappSolutionManager.getInstance().loadLocalSolutions();
                                    for (int i = 0; i < solutions.length(); i++) {
                                        final JSONObject item = solutions.getJSONObject(i);
                                        VappSolutionManager.getInstance().setSolutionNetMap(item.optString("pkgname"), item.optInt("solution"));
                                    }
                                    VappSolutionManager.getInstance().applySolutions();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }
            return true;
        }

    }


    /**
     * getGooglePlayControl  google play显隐
     */
    public static class GooglePlayControlHandler implements ReportModule {
        /**
         * Controls whether the store entry is shown. This handler checks only success and a
         * non-null response, not errno.
         */
        public static final String API_NAME = "getGooglePlayControl";

        @Override
        public String getModuleName() {
            return API_NAME;
        }

        @Override
        public JSONObject getModuleData() throws JSONException {
            return new JSONObject();
        }

        @Override
        public boolean onResult(boolean success, JSONObject response) {
            if (success && response != null) {
                MainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject data = response.optJSONObject("data");
                            if (data != null && data.length() > 0) {
                                Logger2.debugValues(API_NAME, new Object[]{data.toString()});
                                // A missing google_play_show stores 0 and a missing
                                // old_user_show_gp_icon stores false.
                                AppConfig.setGooglePlayShow(data.optInt("google_play_show"));
                                AppConfig.setOldUserGooglePlayShow(data.optBoolean("old_user_show_gp_icon"));
                            }
                        } catch (Throwable e) {
                            Logger2.error(API_NAME, e);
                        }
                    }
                });
            }
            return true;
        }
    }


    /**
     * Reads whether cloned apps update themselves and the set of package names that applies to.
     */
    public static class CloneAppUpdateHandler implements ReportModule {
        public static final String API_NAME = "getCloneAppSelfUpdateList";

        @Override
        public String getModuleName() {
            return API_NAME;
        }

        @Override
        public JSONObject getModuleData() throws JSONException {
            return new JSONObject();
        }

        @Override
        public boolean onResult(boolean success, JSONObject response) {
            if (success && response != null) {
                MainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject data = response.optJSONObject("data");
                            if (data != null && data.length() > 0) {
                                Logger2.debugValues(API_NAME, new Object[]{data.toString()});

                                // Written before the package list is read, so it is kept even if
                                // the list handling below throws.
                                AppConfig.setAutoUpdateSelf(data.optBoolean("clone_app_self_update"));

                                // When app_package_name is absent, pkgNames is null and the loop
                                // throws; the catch below logs it and the package set is not
                                // stored. The HashSet drops duplicate names, and toString turns
                                // non-string elements into text.
                                final JSONArray pkgNames = data.optJSONArray("app_package_name");
                                final HashSet<String> set = new HashSet<>();

                                for (int i = 0; i < pkgNames.length(); i++) {
                                    set.add(pkgNames.get(i).toString());
                                }
                                // The whole set is written under the key "auto_update_vapp_file"
                                // in one call.
                                AppConfig.setAutoUpdateValue("auto_update_vapp_file", set);
                            }
                        } catch (Throwable e) {
                            Logger2.error(API_NAME, e);
                        }
                    }
                });
            }
            return true;
        }

    }

    /**
     * The API name is hard-coded here rather than held in an API_NAME constant. Success is judged
     * by VipProductResponse.isSuccess instead of errno.
     */
    public static class SubscriptionLifeHandler implements ReportModule {
        @Override
        public String getModuleName() {
            return "getSubscriptionLife";
        }

        @Override
        public JSONObject getModuleData() throws JSONException {
            return new JSONObject();
        }

        @Override
        public boolean onResult(boolean success, JSONObject response) {
            if (success && response != null) {
                MainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The reply is turned back into a string and parsed into the model; its
                        // data part is then serialized again and stored as JSON.
                        VipProductResponse productResponse = JsonUtils.fromJson(response.toString(), VipProductResponse.class);
                        if (productResponse != null && productResponse.isSuccess()) {
                            VipHelper.saveBuyProductIds(JsonUtils.toJson(productResponse.getData()));
                        }
                    }
                });
            }
            return true;
        }

    }

    /**
     * Stores a permission value per package, where the reply's data is a JSON array.
     */
    public static class PermissionDialogHandler implements ReportModule {
        public static final String API_NAME = "getPermissionDialogControl";

        @Override
        public String getModuleName() {
            return API_NAME;
        }

        @Override
        public JSONObject getModuleData() throws JSONException {
            return new JSONObject();
        }

        @Override
        public boolean onResult(boolean success, final JSONObject response) {
            if (success && response != null) {
                MainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Three cases: a non-empty array replaces the stored map, an empty array
                        // stores an empty map, and a missing or non-array data field leaves the
                        // stored value unchanged.
                        final JSONArray data = response.optJSONArray("data");
                        if (data != null && data.length() > 0) {
                            Logger2.log("hf_PermissionDialogControlModule:" + data);
                            try {
                                final HashMap<String, String> map = new HashMap<>();
                                for (int i = 0; i < data.length(); i++) {
                                    final JSONObject item = data.getJSONObject(i);
                                    // With duplicate package names the later entry wins, and a
                                    // missing field becomes "".
                                    map.put(item.optString("app_package_name"), item.optString("permission"));
                                }
                                AppConfig.setPermissionCloudValue(map);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (data != null && data.length() == 0) {
                            AppConfig.setPermissionCloudValue(new HashMap<String, String>());
                        }
                    }
                });
            }
            return true;
        }
    }



    /**
     * 推荐跳转
     */
    public static class RecommendJumpHandler implements ReportModule {
        /**
         * Updates recommendation slots and their icons, and runs on the callback thread without
         * posting to the main handler.
         */
        public static final String API_NAME = "getRecommendJump";

        @Override
        public String getModuleName() {
            return API_NAME;
        }

        @Override
        public JSONObject getModuleData() throws JSONException {
            return new JSONObject();
        }

        @Override
        public boolean onResult(boolean success, JSONObject response) {
            if (success && response != null && response.optInt("errno") == 0) {
                try {
                    JSONArray data = response.optJSONArray("data");
                    if (data != null && data.length() > 0) {
                        Logger2.debugValues(API_NAME, new Object[]{data.toString()});

                        List<String> newPositions = new ArrayList<>();
                        for (int i = 0; i < data.length(); i++) {
                            final JSONObject item = data.getJSONObject(i);
                            final String placement = item.optString("placement");
                            final String iconUrl = item.optString("icon_url");
                            // Every placement is recorded, even an empty one or one without an
                            // icon, so it counts as present for the checks below while only
                            // complete entries are stored.
                            newPositions.add(placement);
                            if (!TextUtils.isEmpty(placement) && !TextUtils.isEmpty(iconUrl)) {
                                // For each complete entry, the old icon is scheduled for deletion
                                // before the new JSON is stored and the new icon is downloaded.
                                RecommendHelper.scheduleOldIconDelete(placement, iconUrl);
                                RecommendHelper.putCustomString(placement, item.toString());
                                IconDownloader.download(iconUrl);
                            }
                        }

                        //返回中不含的位置视为不显示
                        if (!newPositions.contains("pos_main_floating")) {
                            RecommendHelper.putCustomString("pos_main_floating", "");
                        }
                        if (!newPositions.contains("pos_title_bar")) {
                            RecommendHelper.putCustomString("pos_title_bar", "");
                        }

                        // Runs after the loop, so an exception inside the loop skips it.
                        RecommendHelper.deletePendingFiles();
                    }
                } catch (Throwable e) {
                    Logger2.error(API_NAME, e);
                }
            }
            return true;
        }
    }

}
