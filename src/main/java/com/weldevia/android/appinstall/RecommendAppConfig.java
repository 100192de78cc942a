/*
 * Keeps the recommended-app list as a JSON array string in a preference file, and turns the remote
 * "getRecommendAppList" reply into that stored string. RecommendFetchCallback sends an empty
 * parameter object. When a reply succeeds with errno 0 and a non-empty "data" array, it posts the
 * write to the main handler. The write is skipped when the stored text already equals the new
 * array. loadAppList returns "" when nothing has been saved, which readers treat as no cached
 * list.
 */
package com.weldevia.android.appinstall;

import android.text.TextUtils;

import com.weldevia.android.config.remote.ReportModule;
import com.weldevia.android.util.pref.PrefStore;
import com.weldevia.framework.utils.log.Logger2;
import com.weldevia.framework.utils.MainHandler;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecommendAppConfig {

	private static final String PREFS_FILE = "ser_recommend_apps.cfg";  
	private static final String KEY_APP_LIST = "key_recommend_app_list";  
	private static final String TAG = "RecommendApp";  

	public static void saveAppList(String appList) {  
		PrefStore.putString(KEY_APP_LIST,appList,PREFS_FILE);
	}

	public static String loadAppList() {  

		return PrefStore.getString(KEY_APP_LIST,"",PREFS_FILE);
	}


	public static class RecommendFetchCallback implements ReportModule {

		public static final String API_NAME = "getRecommendAppList";

		@Override
		public String getModuleName() {
			return API_NAME;
		}
		
		/**
		 * 这里设置的是发给远程服务器的参数
		 */
		@Override
		public JSONObject getModuleData() {
			
			JSONObject param = new JSONObject();			
			
			return param;
		}
		

		@Override
		public boolean onResult(boolean ok, JSONObject value) {
			
			// A failed call, a null body or a non-zero errno leaves the stored list untouched;
			// every path returns true.
			if(!ok || value == null || value.optInt("errno") != 0){
				return true;
			}
			
			try {
				
				// A missing or empty "data" array also keeps the old list, so a server reply can
				// never clear the cache.
				final JSONArray dataArray = value.optJSONArray("data");
				if (dataArray != null && dataArray.length() > 0) {
					MainHandler.post(new   Runnable() {  
						
						@Override
						public void run() {
							
							String appList = loadAppList();
							// The new text is compared with what is stored, so an identical reply
							// causes no preference write.
							if(TextUtils.equals(appList, dataArray.toString())){
								return;
							}
							
							saveAppList(dataArray.toString());
						}
					});
				}
			} catch (Throwable e) {
				Logger2.logError(TAG, e);
			}
			
			return true;
		}
		
	}
}
