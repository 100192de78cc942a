/*
 * Drives installing and launching proxied apps in the virtual environment. installOrUpdate
 * validates the model, shows a message and runs an InstallTask in the background, which unzips the
 * archive and installs silently. InstallCallback then either launches the app through
 * startProxyApp or ends with finishTransfer, deleting the extracted files in both cases. Launching
 * either hands a supported package to the callback or runs it through ActivityManagerProxy on a
 * background thread. All UI reporting goes through the detachable TransferCallback.
 */
package com.weldevia.android.ui.proxyapp;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.weldevia.android.R;
import com.weldevia.android.permission.PermissionCheckManager;
import com.weldevia.android.autoupdate.AppConfig;
import com.weldevia.android.data.ads.InsertAdManager;
import com.weldevia.android.data.model.AppItemModel;
import com.weldevia.android.data.model.ProxyAppModel;
import com.weldevia.android.download.cache.DownloadPaths;
import com.weldevia.android.util.DeviceUtil;
import com.weldevia.android.util.statistics.StatisticsSender;
import com.weldevia.android.vappsolution.VappHelper;
import com.weldevia.framework.utils.AppContext;
import com.weldevia.framework.utils.FileReader;
import com.weldevia.framework.utils.log.Logger2;
import com.weldevia.framework.utils.MainHandler;
import com.weldevia.virtual.client.ipc.ActivityManagerProxy;
import com.weldevia.virtual.client.ipc.VirtualPackageManager;
import com.weldevia.virtual.client.env.AbiHelper;
import com.weldevia.virtual.client.core.VirtualCore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ProxyAppTransfer {

    public static final int MODE_LAUNCH = 1;
    public static final int MODE_INSTALL = 1;
    public static final int MODE_UPDATE = 2;
    public static final int MODE_REINSTALL = 2;

    private static final String TAG = "ProxyAppTransfer";

    private static final String ASSETS_DIR = "assets";
    private static final String APK_EXTENSION = ".apk";

    /**
     * Receives progress, messages and launch requests. detachCallback sets it to null, so every
     * use checks for null first.
     */
    private TransferCallback callback;
    /**
     * Real package names with a silent install in progress. The list is shared by all instances,
     * filled by InstallTask and emptied by InstallCallback.
     */
    public static final List<String> installingPackages = new ArrayList<>();

    public ProxyAppTransfer(TransferCallback callback) {
        this.callback = callback;
    }

    /**
     * Removes the per-package proxy path that installOrUpdate uses as the unzip target, trying it
     * both as a file and as a directory.
     */
    final void clearApkCache(ProxyAppModel model) {
        if (model == null) return;
        String apkPath = DownloadPaths.getProxyFilePath(model.getRealPackageName());
        FileReader.deleteFile(new File(apkPath));
        FileReader.deleteDirectory(new File(apkPath));
    }

    /**
     * A null model, an empty source path or an empty destination path ends the flow by hiding
     * progress. Otherwise the method shows a status message and then unpacks and installs on a
     * background thread.
     */
    public void installOrUpdate(ProxyAppModel model, int mode) {
        if (model == null) {
            finishTransfer();
            return;
        }

        String source = model.getSourceDir();
        if (TextUtils.isEmpty(source)) {
            Logger2.error(TAG, "apk path is empty!");
            finishTransfer();
            return;
        }

        String destDir = DownloadPaths.getProxyFilePath(model.getRealPackageName());
        if (TextUtils.isEmpty(destDir)) {
            finishTransfer();
            return;
        }

        String message;
        // Only MODE_UPDATE (2) selects the update text, and every other mode value gets the
        // installing text. The app name fills the string's format slot.
        if (mode == MODE_UPDATE) {
            message = String.format(AppContext.getContext().getString(R.string.update_app), model.getAppName());
        } else {
            message = String.format(AppContext.getContext().getString(R.string.installing), model.getAppName());
        }

        notifyMessage(message);

        scheduleInstall(model, source, destDir);
    }

    /**
     * Posts to the main thread and checks callback only when the post runs, so a detach in between
     * leaves progress as it is.
     */
    final void finishTransfer() {
        MainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback == null) return;
                callback.hideProgress();
            }
        });
    }

    private void scheduleInstall(final ProxyAppModel model, final String apkPath, final String destDir) {
        // The start time travels with the task so InstallCallback can log how long the unzip and
        // install took.
        final long startTime = System.currentTimeMillis();
        MainHandler.runInBackground(new InstallTask(this, apkPath, destDir, model, startTime));
    }

    /**
     * Called by InstallCallback after a successful install. It reports a status change and then
     * launches the newly installed package.
     */
    public void startProxyApp(ProxyAppModel model) {
        Logger2.info(TAG, "start " + model.getAppName());
        notifyStatus(ProxyAppTransfer.MODE_UPDATE);
        launchApp(model.getRealPackageName(), model.getAppName());
    }

    public void launchApp(final String pkg, String appName) {
        if (callback == null) return;

        // Supported packages are started by the callback's host instead of VirtualCore and skip
        // the permission and launch-block checks.
        if (VappHelper.getInstance().isSupportedPackage(pkg)) {
            callback.startApp(appName, pkg);
            notifyStatus(ProxyAppTransfer.MODE_LAUNCH);
            return;
        }

        AppItemModel model = new AppItemModel();
        model.pkgName = pkg;
        model.appName = appName;
        // When permissions are missing, the status is reported as launch and the method returns
        // without launching or calling finishTransfer.
        boolean hasPermission = PermissionCheckManager.checkAndRequestPermissions(model, callback.getActivity());
        if (!hasPermission) {
            notifyStatus(ProxyAppTransfer.MODE_LAUNCH);
            return;
        }

        if (DeviceUtil.isLaunchBlocked()) {
            finishTransfer();
            return;
        }

        notifyMessage(String.format(AppContext.getContext().getString(R.string.app_start), appName));

        final int userId = 0;
        launchInVirtualCore(userId, pkg);
    }

    private void launchInVirtualCore(final int userId, final String pkg) {
        InsertAdManager.getInstance().setCurrentAd(pkg, 3);
        final long startTime = System.currentTimeMillis();
        MainHandler.runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    // For the maps package, a persistent service of the Google services package is
                    // started before the launch.
                    if (TextUtils.equals(pkg, "com.google.android.maps")) {
                        ActivityManagerProxy.getInstance().startService("com.google.android.gms", "com.google.android.gms.persistent", 0);
                    }
                    boolean success = ActivityManagerProxy.getInstance().launchApp(userId, pkg, false);
                    long endTime = System.currentTimeMillis();
                    Logger2.info(TAG, "start " + pkg + " suc. used time:" + (endTime - startTime));

                    boolean is32bit = VirtualCore.get().isPluginPackage(pkg);
                    // 统计是否是32位插件
                    if (is32bit) {
                        StatisticsSender.getInstance().sendStatisticsWithEx1("32bit_plugin", "32bit_plugin", success ? "launch_success" : "launch_failure", false);
                        StatisticsSender.getInstance().sendStatisticsWithEx1("launch_vapp", "proxy_app_launch_32bit_plugin", pkg, false);
                    } else if (AbiHelper.is64Bit()) {
                        StatisticsSender.getInstance().sendStatisticsWithEx1("launch_vapp", "proxy_app_launch_64bit", pkg, false);
                    } else {
                        StatisticsSender.getInstance().sendStatisticsWithEx1("launch_vapp", "proxy_app_launch_32bit", pkg, false);
                    }

                    if (!success) {
                        Logger2.error(TAG, "start " + pkg + " failed");
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                AppConfig.incrementEnterAppCount();
                finishTransfer();
            }
        });
    }

    /**
     * Returns true when the package is not installed in VirtualCore, false when its info can't be
     * read, and otherwise whether the new version code is higher. For example, installed version 5
     * with new version 6 gives true, and new version 5 gives false.
     */
    public boolean isUpdateRequired(String packageName, int newVersionCode) {
        if (!VirtualCore.get().isAppInstalled(packageName)) {
            return true;
        }

        PackageInfo packageInfo = VirtualPackageManager.get().getPackageInfo(packageName, 0, 0);
        if (packageInfo == null) {
            return false;
        }

        return newVersionCode > packageInfo.versionCode;
    }

    /**
     * Once the callback is null, later notifications and any pending finishTransfer posts do
     * nothing.
     */
    public void detachCallback() {
        callback = null;
    }

    private void notifyMessage(String message) {
        if (callback == null) return;
        callback.onMessage(message);
    }

    private void notifyStatus(int status) {
        if (callback == null) return;
        callback.onStatusChanged(status);
    }

    /**
     * Implemented by the UI host; getActivity supplies the activity used for permission requests.
     */
    public interface TransferCallback {

        void startApp(String appName, String packageName);

        void onMessage(String message);

        void onStatusChanged(int status);

        void hideProgress();

        Activity getActivity();

    }
}
