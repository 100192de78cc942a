package com.weldevia.android.data.appwall;

import com.weldevia.android.config.remote.ModuleReporter;
import com.weldevia.android.config.remote.ReportModule;
import com.weldevia.android.data.appwall.model.AppWallPrefs;
import com.weldevia.android.data.appwall.model.DeviceInfo;
import com.weldevia.framework.function.BiFunction;
import com.weldevia.framework.utils.log.Logger2;
import com.weldevia.framework.utils.MainHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request modules handed to ModuleReporter. getModuleName names each call, getModuleData supplies
 * its parameters and onResult receives the reply.
 */
public class AppWallRequests {
    public static void submitClick(String offerId, String clickId, String adPkgName, String adSource) {
        ClickInfoRequest request = new ClickInfoRequest(offerId, clickId, adPkgName, adSource);
        // submitClick does not wait for the report, and its outcome is only logged.
        ModuleReporter.getInstance().reportAsync(request);
    }

    public static class ClickInfoRequest implements ReportModule {
        String offerId, clickId, adPkgName, adSource;

        public ClickInfoRequest(String offerId, String clickId, String adPkgName, String adSource) {
            this.offerId = offerId;
            this.clickId = clickId;
            this.adPkgName = adPkgName;
            this.adSource = adSource;
        }

        @Override
        public JSONObject getModuleData() throws JSONException {
            JSONObject params = new JSONObject();
            // JSONException is caught here, so the caller gets the keys put before the failure
            // instead of an exception. A null value passed to put removes that key, so a null
            // offerId or adSource is simply left out.
            try {
                //广告id
                params.put("offer_id", offerId);
                //点击id
                params.put("click_id", clickId);
                //谷歌广告ID
                params.put("gle_ad_id", AppWallPrefs.getGoogleAdId());
                //需要包名
                params.put("ad_pkg_name", adPkgName);
                params.put("android_id", DeviceInfo.getDeviceId());
                //该广告来自的广告平台
                params.put("ad_source", adSource);
                Logger2.debug("AppWallManager", new Object[]{"upload click info:" + params.toString()});
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return params;
        }

        @Override
        public boolean onResult(boolean success, JSONObject jsonObject) {
            if (success && jsonObject != null) {
                // optInt gives 0 when errno is missing, so such a reply is logged as success. A
                // nonzero errno logs nothing.
                int errno = jsonObject.optInt("errno");
                if (errno == 0) {
                    Logger2.debug("AppWallManager", new Object[]{"upload click info suc."});
                }
            } else {
                Logger2.debug("AppWallManager", new Object[]{"upload click info fail."});
            }
            return false;
        }

        @Override
        public String getModuleName() {
            return "uploadClickInfo";
        }
    }

    /**
     * 获取三方广告平台的配置信息
     */
    public static class ThirdAdConfigRequest implements ReportModule {
        BiFunction<JSONObject, Boolean, Void> callback;

        /**
         * Without a callback, the reply only updates AppWallPrefs.
         */
        public ThirdAdConfigRequest() {}

        public ThirdAdConfigRequest(BiFunction<JSONObject, Boolean, Void> callback) {
            this.callback = callback;
        }

        @Override
        public JSONObject getModuleData() throws JSONException {
            JSONObject params = new JSONObject();
            return params;
        }

        @Override
        public boolean onResult(boolean success, JSONObject jsonObject) {
            if (success && jsonObject != null) {
                int errno = jsonObject.optInt("errno");
                if (errno == 0) {
                    JSONObject data = jsonObject.optJSONObject("data");
                    // optBoolean reads a missing flag as false, which switches that feature off.
                    if (data != null) {
                        //业务开关
                        AppWallPrefs.setConfigEnable(data.optBoolean("is_show_app_market_ad"));
                        //应用下广告流第一位是否为广告
                        AppWallPrefs.setAdShowFirstPos(data.optBoolean("app_wall_ad_show_first"));
                        //应用下分类流是否展示
                        AppWallPrefs.setCategoryShow(data.optBoolean("app_wall_ad_category_status"));
                        //应用下分类流游戏分类优先
                        //2 => application in front; otherwise game in front
                        int gameCategoryFirstCfg = data.optInt("app_wall_category_order");
                        // For example, 2 stores false (applications first), while 1, 0 or a
                        // missing key stores true (games first).
                        AppWallPrefs.setGameCategoryFirstPos(gameCategoryFirstCfg != 2);
                    }
                }
            }
            // Runs on every outcome, including failures and nonzero errno, and passes the raw
            // reply, which may be null. It is called directly, not posted through MainHandler as
            // the list requests do.
            if (callback != null) {
                callback.apply(jsonObject, success);
            }
            return false;
        }

        @Override
        public String getModuleName() {
            return "thirdAdConfig";
        }
    }

    /**
     * 游戏推荐流接口
     */
    public static class RecommendAdListRequest implements ReportModule {

        BiFunction<JSONObject, Boolean, Void> callback;
        public static final String REQUEST_NAME = "getRecommendAdList";
        /**
         * 2 => game; otherwise application
         */
        int category;
        public RecommendAdListRequest(BiFunction<JSONObject, Boolean, Void> callback, int category){
            this.callback = callback;
            this.category = category;
        }


        @Override
        public JSONObject getModuleData() {
            JSONObject params = new JSONObject();
            try {
                params.put("category", categoryName(category));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return params;
        }

        @Override
        public boolean onResult(final boolean success, final JSONObject jsonObject) {

            // The callback is posted through MainHandler instead of being called inline.
            // jsonObject may be null here, so callbacks must check it.
            MainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.apply(jsonObject, success);
                    }
                }
            });

            return true;
        }

        @Override
        public String getModuleName() {
            return REQUEST_NAME;
        }

    }

    /**
     * Only 2 maps to "game". Every other value, including 0 and negatives, becomes "application".
     */
    private static String categoryName(int category){
        if(category == 2){
            return "game";
        }else{
            return "application";
        }
    }

    public static class NormalAdListRequest implements ReportModule {

        protected BiFunction<JSONObject, Boolean, Void> callback;
        public static final String REQUEST_NAME = "getNormalAdList";

        /**
         * category: 2 => game; otherwise application
         */
        protected int page, size, category;

        public NormalAdListRequest(BiFunction<JSONObject, Boolean, Void> callback,
                                   int page, int size, int category){
            this.callback = callback;
            this.page = page;
            this.size = size;
            this.category = category;
        }

        @Override
        public JSONObject getModuleData() {
            JSONObject params = new JSONObject();
            try {
                // page and size are sent as given, with no range check.
                params.put("page", page);
                params.put("size", size);
                params.put("category", categoryName(category));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return params;
        }

        @Override
        public boolean onResult(final boolean success, final JSONObject jsonObject) {
            MainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.apply(jsonObject, success);
                    }
                }
            });
            return true;
        }

        @Override
        public String getModuleName() {
            return REQUEST_NAME;
        }
    }

}
