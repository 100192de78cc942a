/*
 * Caches the server's recommended app list as a JSON array string in its own preferences file.
 * RecommendAppListCallback requests the "getRecommendAppList" action with empty parameters. When a
 * response succeeds with errno 0 and a non-empty "data" array, it writes that array on a
 * background thread. The write is skipped when the stored string already matches.
 */
package com.weldevia.android.recommend;

import android.text.TextUtils;

import com.weldevia.android.net.api.ApiRequest;
import com.weldevia.android.util.pref.PrefUtils;
import com.weldevia.framework.utils.MainHandler;
import com.weldevia.framework.utils.log.LogUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecommendAppCache {
    private static final String LOG_TAG = "RecommendApp";
    private static final String PREF_FILE_NAME = "ser_recommend_apps.cfg";
    private static final String KEY_APP_LIST = "key_recommend_app_list";

    public static void saveAppList(String jsonArray) {
        PrefUtils.putString(KEY_APP_LIST, jsonArray, PREF_FILE_NAME);
    }

    public static String loadAppList() {
        // Returns an empty string when nothing has been saved yet.
        return PrefUtils.getString(KEY_APP_LIST, "", PREF_FILE_NAME);
    }

    public static class RecommendAppListCallback implements ApiRequest {
        public static final String ACTION_NAME = "getRecommendAppList";

        @Override
        public String getAction() {
            return ACTION_NAME;
        }

        @Override
        public JSONObject getParams() {
            return new JSONObject();
        }

        @Override
        public boolean onResponse(boolean isSuccess, JSONObject data) {
            // onResponse returns true in every case, including failures and caught exceptions. A
            // missing errno reads as 0 through optInt, so it counts as success.
            if (!isSuccess || data == null || data.optInt("errno") != 0) {
                return true;
            }

            try {
                final JSONArray appList = data.optJSONArray("data");
                // A null or empty array leaves the previous cache as it was.
                if (appList != null && appList.length() > 0) {
                    MainHandler.runInBackground(new Runnable() {
                        @Override
                        public void run() {
                            //文件中缓存，数据未改变则不更新
                            String result = loadAppList();
                            // The comparison is on the exact serialized text, so the same apps in
                            // a different order still count as a change and are rewritten.
                            if (TextUtils.equals(result, appList.toString())) {
                                return;
                            }
                            saveAppList(appList.toString());
                        }
                    });
                }
            } catch (Throwable e) {
                LogUtils.e(LOG_TAG, e);
            }
            return true;
        }
    }

}
