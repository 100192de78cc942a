/*
 * Shows a loading screen for a package picked from the app list, plays a splash ad, then takes one
 * of four launch paths. onCreate reads the package and user id set by launch and asks VappHelper
 * whether the package is missing or has an update. initLoadingView then fills in the icon, label
 * and status text and starts the ad. When the ad task fires, or on the next resume if it fired
 * while paused, refreshAd runs once and does one of four things: opens the store page, clones the
 * host copy into the virtual space, reinstalls an update, or launches directly through
 * installAndLaunch. onPause, a permission result or a finished download started by
 * startDownload32Bit can each end the screen.
 */
package com.weldevia.android.ui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.airbnb.lottie.LottieAnimationView;
import com.weldevia.android.R;
import com.weldevia.android.permission.PermissionCheckManager;
import com.weldevia.android.autoupdate.AppConfig;
import com.weldevia.android.base.BaseActivity;
import com.weldevia.android.data.ads.AdConstants;
import com.weldevia.android.data.ads.AdFlagTask;
import com.weldevia.android.data.ads.InsertAdManager;
import com.weldevia.android.data.ads.SplashAdManager;
import com.weldevia.android.data.model.AppItemModel;
import com.weldevia.android.download.DownloadItem;
import com.weldevia.android.download.cache.DownloadListenerHub;
import com.weldevia.android.download.cache.DownloadManager;
import com.weldevia.android.download.cache.DownloadPaths;
import com.weldevia.android.hwpay.VipManager;
import com.weldevia.android.skin.SkinManager;
import com.weldevia.android.update.UpdateHelper;
import com.weldevia.android.util.DeviceUtil;
import com.weldevia.android.util.LargeScreenHelper;
import com.weldevia.android.util.PlayStoreLauncher;
import com.weldevia.android.util.statistics.StatisticsSender;
import com.weldevia.android.vappsolution.VappHelper;
import com.weldevia.android.appinstall.InstalledAppManager;
import com.weldevia.framework.utils.AppContext;
import com.weldevia.framework.utils.log.Logger2;
import com.weldevia.framework.utils.MainHandler;
import com.weldevia.framework.utils.PackageChecker;
import com.weldevia.virtual.client.ipc.VirtualPackageManager;
import com.weldevia.virtual.client.core.VirtualCore;
import com.weldevia.virtual.server.pm.PackageSetting;

/**
 * 点击列表中的应用后的loading界面
 */
public class VappLoadingActivity extends BaseActivity implements DownloadManager.DownloadListener
{
    static final String LOG_TAG = "VAppStart";
    /**
     * Created in initAd only after the layout is set, so it stays null when initLoadingView
     * returns early; each use checks for null.
     */
    private SplashAdManager adController;
    private String pkgName;
    private String appLabel;
    /**
     * -1 means the extra was absent, and onCreate then finishes the screen.
     */
    private int userId;
    LottieAnimationView loadingAnimView;
    /**
     * Set at the top of onCreate; onBackPressed measures its 5000 ms lockout from here.
     */
    private long startTime;

    /**
     * Set together with appLabel just before the ad starts; refreshAd's branches and the resumed
     * launch in onRequestPermissionsResult read it.
     */
    private String targetPackage;
    /**
     * Stays false for store packages because onCreate skips the update check for them.
     */
    private boolean needsUpdate = false;
    private boolean isStoreApp = false;
    private boolean launchCancelled = false;

    @Override
    public boolean isLaunchCancelled() {
        return launchCancelled;
    }

    @Override
    protected void startDownload32Bit() {
        String url = AppConfig.getDownload32BitUrl();
        DownloadListenerHub downloadListenerHub = DownloadListenerHub.getInstance();
        DownloadItem downloadItem = downloadListenerHub.createTask("10001", url, DownloadPaths.getDownloadFilePath(url),0);
        DownloadListenerHub.getInstance().enqueueTask(downloadItem);
        DownloadListenerHub.getInstance().addListener(this);
    }

    @Override
    protected void closeActivity() {
        finish();
    }

    @Override
    protected void setupDialogKeyListener() {
        if (pluginDialog != null) {
            pluginDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                    // Only the first BACK press counts: it closes both pluginDialog and this
                    // screen. Returning false leaves the key unconsumed.
                    if (keyCode == KeyEvent.KEYCODE_BACK
                            // 只监听第一次按下，不监听第二次连击
                            && event.getRepeatCount() == 0) {
                        pluginDialog.dismiss();
                        finish();
                    }
                    return false;
                }
            });
        }
    }

    /**
     * 超出时间之后finish()一下，不管AD的状态什么样
     */
    @Override
    public void onBackPressed() {
        // super is never called, so BACK does nothing for the first 5000 ms; e.g. a press 3 s
        // after onCreate is ignored and one at 6 s finishes the screen.
        long endTime = System.currentTimeMillis();
        if(endTime-startTime>5000L){
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        startTime = System.currentTimeMillis();
        // Zero transitions are set before super.onCreate so the screen opens without animation.
        overridePendingTransition(0, 0);
        super.onCreate(savedInstanceState);
        LargeScreenHelper.setOrientationByRotation(this);
        // Phones are locked to portrait; tablets keep the orientation chosen from the current
        // rotation.
        if (!LargeScreenHelper.isPad(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        } else {
            pkgName = intent.getStringExtra("_VA_|pkg_name");
            userId = intent.getIntExtra("_VA_|user_id", -1);
            if (pkgName == null || userId == -1) {
                finish();
                return;
            }
        }
        // A package VappHelper reports as missing goes down the store path; only other packages
        // are checked for an update.
        isStoreApp = VappHelper.getInstance().isPackageMissing(pkgName);
        if (!isStoreApp) {
            needsUpdate = VappHelper.getInstance().isUpdateAvailable(pkgName);
        }
        initLoadingView(pkgName);
        // Preloads the resume-scene interstitial; this screen's own splash ad starts in
        // initLoadingView.
        InsertAdManager.getInstance().loadInsertAd(AppContext.getContext(), AdConstants.AdSceneIds.resumeInsert);
    }

    @Override
    protected void onDestroy() {
        // Detaches from the download hub, raises launchCancelled for isLaunchCancelled and frees
        // the splash ad before the base teardown.
        DownloadListenerHub.getInstance().removeListener(this);
        launchCancelled = true;
        if(adController!=null){
            adController.release();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        //执行第三方应用的时候finish自己.
        if (TextUtils.equals(pkgName,InsertAdManager.getInstance().getCurrentAdPosition())
               || TextUtils.equals(pkgName,"com.android.vending")) {
            // installAndLaunch records the package as the current ad position right before
            // launching it, so the pause caused by the launched app ends this screen.
            finish();
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull  int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Picks up the launch that installAndLaunch stopped for the permission request. Any denial
        // finishes the screen; a blocked launch just returns.
        if(requestCode== PermissionCheckManager.PERMISSION_REQUEST_CODE){
            PermissionCheckManager.onRequestPermissionsResult(this, permissions, grantResults);
            if(anyPermissionDenied(grantResults)){
                finish();
                return;
            }
            if(DeviceUtil.isLaunchBlocked())return;
            MainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Uses targetPackage because the package passed to installAndLaunch is not
                    // stored. Setting the current ad first lets onPause finish this screen.
                    InsertAdManager.getInstance().setCurrentAd(targetPackage,1);
                    VappHelper.getInstance().launchPackage(targetPackage, new VappHelper.Callback() {
                        @Override
                        public void onSuccess() {
                            Logger2.log("launchApp onSuccess");
                        }

                        @Override
                        public void onFailure() {
                            Logger2.log("launchApp onFailed");
                        }
                    });
                }
            }, 0);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes the launch flow deferred while paused: adSkipped is set when the ad task
        // finished during a pause, and onStop marks the ad clicked, so any return from the
        // background continues the launch; refreshAd starts it only once.
        if (adSkipped || (adController != null && adController.isClicked())) {
            refreshAd(false);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Null when initLoadingView returned before initAd.
        if (adController != null) {
            adController.markClicked();
        }
    }

    private void showInstallingText(String appName) {
        setLoadingText(String.format(getString(R.string.app_installing), appName));
    }

    //默认渲染的效果
    private void initLoadingView(String pkgName) {
        //去除不必要的显示
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        // Dims the content behind this window by 0.4.
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.dimAmount = 0.4f;
        getWindow().setAttributes(layoutParams);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        //非空判断
        if (TextUtils.isEmpty(pkgName)) {
            // pkgName is already non-null here, so only an empty string returns, with no layout,
            // text or ad.
            return;
        }

        Drawable appIcon;
        String appName;

        PackageManager packageManager = VirtualCore.get().getHostPackageManager();
        String realPkgname = pkgName;
        // For store packages the icon and label come from the Play Store package, while
        // targetPackage keeps the requested one.
        if (isStoreApp) {
            realPkgname = "com.android.vending";
        }
        // If the store package is needed but isPlayStoreMissing is true, this app's launcher icon
        // and the fixed name Gstore are shown instead.
        if ((TextUtils.equals(pkgName, "com.android.vending") || isStoreApp) && isPlayStoreMissing()) {
            appIcon = getResources().getDrawable(R.mipmap.ic_launcher);
            appName = "Gstore";
        } else {
            try {
                PackageSetting packageSetting = VirtualCore.get().getPackageSetting(realPkgname);
                // With a setting whose appMode is 0, package info comes from the virtual package
                // manager for user 0; otherwise from the host. Either way the label and icon load
                // through the host manager.
                if (packageSetting != null && 0 == packageSetting.appMode) {
                    PackageInfo pkgInfo = VirtualPackageManager.get().getPackageInfo(realPkgname, 0, 0);
                    appName = pkgInfo.applicationInfo.loadLabel(packageManager).toString();
                    appIcon = VirtualPackageManager.get().getPackageInfo(realPkgname, 0, 0).applicationInfo.loadIcon(packageManager);
                } else {
                    PackageInfo pkgInfo = packageManager.getPackageInfo(realPkgname, 0);
                    appName = pkgInfo.applicationInfo.loadLabel(packageManager).toString();
                    appIcon = packageManager.getPackageInfo(realPkgname, 0).applicationInfo.loadIcon(packageManager);
                }
            } catch (Exception e) {
                // Any failure looking up the package ends the screen.
                Logger2.log(LOG_TAG, e.getMessage());
                e.printStackTrace();
                finish();
                return;
            }
        }

        // Both a non-empty label and an icon are needed to build the screen.
        if (TextUtils.isEmpty(appName) || appIcon == null) {
            Logger2.log(LOG_TAG, "启动元素为空");
            finish();
            return;
        }

        setContentView(R.layout.activity_vapp_loading);
        ImageView v = findViewById(R.id.iv_loading);
        v.setImageDrawable(appIcon);
        loadingAnimView = findViewById(R.id.tv_open_anim_view);

        if (SkinManager.getInstance().isBlackTheme()) {
            loadingAnimView.setAnimation("loading_dark.json");
        } else {
            loadingAnimView.setAnimation("loading_light.json");
        }
        appLabel = appName;
        // Both fields must be set before initAd, because refreshAd reads them when the ad task
        // fires.
        targetPackage = pkgName;
        showLoadingState();

        initAd();
        adController.loadSplash();
    }

    private void showStartingText(String appName) {
        setLoadingText(String.format(getString(R.string.app_start), appName));
    }

    protected void cloneApp(String packageName) {
        // The host's launcher entry supplies the APK source directory that is installed into the
        // virtual space.
        AppItemModel appItemModel = InstalledAppManager.getInstance().findLauncherApp(packageName);
        if (appItemModel == null) {
            Logger2.log(LOG_TAG, "cloneApp info is null");
            finish();
            return;
        }
        VappHelper.getInstance().installPackage(appItemModel.getSourceDir(), false, new VappHelper.Callback() {
            @Override
            public void onSuccess() {
                // The list is updated before the alive check, so it stays correct even if the
                // screen closed during the install.
                appItemModel.installed = true;
                InstalledAppManager.getInstance().installApp(appItemModel);
                InstalledAppManager.getInstance().sortAndNotify();
                if(!isActivityAlive()){
                    return;
                }

                PackageInfo packageInfo = VirtualPackageManager.get().getPackageInfo(appItemModel.getPackageName(), 0, 0);
                // The version code falls back to 0 when no virtual package info is found; it is
                // sent with the package name.
                int versionCode = 0;
                if (packageInfo != null) {
                    versionCode = packageInfo.versionCode;
                }

                StatisticsSender.getInstance().sendStatisticsWithExpands("install_vapp_new","clone_apk",new String[]{appItemModel.getPackageName(),String.valueOf(versionCode)},false);
                installAndLaunch(appItemModel.pkgName, appItemModel.appName, 0);
            }

            @Override
            public void onFailure() {
                if(!isActivityAlive()){
                    return;
                }
                Toast.makeText(VappLoadingActivity.this, String.format(getString(R.string.app_install_failed), appItemModel.getAppName()), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void installAndLaunch(String packageName, String appName, long delay) {
        // 检查支持的包
        if (VappHelper.getInstance().isSupportedPackage(packageName)) {
            // Packages VappHelper marks as supported go through showLaunchDialog instead of a
            // direct launch.
            showLaunchDialog(appName, packageName);
            return;
        }

        // A model with only name and label is enough for the permission check.
        AppItemModel appItemModel = new AppItemModel();
        appItemModel.pkgName = packageName;
        appItemModel.appName = appName;
        //权限检查与申请
        if (!PermissionCheckManager.checkAndRequestPermissions(appItemModel, this)) {
            // On false the launch stops here; onRequestPermissionsResult resumes it for
            // PermissionCheckManager's request code.
            return;
        }
        if(DeviceUtil.isLaunchBlocked())return;
        // Posted to the main handler after delay ms; every shown caller passes 0.
        MainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                InsertAdManager.getInstance().setCurrentAd(packageName,1);
                VappHelper.getInstance().launchPackage(packageName, new VappHelper.Callback() {
                    @Override
                    public void onSuccess() {}
                    @Override
                    public void onFailure() {}
                });
            }
        }, delay);
    }

    protected void updateLaunchApp(String packageName) {
        AppItemModel appItemModel = InstalledAppManager.getInstance().findLauncherApp(packageName);
        if (appItemModel == null) {
            Logger2.log(LOG_TAG, "updateLaunchApp info is null");
            finish();
            return;
        }
        VappHelper.getInstance().installPackage(appItemModel.getSourceDir(), true, new VappHelper.Callback() {
            @Override
            public void onSuccess() {
                if(!isActivityAlive()){
                    return;
                }
                StatisticsSender.getInstance().sendStatistics("main_click", "main_app_item_update", false);
                // The launcher entry is registered again after the reinstall, and its app name is
                // used for the launch.
                InstalledAppManager.getInstance().installApp(appItemModel);
                installAndLaunch(packageName, appItemModel.appName, 0);
            }

            @Override
            public void onFailure() {
                if (!isActivityAlive()) {
                    return;
                }
                Toast.makeText(VappLoadingActivity.this, String.format(getString(R.string.app_install_failed), appItemModel.getAppName()), Toast.LENGTH_SHORT).show();
                // An update failure also closes the screen, while cloneApp's failure only shows
                // the toast.
                finish();
            }
        });
    }

    //启动实体类
    public static void launch(int userId, String pkgName) {
        // The virtual core's context need not be an Activity, so FLAG_ACTIVITY_NEW_TASK is added.
        // The extra keys match the ones onCreate reads.
        Context context = VirtualCore.get().getContext();
        Intent intent = new Intent(context, VappLoadingActivity.class);
        intent.putExtra("_VA_|user_id", userId);
        intent.putExtra("_VA_|pkg_name", pkgName);

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        context.startActivity(intent);
    }

    @Override
    public void onTaskUpdated(DownloadItem task) {
        // Only the task queued by startDownload32Bit is handled, and only status 3 acts on it: the
        // APK at filePath goes to UpdateHelper, the dialog closes and the screen finishes.
        if (TextUtils.equals(task.id, "10001")) {
            switch (task.getStatus()) {
                case 3:
                    UpdateHelper.installApk(AppContext.getContext(), task.filePath);
                    if (pluginDialog != null && pluginDialog.isShowing()) {
                        pluginDialog.dismiss();
                    }
                    finish();
                    break;
            }
        }
    }

    public static boolean anyPermissionDenied(int[] grantResults) {
        // An empty array returns false, so the launch goes on; e.g. {GRANTED, DENIED} returns
        // true.
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return true;
            }
        }
        return false;
    }

    private boolean isPlayStoreMissing() {
        // With Google Play disabled in AppConfig the store never counts as missing, so the Gstore
        // fallback is not used.
        if (AppConfig.isGooglePlayDisabled()) {
            return false;
        }
        AppItemModel playStoreApp = InstalledAppManager.getInstance().findLauncherApp("com.android.vending");
        return playStoreApp == null;
    }

    private void showLoadingState() {
        // Uses the same branch order as refreshAd, so the text shown before the ad matches the
        // action taken after it.
        if (isStoreApp) {
            showLoadingText(appLabel);
        } else if (!VirtualCore.get().isAppInstalled(targetPackage)
                && PackageChecker.isInstalled(targetPackage)) {
            showInstallingText(appLabel);
        } else if (needsUpdate) {
            showUpdatingText(appLabel);
        } else {
            showStartingText(appLabel);
        }
    }

    private void showUpdatingText(String appName) {
        // Rechecks for an update at display time and keeps the current text if none is available.
        if (!VappHelper.getInstance().isUpdateAvailable(pkgName)) {
            return;
        }
        setLoadingText(String.format(getString(R.string.update_app), appName));
    }

    private void showLoadingText(String appName) {
        // Strips "..." from the loading string and appends a space and the name; e.g. a string
        // "Loading..." with label Maps gives "Loading Maps".
        String loadingText = String.format(getString(R.string.loading).replace("...", "") + " %s", appName);
        setLoadingText(loadingText);
    }

    private void setLoadingText(String text) {
        // Needs the activity_vapp_loading layout; each shown caller runs after setContentView in
        // initLoadingView.
        TextView textView = findViewById(R.id.tv_open_text);
        textView.setText(text);
    }

    private void initAd() {
        // The task given here is the only place that sets adSkipped, and the first caller of
        // refreshAd.
        adController = new SplashAdManager(this, findViewById(R.id.ad_container),findViewById(R.id.splash_ad_view), findViewById(R.id.tv_remove_ad), AdConstants.AdSceneIds.vappSplash, new AdFlagTask(){
            @Override
            public void run() {
                super.run();
                if (!isActivityAlive()) {
                    return;
                }
                // While paused the flow is deferred: adSkipped makes onResume call
                // refreshAd(false).
                if(isPaused()){
                    adSkipped = true;
                    return;
                }
                refreshAd(true);
            }
        });
    }

    /**
     * Set only when the ad task fires while the activity is paused.
     */
    private boolean adSkipped = false;
    /**
     * Guards refreshAd so the launch flow starts at most once.
     */
    private boolean launchFlowStarted = false;

    private void refreshAd(boolean isInit) {
        // The launch flow runs once, however many resumes and ad ends reach here.
        if (launchFlowStarted) {
            return;
        }
        launchFlowStarted = true;
        // The ad views are hidden for VIP users or when the ad task started the flow. A start from
        // onResume keeps them visible for others.
        if (VipManager.getInstance().hasVipAccess() || isInit) {
            findViewById(R.id.ad_container).setVisibility(View.GONE);
            findViewById(R.id.tv_remove_ad).setVisibility(View.GONE);
        }
        if (isStoreApp) {
            showLoadingText(appLabel);
            // The store page opens after 50 ms and the screen finishes 2500 ms after scheduling,
            // so it does not wait on the store.
            MainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    PlayStoreLauncher.openMarketDetails(targetPackage);
                }
            }, 50);
            scheduleFinish();
        } else if (!VirtualCore.get().isAppInstalled(targetPackage)
                && PackageChecker.isInstalled(targetPackage)) {
            // Installed on the host but not in the virtual space: clone it first, then launch.
            showInstallingText(appLabel);
            cloneApp(targetPackage);
        } else if (needsUpdate) {
            showUpdatingText(appLabel);
            // Reinstall the update, then launch.
            updateLaunchApp(targetPackage);
        } else {
            showStartingText(appLabel);
            // Already installed and current: launch right away.
            installAndLaunch(targetPackage, appLabel, 0);
        }
    }

    private void scheduleFinish() {
        // new Handler() binds to the looper of the thread calling scheduleFinish.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finishQuietly();
            }
        }, 2500);
    }

    private void finishQuietly() {
        finish();
        // Called after finish so the screen closes with no exit animation.
        overridePendingTransition(0, 0);
    }
}
