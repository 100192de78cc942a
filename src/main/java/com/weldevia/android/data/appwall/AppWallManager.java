/*
 * Singleton that drives an app wall. It decides whether the wall may be shown, loads a recommended
 * list and paged lists from the server, filters them, and broadcasts the results to registered
 * AppListCallback listeners on the main thread. On a click, it opens the app's landing page or its
 * Play listing and reports the click. Each load builds a request object and submits it with
 * ModuleReporter.reportAsync; the object's callback receives the JSON and a success flag. The
 * Google ad id kept in AppWallPrefs is shared state: fetchGoogleAdId fills it in the background,
 * canShowAppWall requires it, and openRedirectUrl appends it to landing URLs.
 */
package com.weldevia.android.data.appwall;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.text.TextUtils;

import com.weldevia.android.appinstall.GooglePkgManager;
import com.weldevia.android.base.AppConfig;
import com.weldevia.android.config.remote.ModuleReporter;
import com.weldevia.android.data.appwall.callback.AppListCallback;
import com.weldevia.android.data.appwall.model.AppInfo;
import com.weldevia.android.data.appwall.model.AppWallPrefs;
import com.weldevia.android.data.appwall.model.DeviceInfo;
import com.weldevia.android.ui.widget.placeholderview.core.PlaceHolderManagerImpl;
import com.weldevia.android.util.JsonUtils;
import com.weldevia.framework.utils.MainHandler;
import com.weldevia.framework.function.BiFunction;
import com.weldevia.framework.utils.log.Logger2;
import com.weldevia.virtual.client.core.VirtualCore;
import com.weldevia.virtual.client.ipc.ActivityManagerProxy;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * app墙管理类
 */
public class AppWallManager {
    private static String TAG = "AppWallManager";
    private static final int DEFAULT_PAGE_SIZE = 20;
    /**
     * Registered callbacks; the notify methods iterate over this list on the main thread.
     */
    private List<AppListCallback> listeners = new ArrayList<AppListCallback>();
    /**
     * volatile so that a thread reading a non-null instance outside the lock sees a fully
     * constructed object.
     */
    protected static volatile AppWallManager instance = null;
    private static final String UTF8_CHARSET = "UTF-8";

    private AppWallManager() {
    }

    /**
     * Double-checked locking: the outer check avoids the lock once the instance exists, and the
     * inner check stops two threads that both saw null from each creating an instance.
     */
    public static AppWallManager getInstance() {
        if (instance == null) {
            synchronized (AppWallManager.class) {
                if (instance == null) {
                    instance = new AppWallManager();
                }
            }
        }
        return instance;
    }

    /**
     * 启动store的PackageUpdateService
     */
    public void startStoreUpdateService() {
        //只有还没有google ad id并且已安装GP套件时才启动
        if (TextUtils.isEmpty(AppWallPrefs.getGoogleAdId())) {
            // Starts the Play Store's PackageUpdateService by its explicit component name. This
            // happens only while no ad id is stored and Google apps are installed, the same
            // preconditions fetchGoogleAdId uses.
            if (GooglePkgManager.getInstance().areGoogleAppsInstalled()) {
                ComponentName componentName = new ComponentName("com.android.vending", "com.google.android.finsky.services.PackageUpdateService");
                Intent intent = new Intent();
                intent.setComponent(componentName);
                ActivityManagerProxy.getInstance().startService(intent, null, 0, 0);
            }
        }
    }

    /**
     * 判断是否显示app wall
     * 配置信息，是否安装google pkg, 获取到google ad id
     */
    public boolean canShowAppWall() {
        // Three gates run in order: the remote config switch, installed Google apps and a stored
        // ad id; the first one that fails returns false.
        if (!AppWallPrefs.isConfigEnable()) {
            Logger2.d(TAG, "\u5e94\u7528\u5899\u4e91\u63a7\u5f00\u5173\uff0c\u914d\u7f6e\u4e3a\u5173");
            return false;
        }

        if (!GooglePkgManager.getInstance().areGoogleAppsInstalled()) {
            Logger2.d(TAG, "GP\u4e09\u5957\u4ef6\u6ca1\u5b89\u88c5\uff0c\u4e0d\u5c55\u793a\u5e94\u7528\u5899\u5165\u53e3");
            return false;
        }

        if (TextUtils.isEmpty(AppWallPrefs.getGoogleAdId())) {
            Logger2.d(TAG, "\u83b7\u53d6GAdId\u662f\u7a7a\uff0c\u4e0d\u5c55\u793a\u5e94\u7528\u5899\u5165\u53e3");
            return  false;
        }
        Logger2.d(TAG, "GAdId=" + AppWallPrefs.getGoogleAdId());
        return true;
    }

    public void addListener(AppListCallback listener) {
        // Duplicates are skipped, so a listener added twice still receives each notification once,
        // and one removeListener call removes it.
        if (listeners.contains(listener)) {
            return;
        }
        listeners.add(listener);
    }

    public void removeListener(AppListCallback listener) {
        listeners.remove(listener);
    }

    /**
     * 拉取应用列表
     */
    public void loadAppList(final int category) {
        Logger2.d(TAG, "\u76ee\u524d\u5730\u533a\u662f\uff1a" + AppConfig.countryCode);
        // Loads the whole recommended list for the category; the outcome arrives through
        // onAppsLoaded or onRequestFailed, keyed by category.
        fetchAppList(category);
    }

    /**
     * 加载指定页的应用
     */
    public void loadAppListPage(int page, final int category) {
        // Pages always use size 20, and outcomes arrive through onAppsLoadedMore or onLoadFailed,
        // keyed by page.
        requestAppList(category, DEFAULT_PAGE_SIZE, page);
    }

    private void fetchAppList(final int category) {
        AppWallRequests.RecommendAdListRequest request = new AppWallRequests.RecommendAdListRequest(new BiFunction<JSONObject, Boolean, Void>() {
            @Override
            public Void apply(JSONObject jsonObject, Boolean aBoolean) {
                // Success needs a true flag, a non-null body, errno 0 and a "data" array. optInt
                // returns 0 when errno is absent, so a body without errno counts as success. Any
                // other case falls through to notifyListenersError.
                if (aBoolean && null != jsonObject) {
                    if (jsonObject.optInt("errno") == 0) {
                        JSONArray jsonArray = jsonObject.optJSONArray("data");
                        if (null != jsonArray) {
                            try {
                                List<AppInfo> appList = parseAppList(jsonArray);
                                notifyListenersSuccess(category, appList);
                            } catch (Exception e) {
                                e.printStackTrace();
                                Logger2.e(TAG, e.getLocalizedMessage());
                                notifyListenersError(category);
                            }
                            // Returning here skips the fallthrough error call, so each response
                            // triggers exactly one notification.
                            return null;
                        }
                    }
                } else {
                    Logger2.e(TAG, "\u8fd4\u56de\u4e3anull\uff0c\u670d\u52a1\u5668\u4e0d\u53ef\u8fbe\u6216\u8005\u5176\u4ed6\u9519\u8bef");
                }
                notifyListenersError(category);
                return null;
            }
        }, category);
        ModuleReporter.getInstance().reportAsync(request);
    }

    /**
     * 打开app详情：有落地页时加载落地页，否则跳转商店
     */
    public boolean openAppStore(Activity activity, AppInfo appInfo, PlaceHolderManagerImpl placeHolderManager) {
        // An empty package name stops the method before any click id is made or any click is
        // reported.
        if (TextUtils.isEmpty(appInfo.pkgName)) {
            Logger2.e(TAG, "\u8df3\u8f6cGP\uff0c\u5305\u540d\u4e3a\u7a7a");
            return false;
        }
        // The same click id goes into the redirect URL and into submitClick, which ties the click
        // report to the link that was opened.
        String clickId = DeviceInfo.generateToken(appInfo.pkgName);

        if (!TextUtils.isEmpty(appInfo.jumpUrl)) {
            openRedirectUrl(activity, appInfo, clickId, placeHolderManager);
        } else {
            openStoreByUrlOrPackage(appInfo, clickId);
        }
        // The click is reported for both branches, after the landing page or store has been
        // opened.
        AppWallRequests.submitClick(appInfo.offerId, clickId, appInfo.pkgName, appInfo.adSource);
        return true;
    }

    /**
     * 按extra配置在落地页地址上拼接参数，再交给AppUrlChecker加载
     */
    private boolean openRedirectUrl(final Activity activity, AppInfo appInfo, String clickId, PlaceHolderManagerImpl placeHolderManager) {
        // 根据jumpUrl的末尾进行拼接
        String url = appInfo.jumpUrl;

        AppInfo.AppInfoExtra appInfoExtra = appInfo.extra;
        if (null != appInfoExtra) {
            // extra3 names the click-id parameter. When extra3Encoded is set, that parameter's
            // existing value in jumpUrl is replaced with the encoded "click_id=<id>": with extra3
            // "sub", "...&sub=x" and clickId "abc", the result is "...&sub=click_id%3Dabc".
            // Otherwise "&sub=abc" is appended.
            if (!TextUtils.isEmpty(appInfoExtra.extra3)) {
                if (appInfoExtra.extra3Encoded) {
                    String encodeClickId = "";
                    try {
                        // Java requires every runtime to support UTF-8, so this does not throw in
                        // practice; if it did, the replacement value would stay "".
                        encodeClickId = URLEncoder.encode("click_id=" + clickId, UTF8_CHARSET);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    // replaceQueryParam leaves url unchanged when the key does not appear in it.
                    url = AppWallManager.replaceQueryParam(url, appInfoExtra.extra3, encodeClickId);
                } else {
                    // Appended with "&", so jumpUrl is expected to already carry a query string.
                    url += "&" + appInfoExtra.extra3 + "=" + clickId;// click id
                }
            }

            // extra1, extra2 and extra4 name the parameters for the ad id, the publisher package
            // and the device id. Each is appended only when its name is set, and the values are
            // not URL-encoded.
            if (!TextUtils.isEmpty(appInfoExtra.extra1)) {
                url += "&" + appInfoExtra.extra1 + "=" + AppWallPrefs.getGoogleAdId(); // google ad id
            }
            if (!TextUtils.isEmpty(appInfoExtra.extra2)) {
                url += "&" + appInfoExtra.extra2 + "=" + appInfoExtra.publisherPkgName;// 宿主名
            }
            if (!TextUtils.isEmpty(appInfoExtra.extra4)) {
                url += "&" + appInfoExtra.extra4 + "=" + DeviceInfo.getDeviceId();// 设备id
            }
        }

        Logger2.d(TAG, "redirectUrl=" + url);

        // Loading the URL is left to AppUrlChecker; this method returns true no matter what
        // happens there.
        AppUrlChecker.checkUrl(activity, appInfo.pkgName, url, placeHolderManager);
        return true;
    }

    /**
     * 根据情况通过打开商店的url或者包名跳转
     */
    private boolean openStoreByUrlOrPackage(AppInfo appInfo, String clickId) {
        // 如果跳转商店的地址包名没问题。则直接跳转GP
        if (AppMarketUtil.isPackageIdMatch(appInfo.previewUrl, appInfo.pkgName)) {
            // previewUrl is opened only when it is a Play link whose id equals pkgName; otherwise
            // the detail page is built from pkgName, so a previewUrl for a different app is never
            // opened.
            Logger2.d(TAG, "appStore Url\u5730\u5740\u6709\u6548\uff0c\u8df3\u8f6cGP\u901a\u8fc7\uff1a" + appInfo.previewUrl);
            AppMarketUtil.openPlayStoreUrl(appInfo.previewUrl);
        } else {
            // 否则直接通过包名跳转
            Logger2.d(TAG, "appStore Url\u5730\u5740\u65e0\u6548\uff0c\u901a\u8fc7\u5305\u540d\u8df3\u8f6c\uff1a" + appInfo.pkgName);
            AppMarketUtil.openAppDetail(appInfo.pkgName);
        }
        return true;
    }

    private void requestAppList(final int category, int size, final int page) {
        AppWallRequests.NormalAdListRequest request = new AppWallRequests.NormalAdListRequest(new BiFunction<JSONObject, Boolean, Void>() {
            @Override
            public Void apply(JSONObject jsonObject, Boolean aBoolean) {
                if (aBoolean && null != jsonObject) {
                    if (jsonObject.optInt("errno") == 0) {
                        JSONObject data = jsonObject.optJSONObject("data");
                        if (null != data) {
                            // Paged responses nest the array under data.list, while the
                            // recommended list reads data directly as an array.
                            JSONArray jsonArray = data.optJSONArray("list");
                            if (null != jsonArray) {
                                try {
                                    List<AppInfo> appList = parseAppList(jsonArray);
                                    // hasMore depends on the raw server count before filtering: 20
                                    // raw items that are all installed give an empty list with
                                    // hasmore true.
                                    notifyListenersResult(page, jsonArray.length() != 0, appList);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Logger2.e(TAG, e.getLocalizedMessage());
                                    notifyListenersFailed(page);
                                }
                                return null;
                            }
                        }
                    }
                } else {
                    Logger2.e(TAG, "\u8fd4\u56de\u4e3anull\uff0c\u670d\u52a1\u5668\u4e0d\u53ef\u8fbe\u6216\u8005\u5176\u4ed6\u9519\u8bef");
                }
                notifyListenersFailed(page);
                return null;
            }
        }, category, size, page);
        ModuleReporter.getInstance().reportAsync(request);
    }

    private List<AppInfo> parseAppList(JSONArray list) throws JSONException {
        List<AppInfo> listCsj = new ArrayList<AppInfo>();
        Logger2.d(TAG, "\u83b7\u53d6\u670d\u52a1\u7aef\u8fd4\u56de\u6570\u636e\uff1a" + list.toString());
        for (int i = 0; i < list.length(); i++) {
            // A non-object element throws ClassCastException rather than JSONException; the
            // callers' catch of Exception still turns that into a failure notice for the whole
            // response.
            JSONObject child = (JSONObject) list.get(i);
            AppInfo app = JsonUtils.fromJson(child.toString(), AppInfo.class);
            //如果有一个字段是空，则跳过
            if (app == null || TextUtils.isEmpty(app.iconUrl) || TextUtils.isEmpty(app.pkgName)) {
                continue;
            }
            //如果app已经安装过了，跳过
            if (VirtualCore.get().isAppInstalled(app.pkgName)) {
                continue;
            }
            listCsj.add(app);
        }
        Logger2.d(TAG, "\u83b7\u53d6app\u6570\u91cf=" + listCsj.size() + " \u670d\u52a1\u7aef\u8fd4\u56de\u6570\u91cf=" + list.length());
        return listCsj;
    }

    private void notifyListenersSuccess(final int category, final List<AppInfo> lst) {
        // Each notify method posts to the main thread, so listeners always run there, and every
        // listener receives the same list instance.
        MainHandler.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                for (AppListCallback listener : listeners) {
                    listener.onAppsLoaded(category, lst);
                }
            }
        });
    }

    private void notifyListenersError(final int category) {
        MainHandler.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                for (AppListCallback listener : listeners) {
                    // The code -1 and the text "network error" are used for every failure,
                    // including parse errors and a non-zero errno.
                    listener.onRequestFailed(category, -1, "network error");
                }
            }
        });
    }

    private void notifyListenersResult(final int page, final boolean hasmore, final List<AppInfo> lst) {
        MainHandler.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                for (AppListCallback listener : listeners) {
                    listener.onAppsLoadedMore(page, hasmore, lst);
                }
            }
        });
    }

    private void notifyListenersFailed(final int page) {
        MainHandler.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                for (AppListCallback listener : listeners) {
                    listener.onLoadFailed(page, -1, "network error");
                }
            }
        });
    }

    public void fetchGoogleAdId() {
        if (TextUtils.isEmpty(AppWallPrefs.getGoogleAdId())) {
            if (GooglePkgManager.getInstance().areGoogleAppsInstalled()) {
                // The lookup runs through runInBackground. An empty result leaves the preference
                // unset, so a later call tries again.
                MainHandler.runInBackground(new Runnable() {
                    @Override
                    public void run() {
                        String googleAdId = DeviceInfo.getVirtualUserId();
                        Logger2.d(TAG, "Google Ad Id=" + googleAdId);
                        if (!TextUtils.isEmpty(googleAdId)) {
                            AppWallPrefs.setGoogleAdId(googleAdId);
                        }
                    }
                });
            }
        }
    }

    public static String replaceQueryParam(String url, String key, String value) {
        // A null or empty url or key returns url as is.
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(key)) {
            return url;
        }
        // Every "key=..." run up to the next "&" is replaced: ("a?x=1&y=2", "x", "9") gives
        // "a?x=9&y=2". The key is read as a regular expression and the value as a replacement
        // pattern.
        return url.replaceAll("(" + key + "=[^&]*)", key + "=" + value);
    }
}
