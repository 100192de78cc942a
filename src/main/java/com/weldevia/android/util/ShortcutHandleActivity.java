/*
 * Handles a launcher shortcut that opens an app inside the virtual environment. After the base
 * class's permission check, onPermissionsGranted loads remote config and parses the intent extras
 * into a user id and a target intent. It sends the user to MainActivity instead when the app is
 * not installed in VirtualCore, or when an update popup or VIP-expiry dialog is due. Otherwise it
 * shows a launch screen, optionally with a splash ad, and funnels into launchOrUpdate, which
 * updates the host or the package first when needed and then launches on a background thread. The
 * ad callback, onResume and onStop share pendingAdLaunch, launchStarted and splashAdHelper so that
 * the launch runs at most once across pauses.
 */
package com.weldevia.android.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.airbnb.lottie.LottieAnimationView;
import com.weldevia.android.WeldeViaApplication;
import com.weldevia.android.R;
import com.weldevia.android.account.AccountManager2;
import com.weldevia.android.base.BasePermissionActivity;
import com.weldevia.android.autoupdate.AppConfig;
import com.weldevia.android.download.DownloadItem;
import com.weldevia.android.download.cache.DownloadListenerHub;
import com.weldevia.android.download.cache.DownloadManager;
import com.weldevia.android.download.cache.DownloadPaths;
import com.weldevia.android.config.remote.ServiceConfigLoader;
import com.weldevia.android.data.ads.AdConstants;
import com.weldevia.android.data.ads.AdFlagTask;
import com.weldevia.android.data.ads.AdShowPolicy;
import com.weldevia.android.data.ads.InsertAdManager;
import com.weldevia.android.data.ads.SplashAdManager;
import com.weldevia.android.data.model.AppItemModel;
import com.weldevia.android.hwpay.VipManager;
import com.weldevia.android.permission.PermissionCheckManager;
import com.weldevia.android.skin.SkinManager;
import com.weldevia.android.util.statistics.StatisticsSender;
import com.weldevia.android.vappsolution.VAppUpdateHelper;
import com.weldevia.android.vappsolution.VappHelper;
import com.weldevia.android.appinstall.InstalledAppManager;
import com.weldevia.android.update.UpdateHelper;
import com.weldevia.android.ui.activity.main.MainActivity;
import com.weldevia.framework.utils.AppContext;
import com.weldevia.framework.utils.log.Logger2;
import com.weldevia.framework.utils.MainHandler;
import com.weldevia.virtual.client.core.VirtualCore;
import com.weldevia.virtual.client.env.AbiHelper;
import com.weldevia.virtual.client.ipc.ActivityManagerProxy;
import com.weldevia.virtual.client.ipc.VirtualPackageManager;

import java.net.URISyntaxException;

public class ShortcutHandleActivity extends BasePermissionActivity implements DownloadManager.DownloadListener {

    /**
     * Virtual user id from the "_VA_|_user_id_" extra, 0 when the extra is absent.
     */
    private int userId;
    /**
     * Package of the parsed target intent; it stays null until parseIntent gets that far.
     */
    private String packageName;
    private String appName;
    private Drawable appIcon;
    /**
     * Created only in loadAd, so it stays null on the supported-package path and when the ad
     * policy skips the splash; every use is null-checked.
     */
    private SplashAdManager splashAdHelper;
    LottieAnimationView animationView;
    /**
     * Created lazily by onVappUpdate and reused on later calls.
     */
    VAppUpdateHelper.UpdateCallback updateListener;
    /**
     * Set by the splash ad's completion task when it fires while the activity is paused;
     * launchIfReady consumes it on the next resume.
     */
    private boolean pendingAdLaunch = false;
    /**
     * Set by launchOrUpdate on its first full pass so that the ad callback, onResume and the no-ad
     * path cannot start a second launch.
     */
    private boolean launchStarted = false;

    /**
     * Called from onResume. It launches when an ad finished while the activity was paused, or when
     * the splash ad was marked clicked, which onStop does whenever the activity leaves the
     * foreground; launchOrUpdate runs only once, so later resumes do nothing.
     */
    private void launchIfReady() {
        if (pendingAdLaunch && !TextUtils.isEmpty(packageName)) {
            launchOrUpdate(userId, packageName, false);
            return;
        }
        if (splashAdHelper != null && splashAdHelper.isClicked()) {
            launchOrUpdate(userId, packageName, false);
        }
    }

    /**
     * NEW_TASK lets this be called from the background runnable in launchVirtualApp when the
     * virtual launch reports failure.
     */
    private void launchMainActivity() {
        Intent mainIntent = new Intent(this, MainActivity.class);
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(mainIntent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the per-app request made through PermissionCheckManager is handled here. The
        // activity finishes after delegating, whatever was granted, so that path never reaches the
        // launch screen.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PermissionCheckManager.PERMISSION_REQUEST_CODE) {
            PermissionCheckManager.onRequestPermissionsResult(this,permissions, grantResults);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters from the download hub that startDownload32Bit joined, closes the base
        // class's plugin dialog, and frees the splash ad if one was created.
        super.onDestroy();
        DownloadListenerHub.getInstance().removeListener(this);
        if (pluginDialog != null && pluginDialog.isShowing()) {
            pluginDialog.dismiss();
            pluginDialog = null;
        }
        if (splashAdHelper != null) {
            splashAdHelper.release();
        }

    }

    /**
     * 解析Intent参数，获取目标应用信息
     */
    private void parseIntent() {
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }
        // A parse failure in either URI only prints the stack trace and leaves that intent null; a
        // null target then finishes the activity below.
        userId = intent.getIntExtra("_VA_|_user_id_", 0);
        String splash = intent.getStringExtra("_VA_|_splash_");
        String uri = intent.getStringExtra("_VA_|_uri_");

        Intent splashIntent = null;
        try {
            splashIntent = splash != null ? Intent.parseUri(splash, 0) : null;
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        Intent targetIntent = null;
        try {
            targetIntent = uri != null ? Intent.parseUri(uri, 0) : null;
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }


        if (targetIntent == null) {
            finish();
            return;
        }
        // The target intent's package drives every later lookup, launch and statistics call.
        packageName = targetIntent.getPackage();

        // Sent before the installed and dialog checks, so shortcuts that get forwarded to
        // MainActivity are counted too.
        StatisticsSender.getInstance().sendStatisticsWithEx1("shortcut", "launch_shortcut", packageName, false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            // Clearing the selector means later resolution uses the target intent's own fields;
            // setSelector exists only from API 15.
            targetIntent.setSelector(null);
        }
        // Any of the three conditions hands the target intent to MainActivity as EXTRA_INTENT,
        // tagged as coming from a shortcut, and closes this screen.
        if (!VirtualCore.get().isAppInstalled(packageName) || UpdateHelper.shouldShowPopup(UpdateHelper.getUpdateInfo(), false) || AccountManager2.shouldShowVipExpireDialog()) {
            MainActivity.startMainActivityWithIntent(new Intent().putExtra(Intent.EXTRA_INTENT, targetIntent), MainActivity.EXTRA_MAIN_FROM_SHORTCUT);
            finish();
            return;
        }
        // The interstitial for the shortcutInsert scene is initialised and preloaded before the
        // flow splits, so both branches below get it.
        InsertAdManager.getInstance().init(AppContext.getContext());
        // 预加载插屏广告
        InsertAdManager.getInstance().loadInsertAd(AppContext.getContext(), AdConstants.AdSceneIds.shortcutInsert);

        // Supported packages skip the splash ad and the permission check, and go straight to
        // install-then-launch on the launch screen.
        if (VappHelper.getInstance().isSupportedPackage(packageName)) {
            try {
                // The label comes from the host PackageManager. If that throws or yields an empty
                // label and the package is installed virtually, loadLabelFromApk reads it from the
                // virtual APK. No icon is loaded on this path.
                appName = (String) getPackageManager().getApplicationInfo(packageName, 0).loadLabel(getPackageManager());
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            if (TextUtils.isEmpty(appName) && VirtualCore.get().isAppInstalled(packageName)) {
                loadLabelFromApk(packageName);
            }
            // Calls updateAndLaunch directly rather than launchOrUpdate, so launchStarted is not
            // set and the host-update check is skipped here.
            setContentView(R.layout.activity_shortcut);
            bindViews(packageName);
            updateAndLaunch(userId, packageName);
            return;
        }

        // Fills appName and appIcon before the permission check, which receives them through the
        // AppItemModel.
        loadAppInfo();
        AppItemModel appItemModel = new AppItemModel();
        appItemModel.pkgName = packageName;
        appItemModel.appName = appName;
        // A false result means a request is pending; its answer arrives in
        // onRequestPermissionsResult, which finishes the activity.
        if (!PermissionCheckManager.checkAndRequestPermissions(appItemModel,this)) {
            return;
        }
        // 显示启动界面
        showLaunchScreen(userId, packageName);


    }

    /**
     * Reads label and icon from the host PackageManager. It falls back to the virtual APK only
     * when the label is empty, and on any exception the fields keep their previous values.
     */
    private void loadAppInfo() {
        try {
            ApplicationInfo applicationInfo = getPackageManager().getApplicationInfo(packageName, 0);

            appName = (String) applicationInfo.loadLabel(getPackageManager());
            appIcon = applicationInfo.loadIcon(getPackageManager());
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        if (TextUtils.isEmpty(appName) && VirtualCore.get().isAppInstalled(packageName)) {
            loadLabelFromApk(packageName);
        }
    }

    @Override
    protected void onPermissionsGranted() {
        // Config is loaded before parseIntent, whose update, ad and permission checks come after
        // it; initVirtualCore runs only after parsing and any launch start.
        ServiceConfigLoader.loadConfig();
        parseIntent();
        initVirtualCore();
    }

    @Override
    protected void startDownload32Bit() {
        // Task id "10001" is the same id that onTaskUpdated matches. The listener is added after
        // enqueueing and removed in onDestroy.
        String download32BitUrl = AppConfig.getDownload32BitUrl();
        DownloadItem task = DownloadListenerHub.getInstance().createTask("10001", download32BitUrl, DownloadPaths.getDownloadFilePath(download32BitUrl), 0);
        DownloadListenerHub.getInstance().enqueueTask(task);
        DownloadListenerHub.getInstance().addListener(this);
    }

    @Override
    protected void closeActivity() {
        finish();
    }

    @Override
    protected void setupDialogKeyListener() {
        // With no plugin dialog nothing is wired. Otherwise dismissing it finishes the activity
        // unless it is already finishing, for example when onDestroy or onTaskUpdated dismisses
        // it.
        if (pluginDialog == null)
            return;

        pluginDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (!isFinishing()) {
                    finish();
                }
            }
        });
    }

    /**
     * Despite the name, this checks in-app purchase support and refreshes the account's user info.
     */
    public void initVirtualCore() {
        VipManager.checkIapSupport(this);
        AccountManager2.getInstance().refreshUserInfo();
    }

    private void loadLabelFromApk(String packageName) {
        // Asks the virtual package manager for the APK path of user 0 and returns silently when
        // there is none.
        String pkgPath = VirtualPackageManager.get().getApkPath(packageName, 0, 0);
        if (TextUtils.isEmpty(pkgPath))
            return;

        PackageManager packageManager = WeldeViaApplication.getAppContext().getPackageManager();
        PackageInfo packageArchiveInfo = packageManager.getPackageArchiveInfo(pkgPath, 0);
        try {
            ApplicationInfo applicationInfo = packageArchiveInfo.applicationInfo;
            // The archive's ApplicationInfo needs both source paths set to the APK so
            // PackageManager can load its label and icon resources. A null archive info ends in
            // the catch and leaves the fields unchanged.
            applicationInfo.sourceDir = pkgPath;
            applicationInfo.publicSourceDir = pkgPath;
            appName = packageManager.getApplicationLabel(applicationInfo).toString();
            appIcon = packageManager.getApplicationIcon(applicationInfo);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * 显示启动界面（含广告）
     */
    private void showLaunchScreen(int userId, String packageName) {
        // Turns off the interstitial manager's ad for the shortcutSplash scene before the splash
        // decision is made.
        InsertAdManager.getInstance().setAdEnabled(AdConstants.AdSceneIds.shortcutSplash, false);
        setContentView(R.layout.activity_shortcut);
        bindViews(packageName);
        // With the ad allowed, the launch waits for the ad's completion task; without it, the
        // launch starts at once with the ad views left as they are.
        if (AdShowPolicy.canShowAdNoGlobalGap(AdConstants.AdSceneIds.shortcutSplash)) {
            loadAd(userId, packageName);
            splashAdHelper.loadSplash();
        } else {
            launchOrUpdate(userId, packageName, false);
        }
    }

    /**
     * 绑定视图
     */
    private void bindViews(String packageName) {
        // The icon and text are set only when loaded; otherwise the layout's defaults stay. The
        // text shows the update message when either the package or the host app needs updating.
        if (appIcon != null) {
            ((ImageView) findViewById(R.id.iv_app_icon)).setImageDrawable(appIcon);
        }
        if (!TextUtils.isEmpty(appName)) {
            if (VappHelper.getInstance().isUpdateAvailable(packageName) || VAppUpdateHelper.getInstance().needsUpdate()) {
                ((TextView) findViewById(R.id.tv_open_text)).setText(String.format(getString(R.string.update_app), appName));
            } else {
                ((TextView) findViewById(R.id.tv_open_text)).setText(String.format(getString(R.string.app_start), appName));
            }
        }
        animationView = findViewById(R.id.tv_open_anim_view);
        if (SkinManager.getInstance().isBlackTheme()) {
            // The loading animation asset follows the skin: the dark file for the black theme,
            // otherwise the light one.
            animationView.setAnimation("loading_dark.json");
        } else {
            animationView.setAnimation("loading_light.json");
        }
    }

    /**
     * 加载广告
     */
    private void loadAd(int userId, String packageName) {
        // The AdFlagTask's run is the ad manager's hand-off back to this activity. It is ignored
        // once the activity is no longer alive.
        splashAdHelper = new SplashAdManager(this, (ViewGroup) findViewById(R.id.ad_container), findViewById(R.id.splash_ad_view), findViewById(R.id.tv_remove_ad), AdConstants.AdSceneIds.shortcutSplash, false, new AdFlagTask() {
            @Override
            public void run() {
                super.run();
                if (!isActivityAlive()) {
                    return;
                }
                if (isPaused()) {
                    // 在前台恢复时再启动
                    pendingAdLaunch = true;
                } else {
                    // Passing true hides the ad container and remove-ad button before launching.
                    launchOrUpdate(userId, packageName, true);
                }
            }
        });
    }

    protected void updateAndLaunch(final int userId, final String packageName) {
        // Needs the installed launcher record to find the APK source; without it the activity logs
        // and finishes.
        final AppItemModel appItemModel = InstalledAppManager.getInstance().findLauncherApp(packageName);
        if (appItemModel == null) {
            Logger2.e("ShortcutHandleActivity", new Object[]{"updateLaunchApp info is null"});
            finish();
            return;
        }
        ((TextView) findViewById(R.id.tv_open_text)).setText(String.format(String.format(getString(R.string.update_app), appName)));
        // Reinstalls from the record's source dir. On success the launch continues after the usual
        // delay; on failure a toast names the app from the record, not appName, and the activity
        // closes.
        VappHelper.getInstance().installPackage(appItemModel.getSourceDir(), true, new VappHelper.Callback() {
            @Override
            public void onSuccess() {
                if (!isActivityAlive()) {
                    return;
                }
                StatisticsSender.getInstance().sendStatistics("main_click", "main_app_item_update", false);

                launchDelayed(userId, packageName);
            }

            @Override
            public void onFailure() {
                if (!isActivityAlive()) {
                    return;
                }
                Toast.makeText(ShortcutHandleActivity.this, String.format(getString(com.weldevia.android.R.string.app_install_failed), appItemModel.getAppName()), Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }

    /**
     * 决定更新、启动或直接进入
     */
    private void launchOrUpdate(int userId, String packageName, boolean hideAd) {
        // While the launch is blocked, or once it has started, nothing happens, including hiding
        // the ad views.
        if (DeviceUtil.isLaunchBlocked() || launchStarted) {
            // Returning while blocked leaves launchStarted false, so a later resume or ad callback
            // can still try again.
            return;
        }
        // Set before branching, so a launch that then waits on an update still blocks any repeat
        // call.
        launchStarted = true;
        Logger2.log("ShortcutHandleActivity:" + hideAd);
        if (hideAd) {
            findViewById(R.id.ad_container).setVisibility(View.GONE);
            findViewById(R.id.tv_remove_ad).setVisibility(View.GONE);
        }
        Logger2.d("VAppUpdateHelper", new Object[]{"SNeedUpdate:" + VAppUpdateHelper.getInstance().needsUpdate()});
        // Host-app update takes priority, then a package update, otherwise a plain launch. For
        // example, with no host update needed but a package update available, updateAndLaunch
        // runs.
        if (VAppUpdateHelper.getInstance().needsUpdate()) {
            onVappUpdate(userId, packageName);
        } else if (VappHelper.getInstance().isUpdateAvailable(packageName)) {
            updateAndLaunch(userId, packageName);
        } else {
            launchDelayed(userId, packageName);
        }
    }

    /**
     * Switches the text to the start message and records the package with InsertAdManager. It then
     * posts launchVirtualApp on the main handler 50 ms later.
     */
    private void launchDelayed(int userId, String packageName) {
        ((TextView) findViewById(R.id.tv_open_text)).setText(String.format(String.format(getString(R.string.app_start), appName)));
        InsertAdManager.getInstance().setCurrentAd(packageName, 2);
        MainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                launchVirtualApp(userId, packageName);
            }
        }, 50L);
    }

    public void onVappUpdate(int userId, String packageName) {
        Logger2.d("VAppUpdateHelper", new Object[]{"ShortcutHandleActivity onVappUpdate"});
        if (updateListener == null) {
            // One callback serves every call. It captures the userId and packageName of the first
            // call, since later calls reuse it.
            updateListener = new VAppUpdateHelper.UpdateCallback() {
                @Override
                public void onCancel() {
                    // When the host update is cancelled, the flow resumes with the same
                    // package-update-or-launch choice that launchOrUpdate makes.
                    if (!isActivityAlive()) {
                        return;
                    }
                    Logger2.d("VAppUpdateHelper", new Object[]{"ShortcutHandleActivity onUpdateEnd"});
                    if (VappHelper.getInstance().isUpdateAvailable(packageName)) {
                        updateAndLaunch(userId, packageName);
                    } else {
                        launchDelayed(userId, packageName);
                    }
                }

                @Override
                public void onFinish() {
                    // Finishing only changes the text; this callback starts no launch.
                    if (!isActivityAlive()) {
                        return;
                    }
                    Logger2.d("VAppUpdateHelper", new Object[]{"ShortcutHandleActivity onUpdating"});
                    ((TextView) findViewById(R.id.tv_open_text)).setText(String.format(String.format(getString(R.string.update_app), appName)));
                }

                @Override
                public int getCallbackId() {
                    // Returns the fixed id 102 to VAppUpdateHelper.
                    return 102;
                }
            };
        }
        VAppUpdateHelper.getInstance().postPerformUpdate(updateListener, false);
    }

    /**
     * 启动虚拟应用
     */
    private void launchVirtualApp(int userId, String packageName) {
        // The launch and statistics calls run off the main thread, and finish is called from that
        // runnable.
        MainHandler.runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    // Only for this package, the gms persistent process of user 0 is killed before
                    // the launch.
                    if (TextUtils.equals(packageName, "com.google.android.maps")) {
                        ActivityManagerProxy.getInstance().killProcess("com.google.android.gms", "com.google.android.gms.persistent", 0);
                    }
                    boolean launch = ActivityManagerProxy.getInstance().launchApp(userId, packageName, false);
                    // One statistics event is sent per launch: the plugin event (with success or
                    // failure) for plugin packages, otherwise a 64-bit or 32-bit event chosen by
                    // the host ABI.
                    if (VirtualCore.get().isPluginPackage(packageName)) {
                        StatisticsSender.getInstance().sendStatisticsWithEx1("32bit_plugin", "32bit_plugin", launch ? "launch_success" : "launch_failure", false);
                        StatisticsSender.getInstance().sendStatisticsWithEx1("launch_vapp", "launch_32bit_plugin", packageName, false);
                    } else {
                        if (AbiHelper.is64Bit()) {
                            StatisticsSender.getInstance().sendStatisticsWithEx1("launch_vapp", "launch_64bit", packageName, false);
                        } else {
                            StatisticsSender.getInstance().sendStatisticsWithEx1("launch_vapp", "launch_32bit", packageName, false);
                        }
                    }
                    // A reported failure opens MainActivity and returns before the enter count is
                    // bumped. A thrown error is only printed, and then the count is still
                    // incremented and the activity finishes.
                    if (!launch) {
                        launchMainActivity();
                        finish();
                        return;
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                AppConfig.incrementEnterAppCount();
                finish();
            }
        });
    }

    @Override
    public void onTaskUpdated(DownloadItem task) {
        // Reacts only to the task that startDownload32Bit created. At status 3 it installs that
        // task's file, closes the plugin dialog and finishes.
        if (TextUtils.equals(task.id, "10001")) {
            if (task.getStatus() == 3) {
                UpdateHelper.installApk(AppContext.getContext(),task.filePath);
                if (pluginDialog != null && pluginDialog.isShowing()) {
                    pluginDialog.dismiss();
                }
                finish();
            }
        }
    }

    /*
     * 适配移动端
     * */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On API 26 the orientation is left untouched. Elsewhere it follows the rotation, and
        // phones are then locked to portrait.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            LargeScreenHelper.setOrientationByRotation(this);
            if (!LargeScreenHelper.isPad((Context) this)) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
        // Tablets report the requested orientation to the interstitial manager whatever the API
        // level.
        if (LargeScreenHelper.isPad((Context) this)) {
            InsertAdManager.getInstance().onScreenOrientationChanged(getRequestedOrientation());
        }
        // The base class calls onPermissionsGranted when the check passes, which starts the whole
        // shortcut flow.
        checkAndRequestPermissions(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first, when neither flag is set yet and nothing
        // happens.
        launchIfReady();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (splashAdHelper != null) {
            // Leaving the foreground counts as a click, so the next onResume goes on to launch the
            // app if it has not started yet.
            splashAdHelper.markClicked();
        }
    }
}
