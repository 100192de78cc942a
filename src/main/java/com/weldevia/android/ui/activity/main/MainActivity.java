/*
 * Runs the home screen: a paged, drag-sortable grid of apps held by InstalledAppManager, plus the
 * side drawer, login and logout, sharing, ads and update prompts. onCreate builds
 * MainActivityViewHelper, binds views and requests permissions. onPermissionsGranted then creates
 * the grid adapter and loads the app list. Grid positions are per page, so they are converted with
 * appAdapter.getAbsolutePosition before InstalledAppManager is read or changed. Popup actions,
 * drag callbacks and InstalledAppManager all feed back into onAppsChanged, which rebinds the
 * adapter. Asynchronous callbacks check isMainReady, which turns false once onDestroy clears
 * mainPresenter.
 */
package com.weldevia.android.ui.activity.main;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.weldevia.android.WeldeViaApplication;
import com.weldevia.android.R;
import com.weldevia.android.account.AccountManager2;
import com.weldevia.android.account.AccountProvider;
import com.weldevia.android.base.AppConfig;
import com.weldevia.android.data.ads.AdConstants;
import com.weldevia.android.data.ads.BannerAdLoader;
import com.weldevia.android.data.ads.InsertAdManager;
import com.weldevia.android.data.appwall.AppWallManager;
import com.weldevia.android.data.model.AppItemModel;
import com.weldevia.android.util.AppDatabaseHelper;
import com.weldevia.android.hwpay.VipManager;
import com.weldevia.android.permission.PermissionCheckManager;
import com.weldevia.android.report.ReportManager;
import com.weldevia.android.share.ShareChannelDialog;
import com.weldevia.android.ui.TelegramHelper;
import com.weldevia.android.ui.activity.AppWallActivity;
import com.weldevia.android.ui.activity.DarkModeActivity;
import com.weldevia.android.ui.activity.GoogleAccountsActivity;
import com.weldevia.android.ui.activity.UpgradeGPActivity;
import com.weldevia.android.ui.activity.WebActivity;
import com.weldevia.android.ui.adapter.LauncherPagerAdapter;
import com.weldevia.android.ui.dialog.AnalogDeviceDialog;
import com.weldevia.android.ui.dialog.DeleteAppDialog;
import com.weldevia.android.ui.dialog.FullScreenDialog;
import com.weldevia.android.ui.dialog.LogoutConfirmDialog;
import com.weldevia.android.ui.feedback.FeedbackActivity;
import com.weldevia.android.ui.widget.DragGridView;
import com.weldevia.android.ui.widget.LauncherItemView;
import com.weldevia.android.ui.widget.ShortcutPopupWindow;
import com.weldevia.android.util.DeviceInfo;
import com.weldevia.android.util.IntervalTimer;
import com.weldevia.android.util.LargeScreenHelper;
import com.weldevia.android.util.PlayStoreLauncher;
import com.weldevia.android.util.ToastHelper;
import com.weldevia.android.util.shortcut.ShortcutPermissionDialog;
import com.weldevia.android.util.statistics.StatisticsSender;
import com.weldevia.android.vappsolution.VAppUpdateHelper;
import com.weldevia.android.vappsolution.VappHelper;
import com.weldevia.android.appinstall.InstalledAppManager;
import com.weldevia.android.update.UpdateHelper;
import com.weldevia.framework.utils.AppContext;
import com.weldevia.framework.utils.log.Logger2;
import com.weldevia.framework.utils.MainHandler;
import com.weldevia.framework.utils.NetworkUtils;
import com.weldevia.virtual.client.core.VirtualCore;
import com.huawei.hms.common.ApiException;

import java.util.List;

/**
 * Registered with InstalledAppManager in loadAppList and removed in onDestroy. Also serves as the
 * action listener for the long-press popup, whose callbacks receive absolute list positions.
 */
public class MainActivity
        extends BaseMainActivity
        implements InstalledAppManager.AppListListener, ShortcutPopupWindow.OnShortcutActionListener {

    /**
     * Created on the first showShareDialog call and reused afterwards, so its userClickedChannel
     * flag outlives one showing until hideShareDialog resets it.
     */
    private ShareChannelDialog shareDialog = null;
    /**
     * Shown by the update callback's onFinish while a virtual-app update runs. Dismissed by
     * hideUpdateWindow on cancel and in onDestroy.
     */
    FullScreenDialog updateWindow;
    private static final String TAG = "MainActivity";
    /**
     * Together with MULTI_CLICK_INTERVAL_MS: five taps on the version label, each within 800 ms of
     * the previous one, open the device-info dialog.
     */
    private static final int MULTI_CLICK_COUNT = 5;
    private static final long MULTI_CLICK_INTERVAL_MS = 800;

    /**
     * Passed 1000 ms in onClickView; a click on the add button that it reports as throttled is
     * dropped before the app wall opens.
     */
    private final IntervalTimer addClickGuard = new IntervalTimer();
    /**
     * Tap count and time of the last tap, kept across calls to onVersionTapped.
     */
    public int clickCount = 0;
    public long lastClickTime=0;
    private AnalogDeviceDialog eggshellDialog = null;
    /**
     * Reused for every delete request; onDelete replaces its icon, texts and listeners before each
     * showing.
     */
    DeleteAppDialog removeAppDialog;
    VAppUpdateHelper.UpdateCallback vAppUpdateListener;
    /**
     * Read by the shared update callback to choose between refreshUi and the permission dialog
     * when an update is cancelled.
     */
    private boolean vAppForceRefresh;
    /**
     * Set once a list has been handed to onAppsChanged from loadAppList. onPause saves the order
     * and resets recommendations only after that.
     */
    boolean appListShown;
    /**
     * While false, refreshUi clears fromShortcut on every pass. fromShortcut turns true only when
     * handleShortcutLaunch starts an app from a shortcut intent.
     */
    boolean loginFlowActive;
    boolean fromShortcut;
    /**
     * Result of mainPresenter.startDownloads(); when true, onPermissionsGranted skips
     * shortcut-intent handling, ad loading and the floating icon.
     */
    boolean startupPending;
    /**
     * Makes the grid and list setup in onPermissionsGranted run at most once, even when the method
     * is called again.
     */
    boolean initialized;

    /**
     * hasLaunchedApp, a field of the base class, works here as a dirty flag: reOrderItems sets it,
     * and onStopMove saves only if it is set.
     */
    protected DragGridView.DragMoveListener dragListener = new DragGridView.DragMoveListener() {
        @Override
        public void onStartMove(View view) {
            // 拖动开始时的逻辑
            mainPresenter.dismissPopup();
            // Cleared at the start so that a drag which never reorders anything does not trigger a
            // save in onStopMove.
            hasLaunchedApp = false;
            Logger2.debug(TAG, "DragGridMoveListener onStartMove");
        }

        @Override
        public void onLongClick(View view, int x, int y, int position) {
            if (view instanceof LauncherItemView) {
                AppItemModel model = ((LauncherItemView) view).getModel();
                // The Play Store entry and items without a model get no action popup.
                if (model == null || TextUtils.equals(model.getPackageName(), "com.android.vending")) {
                    return;
                }

                // The popup's actions read InstalledAppManager's list, so the page's position is
                // turned into the position in the whole list.
                mainPresenter.showAppPopup(model, view, x, y,
                        appAdapter.getAbsolutePosition(mainPresenter.launcherPager.getCurrentItem(), position), MainActivity.this);

                Logger2.debug(TAG, "DragGridMoveListener onLongClick");
            }
        }

        @Override
        public void onStopMove(View view) {
            // 拖动结束
            Logger2.debug(TAG, "DragGridMoveListener onStopMove");
            // 刷新并保存
            onAppsChanged(InstalledAppManager.getInstance().getLauncherApps());
            if (hasLaunchedApp) {
                InstalledAppManager.getInstance().saveToLocal();
            }
            hasLaunchedApp = false;
        }

        @Override
        public void reOrderItems(int oldPos, int newPos) {
            // 仅仅是移动，不保存
            hasLaunchedApp = true;
            Logger2.debug(TAG,
                    "DragGridMoveListener reOrderItems oldPos " + oldPos + " newPos " + newPos);
            // Both drag positions are relative to the page currently shown, so both are converted
            // with the same page index before the list entry is moved.
            int page = mainPresenter.launcherPager.getCurrentItem();
            InstalledAppManager.getInstance().moveLauncherApp(appAdapter.getAbsolutePosition(page, oldPos),
                    appAdapter.getAbsolutePosition(page, newPos));
        }

        @Override
        public void onForceStop() {
            // 强制停止
            Logger2.debug(TAG, "DragGridMoveListener onForceStop");
        }

        @Override
        public boolean canMove(int position) {
            // Returns false for every position, whatever the position is.
            return false;
        }
    };

    // 初始化GridView和Adapter
    private void initAppGrid() {

        // observeLayout() runs before the adapter is created and passed to setupGrid().
        mainPresenter.observeLayout();

        // 创建并设置Adapter
        appAdapter = new LauncherPagerAdapter(this);
        // appAdapter is assigned before this call. Until then, onAppsChanged ignores incoming
        // lists because it checks the adapter for null.
        mainPresenter.setupGrid(appAdapter, dragListener, itemClickListener);
    }

    /**
     * Requests both interstitial scenes on every call. The banner is reloaded only once a banner
     * loader already exists; the first one is created by loadBannerAd from handleShortcutIntent.
     */
    private void setupAds() {
        InsertAdManager.getInstance().loadInsertAd(AppContext.getContext(), AdConstants.AdSceneIds.mainInsert);
        InsertAdManager.getInstance().loadInsertAd(AppContext.getContext(), AdConstants.AdSceneIds.vappInsert);
        if (adContainer != null && bannerAd != null) {
            loadBannerAd();
        }
    }

    private void showLogoutDialog() {
        // The dialog and its two listeners are built once. Later calls only show it again.
        if (logoutConfirmDialog == null) {
            logoutConfirmDialog = new LogoutConfirmDialog(this);
            logoutConfirmDialog.setOnCancelClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog can still deliver clicks after the activity is destroyed, so both
                    // buttons return early in that case.
                    if (isActivityDestroyed())
                        return;
                    logoutConfirmDialog.dismiss();
                }
            });
            logoutConfirmDialog.setOnConfirmClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isActivityDestroyed())
                        return;
                    logoutConfirmDialog.dismiss();
                    // The statistics event reads the uid before logout() runs. The view helper
                    // then switches the drawer to the logged-out state.
                    StatisticsSender.getInstance().sendStatisticsWithEx1("login", "logout",
                            AccountManager2.getInstance().getUserInfo().getUid(), false);
                    AccountManager2.getInstance().logout();
                    mainPresenter.showLoggedOutState();
                }
            });
        }
        logoutConfirmDialog.show();
    }


    @Override
    public Context getContext() {
        return this;
    }


    private void loadAppList() {
        // The listener is registered before anything is read, so changes made after this point
        // also reach onAppsChanged.
        InstalledAppManager.getInstance().addListener(this);
        if (InstalledAppManager.getInstance().launcherAppsReady) {
            Logger2.debug(TAG, "show App List");
            appListShown = true;
            onAppsChanged(InstalledAppManager.getInstance().getLauncherApps());
        } else {
            // 在后台线程获取应用列表，然后回到主线程显示
            MainHandler.runInBackground(new Runnable() {
                @Override
                public void run() {
                    final java.util.List<AppItemModel> apps =
                            InstalledAppManager.getInstance().getLauncherAppsBlocking();
                    MainHandler.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            // The activity may have finished or been destroyed while the list was
                            // loading; in that case the result is dropped.
                            if (!isMainReady())
                                return;
                            Logger2.debug(TAG, "show App List");
                            appListShown = true;
                            onAppsChanged(apps);
                        }
                    });
                }
            });
        }
    }

    @Override
    protected void showShareDialog() {
        if (shareDialog == null) {
            shareDialog = new ShareChannelDialog(this);
        }
        // A second request while the dialog is already visible does nothing.
        if (shareDialog.isShowing()) {
            return;
        }
        shareDialog.show();
    }

    private void hideShareDialog() {
        if (shareDialog == null) {
            return;
        }
        if (!shareDialog.isShowing()) {
            return;
        }
        // The flag is reset before dismissing, so isShareChannelPicked reports false until the
        // user picks a channel again.
        shareDialog.userClickedChannel = false;
        shareDialog.dismiss();
    }

    /**
     * Starts the login process.
     */
    private void startLogin() {
        showLoadingDialog(""); // Show loading dialog
        StatisticsSender.getInstance().sendStatistics("login", "login_click", false);
        AccountManager2.getInstance().login(new AccountProvider.AuthCallback() {
            @Override
            public void onFailure(Exception e, Intent resolution) {
                if (isActivityDestroyed()) {
                    return;
                }
                // An ApiException that carries a resolution intent is resolved by starting that
                // intent with request code 50001. onActivityResult forwards that same code to
                // AccountManager2.
                if (e instanceof ApiException && resolution != null) {
                    startActivityForResult(resolution, 50001);
                } else {
                    // Handle other login errors
                    ToastHelper.showToastSafely(getString(R.string.login_failed));
                    // When no exception is passed, the failure event is recorded with "-1" as its
                    // detail.
                    String msg = e != null ? e.getLocalizedMessage() : "-1";
                    StatisticsSender.getInstance().sendStatisticsWithEx1("login", "login_failed",
                            msg, false);
                }
                // Reached on both failure branches, so the loading dialog opened by startLogin is
                // closed unless the activity was already destroyed.
                dismissLoadingDialog(); // Dismiss on failure
            }

            @Override
            public void onSuccess() {
                if (isActivityDestroyed()) {
                    return;
                }
                ToastHelper.showToastSafely(getString(R.string.login_suc));
                StatisticsSender.getInstance().sendStatisticsWithEx1("login",
                        "login_success_from_main", AccountManager2.getInstance().getUserInfo().getUid(), false);
                // After a successful login, the drawer header, the title-bar icons and the VIP
                // badge are all refreshed from the new user info.
                mainPresenter.showUserInfo(AccountManager2.getInstance().getUserInfo());
                refreshTitleIcons();
                mainPresenter.refreshVipIcon();
                dismissLoadingDialog(); // Dismiss on success
            }
        });
    }

    /**
     * Shares the app.
     */
    private void shareApp() {
        showShareDialog();
    }

    /**
     * Closes the navigation drawer if it is open.
     *
     * @return true if the drawer was closed, false otherwise.
     */
    private boolean closeDrawerIfOpen() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
            return true;
        }
        return false;
    }

    public static void startMainActivity(String from) {
        // The intent is started from the application context rather than an activity, which
        // Android allows only with FLAG_ACTIVITY_NEW_TASK.
        Intent intent = new Intent(WeldeViaApplication.getAppContext(), MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("main_from", from);
        WeldeViaApplication.getAppContext().startActivity(intent);
    }

    /**
     * True only while the share dialog is visible and the user has tapped a channel. onPause uses
     * this to close the dialog after the user leaves for the chosen share target.
     */
    private boolean isShareChannelPicked() {
        if (shareDialog == null) {
            return false;
        }
        if (!shareDialog.isShowing()) {
            return false;
        }
        return shareDialog.userClickedChannel;
    }

    /**
     * Runs from onResume, directly or from the update callback. VIP users get the banner area
     * hidden; then ads, any pending shortcut launch, the title icons and the VIP badge are
     * refreshed in that order.
     */
    private void refreshUi() {
        if (!isMainReady()) {
            return;
        }
        if (VipManager.getInstance().hasVipAccess()) {
            if (adContainer != null) {
                adContainer.setVisibility(View.GONE);
                findViewById(R.id.tv_remove_ad).setVisibility(View.GONE);
            }
        }
        if (!loginFlowActive) {
            fromShortcut = false;
        }
        setupAds();
        handleShortcutLaunch();
        refreshTitleIcons();
        mainPresenter.refreshVipIcon();
    }

    /**
     * Shows the main-screen interstitial. It does not just request it.
     */
    private void preloadAds() {
        InsertAdManager.getInstance().showInsertAd(AppContext.getContext(), AdConstants.AdSceneIds.mainInsert);
    }

    /**
     * Runs on every refreshUi. It acts only when the launch extra marks a shortcut start and the
     * wrapped intent's package is installed in VirtualCore.
     */
    private void handleShortcutLaunch() {
        // 检查是否从快捷方式启动
        Intent mainIntent = getIntent();
        if (mainIntent != null){
            try {
                if (TextUtils.equals(mainIntent.getStringExtra(EXTRA_MAIN_FROM), EXTRA_MAIN_FROM_SHORTCUT)) {
                    Intent intent = mainIntent.getParcelableExtra(Intent.EXTRA_INTENT);
                    if (intent != null && VirtualCore.get().isAppInstalled(intent.getPackage())) {
                        // getPackageInfo throws when the host package manager does not know the
                        // package. The catch below then skips both the launch and the removal of
                        // the marker extra.
                        PackageInfo packageInfo = WeldeViaApplication.getInstance().getPackageManager().getPackageInfo(intent.getPackage(), 0);
                        fromShortcut = true;
                        launchApp(new AppItemModel(packageInfo.packageName, true));
                    }

                    // 处理完快捷方式后，清除保存的标志
                    mainIntent.removeExtra(EXTRA_MAIN_FROM);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    public void onVersionTapped(){
        // 显示彩蛋
        Long nowTimeStamp = System.currentTimeMillis();
        // Example: taps at 0, 500, 900, 1600 and 2300 ms leave gaps of 500, 400, 700 and 700 ms,
        // so the count goes 1 to 5 and the dialog opens. A gap of 800 ms or more restarts at 1.
        if (nowTimeStamp - lastClickTime < MULTI_CLICK_INTERVAL_MS) {
            clickCount++;
        } else {
            clickCount = 1;
        }
        lastClickTime = nowTimeStamp;
        // The test is for exactly five, so a sixth quick tap makes the count 6 and does not reopen
        // the dialog until the count restarts.
        if (clickCount == MULTI_CLICK_COUNT) {
            Logger2.info("multi click");
            // Created once; the device details are written into it again before every showing.
            if(eggshellDialog == null) {
                eggshellDialog = new AnalogDeviceDialog(this);
                eggshellDialog.setCloseListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        eggshellDialog.dismiss();
                    }
                });
            }
            eggshellDialog.setBrand(Build.BRAND);
            eggshellDialog.setModel(Build.MODEL);
            eggshellDialog.setCountry(AppConfig.countryCode);
            eggshellDialog.setSource(AppConfig.regionSource);
            eggshellDialog.setMid(DeviceInfo.getUid());
            StatisticsSender.getInstance().sendStatistics("sidebar", "sidebar_painted_eggshell_show", false);
            eggshellDialog.show();
        }
    }

    @Override
    public void onUpgrade(int pos) {

        mainPresenter.dismissPopup();

        // pos is the absolute list position sent by the popup, so it indexes InstalledAppManager
        // directly.
        AppItemModel model = InstalledAppManager.getInstance().getLauncherApp(pos);
        if (model == null){
            return;
        }
        StatisticsSender.getInstance().sendStatisticsWithEx1("app_item_menu", "app_upgrade_click", model.pkgName, false);

        // When VappHelper reports the Play Store package as enabled, the upgrade goes through
        // UpgradeGPActivity. Otherwise the store's detail page for the app is opened.
        if (VappHelper.getInstance().isEnabledPackage("com.android.vending")){
            UpgradeGPActivity.launch(0,model.getPackageName());
        }else {
            PlayStoreLauncher.openMarketDetails(model.getPackageName());
        }

    }

    @Override
    public void onPermissionsGranted() {
        // While the GMS download dialog is shown, setup is put off. initialized stays false, so a
        // later call runs the full setup.
        if (showGmsDownloadDialog()) {
            return;
        }
        if (initialized) {
            return;
        }
        initAppGrid();
        loadAppList();

        showTitleBarIcon(recommendImage);
        // When downloads are still pending, shortcut handling, ad loading and the floating icon
        // are skipped here. The store update service and the initialized flag are set either way.
        startupPending = mainPresenter.startDownloads();
        if (!startupPending) {
            handleShortcutIntent();
            attachAdContainer();
        }
        AppWallManager.getInstance().startStoreUpdateService();
        initialized = true;
    }

    private void handleShortcutIntent() {
        // For shortcut starts, checkAdsAndUpdate runs but neither the banner nor the interstitial
        // is loaded. Otherwise both load only when checkAdsAndUpdate returns false.
        boolean isShortcutLaunch = TextUtils.equals(getIntent().getStringExtra(EXTRA_MAIN_FROM), EXTRA_MAIN_FROM_SHORTCUT);
        if (isShortcutLaunch) {
            checkAdsAndUpdate();
        } else {
            if (!checkAdsAndUpdate()) {
                loadBannerAd();
                preloadAds();
            }
        }
    }
    /**
     * Called from onPermissionsGranted.
     */
    public void attachAdContainer() {
        // The window's content FrameLayout is the parent that scheduleFloatingIcon receives.
        FrameLayout container = (FrameLayout) getWindow().getDecorView().findViewById(android.R.id.content);
        scheduleFloatingIcon(container);
    }

    @Override
    public void onVipConfigUpdated() {
        mainPresenter.showUserInfo(AccountManager2.getInstance().getUserInfo());
    }


    protected void loadBannerAd(){
        // adContainer must be non-null here. The loader is built inside a post on the container,
        // so it runs from the container's message queue after the current work.
        adContainer.post(new Runnable() {
            @Override
            public void run() {
                bannerAd = null;
                bannerAd = new BannerAdLoader(MainActivity.this,adContainer,findViewById(R.id.tv_remove_ad), AdConstants.AdSceneIds.mainBanner, AdConstants.AdFormat.BANNER);
                bannerAd.loadBanner();
            }
        });
    }

    public void hideUpdateWindow(){
        // Safe to call when no update window was ever created or when it is already hidden.
        if (updateWindow != null && updateWindow.isShowing()){
            Logger2.debug("VAppUpdateHelper","Main hideUpdateWindow");
            updateWindow.dismiss();
        }
    }

    @Override
    public void onCreateShortcut(int pos) {

        mainPresenter.dismissPopup();

        Logger2.debug(TAG, "DragGridMoveListener onCreateShortcut pos " + pos);
        // pos is absolute. An app installed in VirtualCore gets its shortcut updated; otherwise
        // the app is launched instead.
        AppItemModel model = InstalledAppManager.getInstance().getLauncherApp(pos);
        if (model == null){
            return;
        }
        StatisticsSender.getInstance().sendStatisticsWithEx1("app_item_menu", "create_shortcut_click",
                model.pkgName, false);
        if (VirtualCore.get().isAppInstalled(model.getPackageName())){
            updateShortcut(model);
        }else {
            launchApp(model);
        }
    }

    @Override
    protected boolean isMainReady() {
        // The readiness check used by every asynchronous callback. It turns false once onDestroy
        // clears mainPresenter, or once the activity is finishing or destroyed.
        return mainPresenter != null && !isFinishing() && !isActivityDestroyed();
    }

    public DrawerLayout getDrawerLayout(){
        return drawerLayout;
    }

    @Override
    public void onDelete(int pos) {

        mainPresenter.dismissPopup();

        if (removeAppDialog == null) {
            removeAppDialog = new DeleteAppDialog(this);
        }
        // A dialog still open for an earlier request is closed before being refilled for this one.
        if (removeAppDialog.isShowing()) {
            removeAppDialog.dismiss();
        }
        AppItemModel model = InstalledAppManager.getInstance().getLauncherApp(pos);
        // The readiness check comes after the dialog is created, so a dialog object may exist even
        // when nothing is shown.
        if (!isMainReady() || model == null) {
            return;
        }

        removeAppDialog.setIcon(model.drawable, model.iconUrl);
        removeAppDialog.setAppName(model.appName);
        removeAppDialog.setSource(model.pkgName);
        removeAppDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                StatisticsSender.getInstance().sendStatistics("app_item_menu", "remove_dialog_close", false);
            }
        });
        removeAppDialog.setListener(new DeleteAppDialog.DeleteConfirmListener() {
            @Override
            public void onConfirm() {
                // The confirm listener captures this call's pos and model, so it deletes the entry
                // that was long-pressed, by its absolute position.
                deleteApp(pos,model);
                removeAppDialog.dismiss();
            }
        });
        removeAppDialog.show();
        StatisticsSender.getInstance().sendStatisticsWithEx1("app_item_menu", "remove_dialog_show", model.pkgName, false);
        StatisticsSender.getInstance().sendStatisticsWithEx1("app_item_menu", "remove_app_click", model.pkgName, false);
    }



    /**
     * True only when VAppUpdateHelper reports an update, the GMS dialog is not showing, and the
     * loading layout is either absent or hidden. onResume calls it once for logging and once to
     * decide.
     */
    public boolean needsVAppUpdate(){
        if (!VAppUpdateHelper.getInstance().needsUpdate()) return false;

        if (gmsDialog != null && gmsDialog.isShowing()) return false;
        if (mainPresenter.loadingLayout == null
                || !mainPresenter.isLoadingVisible()){
            return true;
        }
        return false;
    }

    protected void bindViews() {
        // drawerLayout and adContainer are assigned before initViews() runs on the view helper.
        drawerLayout = findViewById(R.id.drawer_layout);
        adContainer = findViewById(R.id.ad_container);

        mainPresenter.initViews();

        // Main-specific views
        recommendImage = (ImageView) findViewById(R.id.iv_recommend);
        shortcutPermissionDialog = ShortcutPermissionDialog.create(this, 1);

        // The red dots mark a pending forced update that the user has not opened yet. The upgrade
        // item in onClickView hides them and records that they were seen.
        if (checkForcedUpdate() && !UpdateHelper.isUpdateShownRed()) {
            findViewById(R.id.menu_red_dot).setVisibility(View.VISIBLE);
            findViewById(R.id.menu_item_red_dot).setVisibility(View.VISIBLE);
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger2.info("onActivityResult(" + requestCode + "," + resultCode + "," + data);
        super.onActivityResult(requestCode, resultCode, data);
        // Only the login resolution started in startLogin is forwarded to the account manager.
        if (requestCode == 50001) {
            AccountManager2.getInstance().onActivityResult(this, requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // Back presses are handled in priority order: the back handler, then a visible loading
        // screen (which swallows the press), then the drawer, then the shortcut-permission dialog.
        // Only when none applies does the activity close.
        if (backHandler != null && backHandler.isShowing()) {
            backHandler.hide(this);
            return;
        } else if (mainPresenter != null && mainPresenter.isLoadingVisible()) {
            return; // Consume the back press
        } else if (closeDrawerIfOpen()) {
            return;
        } else if (shortcutPermissionDialog != null && shortcutPermissionDialog.dismissIfShowing()) {
            return;
        }
        super.onBackPressed();
    }

    public void onClickView(View v) {
        // Each branch looks up its view again and compares it with v. The first branch that
        // matches handles the click.
        if (v.equals(findViewById(R.id.iv_add))) {
            if (addClickGuard.isThrottled(1000L)) {
                return;
            }

            StatisticsSender.getInstance().sendStatistics("main_click", "main_add_item_click", false);
            AppWallActivity.start(this);

        } else if (v.equals(findViewById(R.id.iv_menu))) {
            drawerLayout.openDrawer(GravityCompat.START);
            StatisticsSender.getInstance().sendStatistics("sidebar", "sidebar_show", false);
        } else if (v.equals(findViewById(R.id.rl_five_star))) {
            StatisticsSender.getInstance().sendStatistics("sidebar", "sidebar_click_five_star", false);
            // Opens this app's own listing in Huawei AppGallery.
            PlayStoreLauncher.openHuaweiAppMarket(this, "com.weldevia.android");
        } else if (v.equals(findViewById(R.id.rl_dark_mode))) {
            StatisticsSender.getInstance().sendStatistics("dark_mode", "theme_click", false);
            startActivity(DarkModeActivity.getStartIntent());
        } else if (v.equals(findViewById(R.id.rl_faq))){
            startActivity(WebActivity.newIntent(WebActivity.FAQ_URL,
                    getResources().getString(R.string.activity_faq)));
            StatisticsSender.getInstance().sendStatistics("sidebar", "sidebar_click_faq", false);
        } else if (v.equals(findViewById(R.id.rl_feedback))){
            StatisticsSender.getInstance().sendStatistics("sidebar", "sidebar_click_feedback", false);
            startActivity(FeedbackActivity.newIntent());
        } else if (v.equals(findViewById(R.id.rl_share))) {
            closeDrawerIfOpen();
            StatisticsSender.getInstance().sendStatistics("sidebar", "sidebar_click_share", false);
            shareApp();
        } else if (v.equals(findViewById(R.id.rl_telegram))) {
            closeDrawerIfOpen();
            if (telegramHelper == null)
                telegramHelper = new TelegramHelper();
            telegramHelper.onTelegramClick(this, "from_sidebar");
        } else if (v.equals(findViewById(R.id.rl_ysxy))) {
            StatisticsSender.getInstance().sendStatistics("sidebar", "sidebar_web_privacy_policy_show", false);
            startActivity(WebActivity.newIntent(WebActivity.PRIVACY_URL,
                    getResources().getString(R.string.privacy_policy)));
        } else if (v.equals(findViewById(R.id.rl_fwtk))) {
            StatisticsSender.getInstance().sendStatistics("sidebar", "sidebar_web_term_of_server_show", false);
            startActivity(WebActivity.newIntent(WebActivity.TERMS_URL,
                    getResources().getString(R.string.term_of_server)));
        } else if (v.equals(findViewById(R.id.rl_upgrade))) {
            StatisticsSender.getInstance().sendStatistics("sidebar", "sidebar_click_upgrade", false);
            // When a forced update is pending, the update dialog opens with mainFrom set to the
            // menu source, and the red dots are cleared for good.
            if (checkForcedUpdate()) {
                mainFrom = "menu_click";
                showUpdateDialog(updateConfig, true);
                UpdateHelper.setUpdateShownRed(true);
                findViewById(R.id.menu_red_dot).setVisibility(View.GONE);
                findViewById(R.id.menu_item_red_dot).setVisibility(View.GONE);
            } else {
                Toast.makeText(WeldeViaApplication.getAppContext(), getString(R.string.label_no_need_update), Toast.LENGTH_SHORT).show();
            }
        } else if (v.equals(findViewById(R.id.btn_login))) {
            // Both login and logout are blocked without a network connection.
            if (!NetworkUtils.isNetworkAvailable()) {
                ToastHelper.showToastSafely(getString(R.string.network_send_error));
                return;
            }
            if (AccountManager2.getInstance().isLoggedIn())
                showLogoutDialog();
            else
                startLogin();
        } else if (v.equals(findViewById(R.id.version_id))) {
            onVersionTapped();
        } else if (v.equals(findViewById(R.id.rl_google_account))) {
            StatisticsSender.getInstance().sendStatistics("sidebar", "sidebar_click_google_accounts", false);
            GoogleAccountsActivity.start(this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Phones are locked to portrait. Tablets follow rotation, and in landscape they also get a
        // translucent status bar.
        LargeScreenHelper.setOrientationByRotation(this);
        if (!LargeScreenHelper.isPad(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        if (LargeScreenHelper.isLandscape(this)) {
            if (LargeScreenHelper.isPad(this)) {
                LargeScreenHelper.setTranslucentStatusBar(this);
            }
        }
        setContentView(R.layout.activity_main);

        syncUpdateState();

        // The view helper must exist before bindViews, which calls initViews on it. Permissions
        // are requested last; the grid is built only later, in onPermissionsGranted.
        mainPresenter = new MainActivityViewHelper(this);
        mainPresenter.setupViews(savedInstanceState);

        bindViews();

        ReportManager.getInstance().onAppOpen(getIntent());

        // 检查并请求权限
        checkAndRequestPermissions(false);
    }

    @Override
    protected void onDestroy() {

        // Removing the listener first stops InstalledAppManager from calling back into a dying
        // activity.
        InstalledAppManager.getInstance().removeListener(this);

        com.weldevia.android.autoupdate.AppConfig.setOverrideFlag(false);

        AppDatabaseHelper.closeDatabase();

        hideUpdateWindow();

        super.onDestroy();

        //destroy banner ad
        if (bannerAd != null) {
            bannerAd.destroyAd();
            bannerAd = null;
        }

        // Setting mainPresenter to null makes isMainReady false, so any callback that arrives late
        // returns early.
        if (mainPresenter != null){
            mainPresenter.release();
            mainPresenter = null;
        }

        if(shortcutPermissionDialog != null) {
            shortcutPermissionDialog.dismiss();
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        closeDrawerIfOpen();
        // setIntent makes the new extras visible to getIntent in handleShortcutLaunch and
        // handleShortcutIntent.
        setIntent(intent);
        checkAndRequestPermissions(false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mainPresenter.onPause();
        // Interstitials are turned off while paused; onResume turns them back on.
        InsertAdManager.enabled = false;
        if (!appListShown) {
            return;
        }
        // The order and recommendations are only touched once a list has been shown, so a pause
        // during the first load writes nothing.
        InstalledAppManager.getInstance().saveToLocal();
        InstalledAppManager.getInstance().resetRecommendations();
        if (isShareChannelPicked()) {
            hideShareDialog();
        }
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PermissionCheckManager.PERMISSION_REQUEST_CODE) {
            PermissionCheckManager.onRequestPermissionsResult(this, permissions, grantResults);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // The adapter exists only after onPermissionsGranted. Before that, a restart has nothing
        // to rebind.
        if (appAdapter != null){
            onAppsChanged(InstalledAppManager.getInstance().getLauncherApps());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        mainPresenter.refreshAccount();

        Logger2.debug(TAG, "onResume");
        if (DeviceInfo.isX86Cpu()) {
            Toast.makeText(this, R.string.x86_unsupport, Toast.LENGTH_LONG).show();
        }
        InsertAdManager.enabled = true;
        mainPresenter.checkPermissionBanner();

        Logger2.debug("VAppUpdateHelper", "MNeedUpdate:" + needsVAppUpdate());
        // When a virtual-app update is needed, refreshUi is put off. The update callback's
        // onCancel runs it instead, because forceRefresh is passed as true here.
        if (needsVAppUpdate()){
            listenVAppUpdate(true);
            return;
        }
        refreshUi();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public void listenVAppUpdate(final boolean forceRefresh){
        Logger2.debug("VAppUpdateHelper","MainActivity onVappUpdate");
        // The callback is built once and reads the forceRefresh value of the latest call.
        vAppForceRefresh = forceRefresh;
        if (vAppUpdateListener == null){
            // A single callback object with id 101 is handed to VAppUpdateHelper each time.
            // onFinish shows the full-screen update window, and onCancel closes it after choosing
            // the follow-up.
            vAppUpdateListener = new VAppUpdateHelper.UpdateCallback(){
                @Override
                public void onCancel() {
                    if (!isMainReady()) return;
                    Logger2.debug("VAppUpdateHelper","MainActivity onUpdateEnd");
                    // When forceRefresh is false, a cancelled update leads to the permission
                    // dialog instead of a UI refresh.
                    if (!vAppForceRefresh) {
                        mainPresenter.showPermissionDialog(MainActivity.this);
                    }else {
                        refreshUi();
                    }
                    hideUpdateWindow();
                }

                @Override
                public void onFinish() {
                    if (!isMainReady()) return;
                    Logger2.debug("VAppUpdateHelper","MainActivity onUpdating");
                    showUpdateWindow(MainActivity.this);
                }

                @Override
                public int getCallbackId() {
                    return 101;
                }
            };
        }
        VAppUpdateHelper.getInstance().postPerformUpdate(vAppUpdateListener,false);
    }

    public static void startMainActivityWithIntent(Intent intent,String from) {
        // The caller's intent is reused. setFlags replaces any flags it carried with
        // FLAG_ACTIVITY_NEW_TASK alone, which a start from the application context needs.
        intent.setClass(WeldeViaApplication.getAppContext(), MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("main_from", from);
        WeldeViaApplication.getAppContext().startActivity(intent);
    }

    @Override
    public void onAction(int choice) {
        // Android versions before M have no runtime permissions. There, choices 0 and 1 accept the
        // agreement and call onPermissionsGranted directly, while higher choices go to the base
        // class.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (choice > 1) {
                super.onAction(choice);
                return;
            }
            com.weldevia.android.autoupdate.AppConfig.markFirstOpenShowGuide();
            StatisticsSender.getInstance().sendStatistics("user_agreement", "click_start_button", false);
            mainPresenter.setRootVisibility(View.VISIBLE);
            if (agreementDialog.isShowing())
                agreementDialog.dismiss();
            onPermissionsGranted();
        } else {
            super.onAction(choice);
        }
    }

    public void showUpdateWindow(Context context){
        // A new dialog is built for each showing, unless one is already visible. The passed
        // context is its owner.
        if (updateWindow != null && updateWindow.isShowing()) {
            return;
        }
        updateWindow = new FullScreenDialog(context);
        updateWindow.show();
        Logger2.debug("VAppUpdateHelper","Main showUpdateWindow1");
        StatisticsSender.getInstance().sendStatistics("clone_app_auto_update", "loading_show", false);
    }

    @Override
    public void onLoadFinished() {
        // The grid is refreshed through onAppsChanged, which InstalledAppManager calls first.
    }

    @Override
    public void onAppsChanged(List<AppItemModel> mainAppModels) {
        // Lists that arrive before the adapter exists, or after the activity stopped being ready,
        // are ignored.
        if (isMainReady()) {
            if (appAdapter!=null){
                appAdapter.setApps(mainAppModels);
            }
        }
    }


    private void deleteApp(int position, AppItemModel mainAppModel) {
        // 处理应用删除逻辑
        Logger2.debug(TAG, "DragGridMoveListener onDelete pos " + position);

        // The toast fills the app name into the localized message through String.format.
        Toast.makeText(this, String.format(getString(R.string.app_deleted), mainAppModel.getAppName()), Toast.LENGTH_SHORT).show();

        // The shortcut is removed first, with a customizer that supplies the model's name and
        // keeps the icon unchanged. Then the entry at the absolute position is uninstalled from
        // the list.
        VirtualCore.get().removeShortcut(mainAppModel.userId, mainAppModel.getPackageName(), null,
                new VirtualCore.ShortcutCustomizer() {
                    @Override
                    public String getName(String packageName) {
                        // 返回应用名称
                        return mainAppModel.getAppName();
                    }

                    @Override
                    public Bitmap getIcon(Bitmap icon) {
                        // 返回应用图标
                        return icon;
                    }
                });

        // 从 InstalledAppManager 中删除应用
        InstalledAppManager.getInstance().uninstallApp(position);
    }

    public void onPopupDismissed() {}

}
