/*
 * Builds the list of apps to recommend by merging a cached server list with built-in package
 * names, leaving out packages the user dismissed. A lazily created singleton loads the dismissed
 * map from AppConfig once, at construction. getRecommendApps parses the string from
 * RecommendAppConfig on its first call or on a forced reload. It falls back to the default
 * packages when the cache is empty or none of its entries survive the filter. dismiss changes both
 * maps only in memory, and persistDismissed later writes the dismissed map back through the main
 * handler.
 */
package com.weldevia.android.appinstall;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.weldevia.android.autoupdate.AppConfig;
import com.weldevia.android.data.model.AppItemModel;
import com.weldevia.android.vappsolution.VappHelper;
import com.weldevia.framework.utils.AppContext;
import com.weldevia.framework.utils.MainHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendAppManager {

	/**
	 * Fallback packages, added in this order whenever the cached list yields no usable entry;
	 * dismissed ones are skipped here too.
	 */
	private static final List<String> DEFAULT_PACKAGES = new ArrayList<>();
	static{
		DEFAULT_PACKAGES.add("com.whatsapp");
		DEFAULT_PACKAGES.add("com.facebook.orca");
		DEFAULT_PACKAGES.add("com.facebook.katana");
		DEFAULT_PACKAGES.add("com.instagram.android");
		DEFAULT_PACKAGES.add("com.facebook.lite");
		DEFAULT_PACKAGES.add("jp.naver.line.android");
		DEFAULT_PACKAGES.add("com.zing.zalo");
		DEFAULT_PACKAGES.add("com.twitter.android");
		DEFAULT_PACKAGES.add("com.facebook.mlite");
		DEFAULT_PACKAGES.add("com.snapchat.android");
		DEFAULT_PACKAGES.add("com.kakao.talk");
	}


	private volatile static RecommendAppManager instance = null;
	/**
	 * Only key presence matters: dismiss stores each package name as both key and value.
	 */
	private HashMap<String, String> dismissedPackages = null;
	/**
	 * Stays null until the first getRecommendApps call; it is a LinkedHashMap so the server or
	 * default order is kept.
	 */
	private HashMap<String, AppItemModel> recommendedApps = null;
	private Context context = AppContext.getContext();

	private RecommendAppManager() {

		dismissedPackages = AppConfig.getLocalDelRecommendApps();
		if (dismissedPackages == null) {
			dismissedPackages = new HashMap<String, String>();
		}

	}

	/**
	 * 这里是解析缓存中的数据判断哪些需要显示的
	 */
	private void parseCachedRecommends() {

		String appListStr = RecommendAppConfig.loadAppList();
		// A fresh map on each parse, so a forced reload rebuilds from the cache and drops nothing
		// but dismissed packages.
		recommendedApps = new LinkedHashMap<>();

		if (TextUtils.isEmpty(appListStr)) {
			addDefaultRecommends();
			return;
		}

		try {
			JSONArray jsonArray = new JSONArray(appListStr);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObj = (JSONObject) jsonArray.get(i);
				String packageName = jsonObj.optString("packageName");
				// Entries without a packageName and dismissed packages are left out; a repeated
				// packageName overwrites the earlier model but keeps its first position.
				if (TextUtils.isEmpty(packageName) || dismissedPackages.get(packageName) != null) {
					continue;
				}
				// The second argument records whether the package is already installed in the
				// virtual environment.
				AppItemModel model = new AppItemModel(packageName,VappHelper.getInstance().isInstalledInVirtual(packageName));
				model.appName = jsonObj.optString("appName");
				model.iconUrl = jsonObj.optString("iconUrl");
				model.isRecommend = true;
				recommendedApps.put(packageName, model);
			}
		} catch (JSONException e) {
			// A JSONException ends parsing, but entries put before the bad element stay in the
			// map.
			e.printStackTrace();
		}

		// Example: a cache that lists only "com.whatsapp", when the user has dismissed it, gives
		// an empty map, so the ten other defaults are used instead.
		if(recommendedApps.isEmpty()) {
			addDefaultRecommends();
		}

	}

	private void addDefaultRecommends() {

		for (String pkg : DEFAULT_PACKAGES) {

			if (dismissedPackages.get(pkg) != null) {
				continue;
			}

			AppItemModel model = new AppItemModel(pkg,VappHelper.getInstance().isInstalledInVirtual(pkg));
			model.isRecommend = true;
			recommendedApps.put(pkg, model);
		}

	}

	/**
	 * 获取唯一实例
	 */
	public static RecommendAppManager getInstance() {

		if (instance == null) {
			synchronized (InstalledAppManager.class) {
				if (instance == null) {
					instance = new RecommendAppManager();
				}
			}
		}

		return instance;
	}

	/**
	 * 获取 RecommendedApps
	 */
	@NonNull
	public synchronized List<AppItemModel> getRecommendApps(boolean forceReload) {

		// 延迟加载
		if (!forceReload && recommendedApps != null) {
			// Returns a copy of the values, so callers can't change the cached map through the
			// list.
			return new ArrayList<>(recommendedApps.values());
		}

		// Runs on first use or when forceReload is true; the method is synchronized, so two first
		// calls don't parse at the same time.
		parseCachedRecommends();

		return new ArrayList<>(recommendedApps.values());

	}

	public boolean isDismissed(String pkg) {
		return dismissedPackages.containsKey(pkg);
	}

	/**
	 * Changes memory only; persistDismissed must be called for the dismissal to outlive the
	 * process.
	 */
	public void dismiss(String pkg) {
		dismissedPackages.put(pkg, pkg);
		recommendedApps.remove(pkg);
	}

	public boolean isRecommended(String pkg) {
		// Before the first getRecommendApps call nothing counts as recommended.
		if(recommendedApps == null) {
			return false;
		}
		return recommendedApps.get(pkg) != null;
	}

	/**
	 * 持久化保存忽略的应用列表
	 */
	public void persistDismissed() {

		// The write runs later on the main handler and stores the map as it stands at that moment.
		MainHandler.post(new Runnable() {
			@Override
			public void run() {

				AppConfig.setLocalDelRecommendApps(dismissedPackages);
			}
		});

	}

	private boolean isStringList(Object o){

		if(o == null){
			return false;
		}

		if(!(o instanceof List)){
			return false;
		}

		List<?> l = (List<?>) o;

		if(l.isEmpty()){
			return false;
		}

		if(!(l.get(0) instanceof String)){
			return false;
		}

		return true;

	}

}
