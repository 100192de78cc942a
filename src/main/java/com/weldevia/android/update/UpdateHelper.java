/*
 * Keeps a remotely supplied self-update config and decides what the app should do with it.
 * ConfigCallback receives the server reply and, on errno 0, posts parsing to the main thread.
 * There saveConfigObject fills the in-memory UpdateInfo and writes the raw JSON to preferences.
 * getUpdateInfo rebuilds that cache from preferences whenever the stored string changes, and it
 * always returns a copy. Checks such as isUpdateValid, shouldShowPopup, needsDownload and
 * isJumpable read that copy, while the popup time, the red-dot flag and the saved APK path persist
 * state in the same preference file. installApk hands a downloaded package to the system installer
 * and remembers its path so deleteUpdateApk can remove it later.
 */
package com.weldevia.android.update;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.weldevia.android.WeldeViaApplication;
import com.weldevia.android.config.remote.ReportModule;
import com.weldevia.android.download.cache.DownloadPaths;
import com.weldevia.android.util.PlayStoreLauncher;
import com.weldevia.android.util.pref.PrefStore;
import com.weldevia.framework.utils.log.Logger2;
import com.weldevia.framework.utils.MainHandler;
import com.weldevia.framework.utils.PackageChecker;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateHelper {

    private static final String TAG = "UpdateHelper";
    /**
     * Time in milliseconds of the last shown update popup, written by recordPopTime and read by
     * shouldShowPopup.
     */
    private static final String LAST_POP_TIME_KEY = "key_last_pop_update_time";

    public static final int TYPE_UPDATE_TIPS = 1001;
    public static final int TYPE_JUMP_NEW_APP = 1002;
    public static final int TYPE_DIRECT_DOWNLOAD_INSTALL = 1003;

    private static final String PREF_FILE = "upgrade_file.cfg";
    private static final String CONFIG_KEY = "key_self_update_config";
    /**
     * In-memory parse of the config; the shown methods write it under the UpdateHelper.class lock
     * and hand out clones of it.
     */
    public static UpdateInfo cachedInfo;
    /**
     * The stored JSON string that cachedInfo was built from; getUpdateInfo reparses whenever
     * preferences hold a different string.
     */
    private static String cachedConfigJson;
    private static final String APK_PATH_KEY = "key_self_update_apk_path";

    interface JsonKeys {
        String KEY_ENABLE = "enable";
        String KEY_FORCE_UPDATE = "force_update";
        String KEY_INTERVAL_TIME = "interval_time";
        String KEY_TYPE = "type"; //1001为更新提示，1002为跳转新应用 1003 直接下载安装
        String KEY_APPVER = "appver";
        String KEY_APPVER_SETTING = "appver_setting";
        String KEY_PACKAGE_NAME = "package_name";
        String KEY_JUMPURL = "jumpurl";
        String KEY_UPDATE_INFO = "update_info";
    }

    /**
     * Report module that requests the update config under the name getUpdateConfig with an empty
     * payload.
     */
    public static class ConfigCallback implements ReportModule {
        public static final String FUNCTION_GET_UPDATE_CONFIG = "getUpdateConfig";

        @Override
        public String getModuleName() {
            return FUNCTION_GET_UPDATE_CONFIG;
        }

        @Override
        public JSONObject getModuleData() {
            return new JSONObject();
        }

        @Override
        public boolean onResult(boolean success, final JSONObject in) {
            if (success && in != null && in.optInt("errno") == 0) {
                MainHandler.post(new Runnable() {
                    public void run() {
                        try {
                            JSONObject obj = in.optJSONObject("data");
                            if (obj != null && obj.length() > 0) {
                                saveConfigObject(obj);
                            }
                        } catch (Throwable e) {
                            Logger2.logError(TAG, e);
                        }
                    }
                });
            }
            return true;
        }
    }

    /**
     * Absent keys fall back to the opt defaults (false, 0, empty string), and update_info is kept
     * as its JSON array text. An empty object stores nothing. cachedConfigJson is not touched
     * here, so the next getUpdateInfo call sees a different stored string and rebuilds the cache
     * from the saved JSON.
     */
    private static void saveConfigObject(JSONObject obj) {
        synchronized (UpdateHelper.class) {
            UpdateInfo info = new UpdateInfo();
            if (obj != null) {
                try {
                    if (obj.length() > 0) {
                        info.enable = obj.optBoolean(JsonKeys.KEY_ENABLE);
                        info.forceUpdate = obj.optBoolean(JsonKeys.KEY_FORCE_UPDATE);
                        info.intervalTime = obj.optInt(JsonKeys.KEY_INTERVAL_TIME);
                        info.type = obj.optInt(JsonKeys.KEY_TYPE);
                        info.appVer = obj.optInt(JsonKeys.KEY_APPVER);
                        info.appverSetting = obj.optInt(JsonKeys.KEY_APPVER_SETTING);
                        info.jumpUrl = obj.optString(JsonKeys.KEY_JUMPURL);
                        info.packageName = obj.optString(JsonKeys.KEY_PACKAGE_NAME);
                        JSONArray updateArr = obj.optJSONArray(JsonKeys.KEY_UPDATE_INFO);
                        if (updateArr != null) {
                            info.updateInfo = updateArr.toString();
                        }
                        cachedInfo = info;
                        saveConfigString(obj.toString());
                        Logger2.log(TAG, obj.toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Reads the stored string on every call and reparses when nothing is cached or the string
     * differs from cachedConfigJson. With no stored JSON, or JSON that fails to parse, the result
     * is a default UpdateInfo: disabled, with zeros and null strings. A clone is returned so
     * callers cannot change the shared cache.
     */
    public static UpdateInfo getUpdateInfo() {
        synchronized (UpdateHelper.class) {
            if (cachedInfo == null || !TextUtils.equals(cachedConfigJson, loadConfigString())) {
                cachedConfigJson = loadConfigString();
                cachedInfo = new UpdateInfo();
                JSONObject obj = loadConfigObject();
                if (obj != null) {
                    if (obj.length() > 0) {
                        cachedInfo.enable = obj.optBoolean(JsonKeys.KEY_ENABLE);
                        cachedInfo.forceUpdate = obj.optBoolean(JsonKeys.KEY_FORCE_UPDATE);
                        cachedInfo.intervalTime = obj.optInt(JsonKeys.KEY_INTERVAL_TIME);
                        cachedInfo.type = obj.optInt(JsonKeys.KEY_TYPE);
                        cachedInfo.appVer = obj.optInt(JsonKeys.KEY_APPVER);
                        cachedInfo.appverSetting = obj.optInt(JsonKeys.KEY_APPVER_SETTING);
                        cachedInfo.jumpUrl = obj.optString(JsonKeys.KEY_JUMPURL);
                        cachedInfo.packageName = obj.optString(JsonKeys.KEY_PACKAGE_NAME);
                        JSONArray updateArr = obj.optJSONArray(JsonKeys.KEY_UPDATE_INFO);
                        if (updateArr != null) {
                            cachedInfo.updateInfo = updateArr.toString();
                        }
                    }
                }
                return cachedInfo.clone();
            } else {
                return cachedInfo.clone();
            }
        }
    }

    public static void recordPopTime() {
        PrefStore.putLong(LAST_POP_TIME_KEY, System.currentTimeMillis(), PREF_FILE);
    }

    /**
     * Runs the same gates as isApkDownloaded, but returns true only when the file for jumpUrl is
     * absent. For example, a chosen version of 52 passes the threshold of 51, while 51 fails it. A
     * different package that is already installed also returns false.
     */
    public static boolean needsDownload(UpdateInfo info, boolean hasApphookCloud) {
        if (info == null) {
            return false;
        }
        if (!info.enable) {
            return false;
        }
        // Which server version field is compared depends on hasApphookCloud.
        int cloudAppVer = hasApphookCloud ? info.appverSetting : info.appVer;
        if (cloudAppVer <= 51) {
            Logger2.log(TAG,
                    "运控版本小于等于本地版本号，不需要下载, 运控版本：" + (hasApphookCloud ? info.appverSetting : info.appVer));
            return false;
        }
        if (!"com.weldevia.android".equals(info.packageName)) {
            if (PackageChecker.isInstalled(
                    info.packageName)) {
                return false;
            }
        }
        if (TextUtils.isEmpty(info.jumpUrl)) {
            return false;
        }
        String filepath = DownloadPaths.getUpdateFilePath(info.jumpUrl);
        File file = new File(filepath);
        if (!file.exists()) {
            return true;
        }
        return false;
    }

    /**
     * Mirrors needsDownload, but returns true only when the file at the path derived from jumpUrl
     * already exists.
     */
    public static boolean isApkDownloaded(UpdateInfo info, boolean hasApphookCloud) {
        if (info == null) {
            return false;
        }
        if (!info.enable) {
            return false;
        }
        int cloudAppVer = hasApphookCloud ? info.appverSetting : info.appVer;
        if (cloudAppVer <= 51) {
            Logger2.log(TAG,
                    "运控版本小于等于本地版本号，不需要下载, 运控版本：" + (hasApphookCloud ? info.appverSetting : info.appVer));
            return false;
        }
        if (!"com.weldevia.android".equals(info.packageName)) {
            if (PackageChecker.isInstalled(
                    info.packageName)) {
                return false;
            }
        }
        if (TextUtils.isEmpty(info.jumpUrl)) {
            return false;
        }
        String filepath = DownloadPaths.getUpdateFilePath(info.jumpUrl);
        File file = new File(filepath);
        if (file.exists()) {
            return true;
        }
        return false;
    }

    /**
     * Returns false when the package is not installed or has no launch intent, so callers can fall
     * back to another action.
     */
    public static boolean launchApp(Context context, String packageName) {
        if (PackageChecker.isInstalled(packageName)) {
            Intent launchIntent = WeldeViaApplication.getInstance().getPackageManager().getLaunchIntentForPackage(packageName);
            if (launchIntent != null) {
                context.startActivity(launchIntent);
                return true;
            }
        }
        return false;
    }

    /**
     * Persisted red-dot flag; it reads false until setUpdateShownRed writes a value.
     */
    public static boolean isUpdateShownRed() {
        return PrefStore.getBoolean(SHOWN_RED_KEY, false, PREF_FILE);
    }

    private static final String SHOWN_RED_KEY = "key_update_shown_red";

    public static long getLastPopTime() {
        return PrefStore.getLong(LAST_POP_TIME_KEY, 0L, PREF_FILE);
    }

    public static void setUpdateShownRed(boolean shownRed) {
        PrefStore.putBoolean(SHOWN_RED_KEY, shownRed, PREF_FILE);
    }

    /**
     * Returns null for an empty stored string or for JSON that fails to parse.
     */
    private static JSONObject loadConfigObject() {
        String json = loadConfigString();
        JSONObject obj = null;
        if (TextUtils.isEmpty(json)) {
            return obj;
        }
        try {
            obj = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * Checks in order: non-null, enabled, chosen version above 51, non-empty tips and non-empty
     * package name. It logs the first reason that fails.
     */
    public static boolean isUpdateValid(UpdateInfo info, boolean hasApphookCloud) {
        if (info == null) {
            Logger2.log(TAG, "升级数据为null");
            return false;
        }
        if (!info.enable) {
            Logger2.log(TAG, "升级提示开关为关");
            return false;
        }
        int cloudAppVer = hasApphookCloud ? info.appverSetting : info.appVer;
        if (51 >= cloudAppVer) {
            Logger2.log(TAG, "当前版本大于等于云控版本，不升级, 云控版本：" + (hasApphookCloud ? info.appverSetting : info.appVer));
            return false;
        }
        // A length of 2 or less rejects the empty array text "[]" as well as a missing value.
        if (TextUtils.isEmpty(info.updateInfo) || info.updateInfo.length() <= 2) {
            Logger2.log(TAG, "升级提示为空或者字符数组为空");
            return false;
        }

        if (TextUtils.isEmpty(info.packageName)) {
            Logger2.log(TAG, "包名为空");
            return false;
        }
        return true;
    }

    /**
     * Remembers the path only when it equals the one derived from the current config's jumpUrl, so
     * deleteUpdateApk removes only that download.
     */
    public static void installApk(Context context, String filepath) {
        File file = new File(filepath);
        if (!file.exists()) {
            Logger2.log(TAG, "install package not exists " + "filepath=" + filepath);
            return;
        }
        UpdateInfo info = getUpdateInfo();
        String savedPath = UpdateHelper.resolveFilePath(info.jumpUrl);
        if (TextUtils.equals(savedPath, filepath)) {
            saveApkPath(filepath);
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // From API 24, exposing a file URI to another app throws, so the file is shared through
        // FileProvider with read permission. The authority must match a provider declared for this
        // app, or getUriForFile throws.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri uri = FileProvider.getUriForFile(context, "com.weldevia.android.fileprovider.share.img", file);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(file),
                    "application/vnd.android.package-archive");
        }
        context.startActivity(intent);
    }

    public static void saveApkPath(String apkPath) {
        PrefStore.putString(APK_PATH_KEY, apkPath, PREF_FILE);
    }

    /**
     * Acts only when pkg equals the configured packageName and installApk has saved a path.
     */
    public static void deleteUpdateApk(String pkg) {
        if (TextUtils.equals(getUpdateInfo().packageName, pkg)) {
            String apkPath = getApkPath();
            if (TextUtils.isEmpty(apkPath)) {
                return;
            }
            File apkFile = new File(apkPath);
            if (apkFile.exists()) {
                Logger2.log(TAG, "delete update apk=" + apkPath);
                apkFile.delete();
            }
        }
    }

    /**
     * Forced updates skip the interval check. Otherwise intervalTime is in minutes: with a value
     * of 30 and a popup 10 minutes ago, 600000 ms is below 1800000 ms, so the result is false.
     * With no recorded popup the last time is 0, so the interval check passes.
     */
    public static boolean shouldShowPopup(UpdateInfo info, boolean hasApphookCloud) {

        if (!isUpdateValid(info, hasApphookCloud)) {
            return false;
        }
        if (!info.forceUpdate) {
            long time = UpdateHelper.getLastPopTime();
            int interval = info.intervalTime;
            long elapsed = System.currentTimeMillis() - time;
            if (elapsed < TimeUnit.MINUTES.toMillis(interval)) {
                Logger2.log(TAG, "非强制升级，间隔时间内不弹");
                return false;
            }
        }
        return true;
    }

    /**
     * Type 1001 opens the store page of this app, and 1002 opens the store page named by jumpurl.
     * Any other type, 1003 included, does nothing.
     */
    public static void performAction(Context context, int type, String jumpurl) {
        if (type == UpdateHelper.TYPE_UPDATE_TIPS) {
            PlayStoreLauncher.openHuaweiAppMarket(context, "com.weldevia.android");
        } else if (type == UpdateHelper.TYPE_JUMP_NEW_APP) {
            if (TextUtils.isEmpty(jumpurl)) {
                Logger2.log(TAG, "跳转第三方应用包名为空");
                return;
            }
            PlayStoreLauncher.openHuaweiAppMarket(context, jumpurl);
        }
    }

    /**
     * When forceUpdate is requested, the config must also be forced. Update-tip configs never
     * jump. Otherwise the result is true only if the target package differs from this app's
     * package.
     */
    public static boolean isJumpable(UpdateInfo info, boolean forceUpdate) {
        if (forceUpdate && !info.forceUpdate) {
            return false;
        }
        if (info.type == TYPE_UPDATE_TIPS) {
            return false;
        }
        return !TextUtils.equals("com.weldevia.android", info.packageName);
    }

    public static String resolveFilePath(String url) {
        return DownloadPaths.getUpdateFilePath(url);
    }

    public static String loadConfigString() {
        return PrefStore.getString(CONFIG_KEY, "", PREF_FILE);
    }

    public static void saveConfigString(String json) {
        PrefStore.putString(CONFIG_KEY, json, PREF_FILE);
    }

    /**
     * Joins the array items with newlines, so ["a","b"] gives "a" and "b" on two lines with no
     * trailing newline. Input that is not a valid JSON array yields an empty string.
     */
    public static String formatUpdateInfo(String info) {
        JSONArray arr;
        String content = "";
        try {
            arr = new JSONArray(info);
            for (int i = 0; i < arr.length(); i++) {
                if (i == arr.length() - 1) {
                    content += arr.getString(i);
                } else {
                    content += arr.getString(i) + '\n';
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return content;
    }

    public static String getApkPath() {
        return PrefStore.getString(APK_PATH_KEY, "", PREF_FILE);
    }

    /**
     * Maps the three type codes to names; any other code gives an empty string.
     */
    public static String getActionName(int type) {
        if (type == TYPE_UPDATE_TIPS) {
            return "update_tips";
        } else if (type == TYPE_JUMP_NEW_APP) {
            return "jump_new_app";
        } else if (type == TYPE_DIRECT_DOWNLOAD_INSTALL) {
            return "direct_download_install";
        }
        return "";
    }
}
