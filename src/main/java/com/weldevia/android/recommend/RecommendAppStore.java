/*
 * Keeps the recommended-app list from the server as one JSON string in a preferences file, and
 * provides the api module that requests it. RecommendAppFetcher sends empty params under its
 * module name. When the request succeeds and its reply has errno 0 and a non-empty "data" array,
 * the array text is saved on a background thread. The write is skipped when the stored text
 * already matches.
 */
package com.weldevia.android.recommend;

import android.text.TextUtils;

import com.weldevia.android.httpclient.ApiModule;
import com.weldevia.android.util.pref.PrefUtils;
import com.weldevia.framework.utils.MainHandler;
import com.weldevia.framework.utils.log.Logger2;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecommendAppStore {
    private static final String TAG = "RecommendApp";
    private static final String PREF_FILE_NAME = "ser_recommend_apps.cfg";
    private static final String KEY_RECOMMEND_APP_LIST = "key_recommend_app_list";

    public static void saveAppList(String value) {
        PrefUtils.putString(KEY_RECOMMEND_APP_LIST, value, PREF_FILE_NAME);
    }

    public static String getAppList() {
        // Returns "" before anything is saved, which never equals a non-empty array's text.
        return PrefUtils.getString(KEY_RECOMMEND_APP_LIST, "", PREF_FILE_NAME);
    }

    public static class RecommendAppFetcher implements ApiModule {
        public static final String METHOD_NAME = "getRecommendAppList";

        @Override
        public JSONObject buildParams() {
            return new JSONObject();
        }

        @Override
        public boolean onResult(boolean succ, final JSONObject modulesResult) {
            if (succ) {
                // optInt gives 0 when errno is missing, so such a reply counts as success here.
                if (modulesResult != null && modulesResult.optInt("errno") == 0) {
                    try {
                        final JSONArray data = modulesResult.optJSONArray("data");
                        if (data != null && data.length() > 0) {
                            MainHandler.runInBackground(new Runnable() {
                                @Override
                                public void run() {
                                    String oldData = getAppList();
                                    if (TextUtils.equals(oldData, data.toString())) {
                                        return;
                                    }
                                    saveAppList(data.toString());
                                }
                            });
                        }
                    } catch (Throwable e) {
                        Logger2.e(TAG, e);
                    }
                }
            }
            // Returns true whatever the outcome; ApiClient ignores this value.
            return true;
        }

        @Override
        public String getModuleName() {
            return METHOD_NAME;
        }
    }
}
