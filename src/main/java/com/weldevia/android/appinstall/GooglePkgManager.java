/*
 * Manages the Play Store, GMS and GSF packages for the virtual environment. A remote list arrives
 * through ServiceListCallback, is stored in AppConfig, and is parsed by loadGoogleApps into
 * per-package models holding a download url and a version. getUpdateList compares those models
 * against virtual user 0, and downloadApps turns the result into DownloadManager tasks identified
 * by resource codes. retryDownload re-runs a stored task after a delay, at most ten times per key.
 * All of this state lives in one lazily created instance whose maps are shared by these calls.
 */
package com.weldevia.android.appinstall;

import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.weldevia.android.autoupdate.AppConfig;
import com.weldevia.android.autoupdate.DeviceSimulator;
import com.weldevia.android.config.remote.ReportModule;
import com.weldevia.android.data.appwall.AppWallManager;
import com.weldevia.android.data.model.AppItemModel;
import com.weldevia.android.download.DownloadItem;
import com.weldevia.android.download.cache.DownloadManager;
import com.weldevia.android.util.DeviceInfo;
import com.weldevia.framework.function.BiFunction;
import com.weldevia.framework.utils.MainHandler;
import com.weldevia.framework.utils.log.Logger2;
import com.weldevia.virtual.client.ipc.VirtualPackageManager;
import com.weldevia.virtual.client.core.VirtualCore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Google 套件下载管理
 */
public class GooglePkgManager {

    public static final String VENDING_PKG = "com.android.vending";
    public static final String GMS_PKG = "com.google.android.gms";
    public static final String GSF_PKG = "com.google.android.gsf";
    public static final String MAPS_PKG = "com.google.android.maps";
    public static final String GMS_PERSISTENT_PKG = "com.google.android.gms.persistent";
    /**
     * downloadApps passes this as the key argument of onSuccess for packages where isNeedClone is
     * true.
     */
    public static final String NEED_CLONE_APK_KEY = "need_clone_apk";
    private static volatile GooglePkgManager instance;
    private static final String TAG = "DownloadMgr";
    /**
     * retryDownload allows ten retries per key; the eleventh request returns false.
     */
    private static final int MAX_RETRY_COUNT = 10;

    /**
     * Maps each package to its resource code; codeToPkg is the reverse mapping for the same three
     * packages.
     */
    public final Map<String, String> pkgCodes = new HashMap<>();
    private final Map<String, AppItemModel> apkModels = new HashMap<>();
    private final Map<String, DownloadItem> downloadTasks = new HashMap<>();
    /**
     * This order sets the order of getUpdateList's result and limits which config entries
     * loadGoogleApps keeps.
     */
    public final List<String> googlePkgs = new ArrayList<>(3);
    public final HashMap<String, Integer> pkgFlags = new HashMap<>();
    public final HashMap<String, Integer> retryCounts = new HashMap<>();
    private RefreshListener listener;

    /**
     * googlePkgs and pkgCodes are filled before loadGoogleApps runs, because loadGoogleApps keeps
     * only entries whose packageName is already in googlePkgs.
     */
    private GooglePkgManager() {
        googlePkgs.add(VENDING_PKG);
        googlePkgs.add(GMS_PKG);
        googlePkgs.add(GSF_PKG);
        pkgCodes.put(GMS_PKG, "10002");
        pkgCodes.put(VENDING_PKG, "10003");
        pkgCodes.put(GSF_PKG, "10004");
        loadGoogleApps();
    }

    public static GooglePkgManager getInstance() {
        if (instance == null) {
            synchronized (GooglePkgManager.class) {
                if (instance == null) {
                    instance = new GooglePkgManager();
                }
            }
        }
        return instance;
    }

    //是否已经安装 gp、gms、gsf
    public boolean areGoogleAppsInstalled() {
        // All three packages must be installed in the virtual core; the check stops at the first
        // missing one.
        return VirtualCore.get().isAppInstalled(VENDING_PKG)
                && VirtualCore.get().isAppInstalled(GMS_PKG)
                && VirtualCore.get().isAppInstalled(GSF_PKG);
    }

    //读取 google 应用
    public void loadGoogleApps() {
        // An empty config leaves apkModels untouched. A newer config replaces the model of each
        // package it lists, and keeps models for packages it omits.
        String config = AppConfig.getGoogleFrameConfig();
        if (TextUtils.isEmpty(config)) {
            return;
        }
        try {
            JSONArray jsonRaw = new JSONArray(config);
            JSONObject jsonObj;
            String packageName;
            for (int index = 0; index < jsonRaw.length(); index++) {
                jsonObj = (JSONObject) jsonRaw.get(index);
                packageName = jsonObj.optString("packageName");
                if(googlePkgs.contains(packageName)){
                    String apkUrl = jsonObj.optString("apkUrl");
                    // optLong yields 0 when appVer is absent; the model's other text fields are
                    // set to empty strings.
                    Long appVer = jsonObj.optLong("appVer");
                    AppItemModel appModel = new AppItemModel(packageName,"",appVer,"",apkUrl);
                    apkModels.put(packageName, appModel);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Packages with no model or an empty url are skipped. A package missing from the virtual core
     * is listed; an installed one is listed only if its user-0 versionCode is below appVer, e.g.
     * 200 against 210 is listed and 210 against 210 is not.
     */
    public List<String> getUpdateList() {
        List<String> list = new ArrayList<>();
        for (int index = 0; index < googlePkgs.size(); index++) {
            String pkgName = googlePkgs.get(index);
            AppItemModel model = apkModels.get(pkgName);
            if(model == null || TextUtils.isEmpty(model.apkUrl)) {
                Logger2.warn(TAG, new Object[]{"checkGooglePkgInstallList model is null"});
                continue;
            }
            if(VirtualCore.get().isAppInstalled(pkgName)) {
                PackageInfo packageInfo = VirtualPackageManager.get().getPackageInfo(pkgName, 0, 0);
                if(packageInfo != null && packageInfo.versionCode < model.appVer) {
                    Logger2.info(TAG, "需要更新的：" + pkgName + " 本地版本号：" + packageInfo.versionCode
                            + " 服务器版本号：" + model.appVer);
                    list.add(pkgName);
                }
            }else {
                list.add(pkgName);
            }
        }
        return list;
    }

    public AppItemModel getApkModel(String pkgName) {
        return apkModels.get(pkgName);
    }

    public void downloadApps(List<String> pkgList, DownloadManager.DownloadCallback downloadCallback) {
        // An empty request still reports one onSuccess call with empty code, empty key and false.
        if(pkgList == null || pkgList.isEmpty()) {
            Logger2.warn(TAG, new Object[]{"需要下载的列表为空"});
            if (downloadCallback != null) {
                downloadCallback.onSuccess("", "", false);
            }
            return;
        }
        // Tasks from earlier calls are discarded, so retryDownload can only find tasks started by
        // the latest call.
        downloadTasks.clear();
        AppItemModel apkModel;
        String pkgName;

        for (int index = 0; index < pkgList.size(); index++) {
            pkgName = pkgList.get(index);
            apkModel = apkModels.get(pkgName);

            // A package without a model is only logged, and the callback is not told about it.
            if (apkModel == null) {
                Logger2.warn(TAG, new Object[]{"start download model is null"});
                continue;
            }
            //判断是否需要克隆
            if(isNeedClone(pkgName)){
                Logger2.info(TAG, new Object[]{"check need clone apk=" + pkgName});
                if(downloadCallback != null)
                    downloadCallback.onSuccess(pkgCodes.get(pkgName), NEED_CLONE_APK_KEY, true);
                continue;
            }
            Logger2.info(TAG, new Object[]{"start download:" + apkModel.pkgName});
            startDownload(pkgCodes.get(apkModel.pkgName),
                    apkModel.appVer,
                    apkModel.apkUrl,
                    downloadCallback);
        }
    }

    public boolean retryDownload(String pkgName) {
        // The first call stores 1. The tenth call stores 10 and schedules a retry; the eleventh
        // computes 11, returns false, and stores nothing. retryCount is a final copy so the inner
        // runnable can capture it.
        Integer count = retryCounts.get(pkgName);
        if(count == null) {
            count = 1;
        }else {
            count++;
        }
        if(count > MAX_RETRY_COUNT) return false;
        retryCounts.put(pkgName, count);
        int retryCount = count;
        //延后 2s 再下载
        MainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                MainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        DownloadItem task = downloadTasks.get(pkgName);
                        if(task == null) return;
                        Logger2.warn(TAG, new Object[]{"恢复下载任务：" + pkgName + " 恢复下载次数：" + retryCount});
                        DownloadManager.getInstance().checkApkAndDownload(task);
                    }
                });
            }
        }, 2000);
        return true;
    }

    public String codeToPkg(String resCode) {
        // This reverses pkgCodes; an unknown code yields an empty string.
        if (TextUtils.equals(resCode, "10003")) {
            return VENDING_PKG;
        }
        if (TextUtils.equals(resCode, "10002")) {
            return GMS_PKG;
        }
        if (TextUtils.equals(resCode, "10004")) {
            return GSF_PKG;
        }
        return "";
    }

    //开始下载
    public void startDownload(String resCode, long versionCode, String url, DownloadManager.DownloadCallback callback) {
        // With an empty url or code, no task is made and the callback is never called. The task is
        // stored before it starts so that retryDownload can find it.
        if(TextUtils.isEmpty(url) || TextUtils.isEmpty(resCode)) return;
        DownloadItem item = DownloadManager.getInstance().createApkTask(resCode, url, versionCode, false, callback);
        downloadTasks.put(resCode, item);
        DownloadManager.getInstance().checkApkAndDownload(item);
    }

    //是否需要克隆安装，当前始终为否
    public boolean isNeedClone(String pkgName) {
        return false;
    }

    public void setListener(RefreshListener listener) {
        this.listener = listener;
    }

    /**
     * The steps run in a fixed order: app states are refreshed, the simulation is applied, the
     * store update service is started, and the single listener set by setListener is notified.
     */
    public void refreshAll() {
        // 刷新应用列表及应用状态
        InstalledAppManager.getInstance().refreshAppStates();
        DeviceSimulator.applySimulation();
        AppWallManager.getInstance().startStoreUpdateService();
        if(listener != null) {
            listener.onChanged();
        }
    }

    public interface RefreshListener {
        void onChanged();
    }

    /**
     * Request module named googleServiceList. It sends the Android release version and ABI
     * bitness, and applies the returned package list.
     */
    public static class ServiceListCallback implements ReportModule {

        public static final String REQUEST_NAME = "googleServiceList";
        private BiFunction<JSONObject, Boolean, Void> resultCallback;

        public ServiceListCallback(BiFunction<JSONObject, Boolean, Void> callback) {
            resultCallback = callback;
        }

        @Override
        public JSONObject getModuleData() {
            JSONObject jsonObject = new JSONObject();
            try {
                // A failed put is only logged, and a partly filled object is still returned.
                jsonObject.put("android_version", DeviceInfo.getReleaseVersion());
                jsonObject.put("bit", DeviceInfo.getAbiBits());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return jsonObject;
        }

        @Override
        public boolean onResult(boolean success, JSONObject jsonObject) {
            boolean isUpdate = false;
            // Only a successful response with errno 0 and a non-empty data array updates anything:
            // the raw array is saved, then reloaded into the singleton's models. The callback
            // always receives the response and whether it updated, and the method returns true in
            // every case.
            if(success && jsonObject != null && jsonObject.optInt("errno") == 0) {
                JSONArray data = jsonObject.optJSONArray("data");
                if(data != null && data.length() > 0) {
                    Logger2.info(TAG, new Object[]{"云控google套件:" + data.toString()});
                    AppConfig.setGoogleFrameConfig(data.toString());
                    GooglePkgManager.getInstance().loadGoogleApps();
                    isUpdate = true;
                }
            }
            if(resultCallback != null) {
                resultCallback.apply(jsonObject, isUpdate);
            }
            return true;
        }

        @Override
        public String getModuleName() {
            return REQUEST_NAME;
        }
    }
}
