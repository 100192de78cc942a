/*
 * Main-screen base activity that gates app-tile launches, shows the subscribe, update, VIP-expiry
 * and framework-download dialogs, and places recommendation icons. A tile click goes through
 * itemClickListener, which either opens the subscribe dialog or calls launchApp and then startApp;
 * startApp checks for a redirect and for permissions before starting the app. The launching flag
 * blocks further clicks until that chain clears it. Prices fetched in onResume fill productInfos,
 * which showSubscribeDialog reads. Update and 32-bit downloads are enqueued under fixed task ids
 * with this activity as listener, so onTaskUpdated drives the update dialog and installs finished
 * files.
 */
package com.weldevia.android.ui.activity.main;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.weldevia.android.WeldeViaApplication;
import com.weldevia.android.R;
import com.weldevia.android.account.AccountManager2;
import com.weldevia.android.account.AccountPrefs;
import com.weldevia.android.base.AppInstallState;
import com.weldevia.android.base.BasePermissionActivity;
import com.weldevia.android.util.LayoutDirectionUtils;
import com.weldevia.android.autoupdate.AppConfig;
import com.weldevia.android.download.DownloadItem;
import com.weldevia.android.download.cache.DownloadListenerHub;
import com.weldevia.android.download.cache.DownloadManager;
import com.weldevia.android.download.cache.DownloadPaths;
import com.weldevia.android.recommend.RecommendHelper;
import com.weldevia.android.recommend.RecommendItem;
import com.weldevia.android.config.remote.ServiceConfigLoader;
import com.weldevia.android.data.ads.AdConstants;
import com.weldevia.android.data.ads.AdShowPolicy;
import com.weldevia.android.data.ads.BannerAdLoader;
import com.weldevia.android.data.ads.InsertAdManager;
import com.weldevia.android.data.model.AppItemModel;
import com.weldevia.android.data.network.data.VipProductResponse;
import com.weldevia.android.hwpay.PayApi;
import com.weldevia.android.hwpay.VipHelper;
import com.weldevia.android.hwpay.VipManager;
import com.weldevia.android.permission.PermissionCheckManager;
import com.weldevia.android.share.ShareManager;
import com.weldevia.android.ui.InstallGuide;
import com.weldevia.android.ui.TelegramHelper;
import com.weldevia.android.ui.activity.UpgradeGPActivity;
import com.weldevia.android.ui.activity.VappLoadingActivity;
import com.weldevia.android.ui.activity.VipPurchaseActivity;
import com.weldevia.android.ui.adapter.LauncherPagerAdapter;
import com.weldevia.android.ui.dialog.DownGmsTipsDialog;
import com.weldevia.android.ui.dialog.GpShowDialog;
import com.weldevia.android.ui.dialog.LoadingDialog;
import com.weldevia.android.ui.dialog.LogoutConfirmDialog;
import com.weldevia.android.ui.dialog.UpdateDialog;
import com.weldevia.android.ui.dialog.VipExpireDialog;
import com.weldevia.android.ui.widget.FloatingView;
import com.weldevia.android.util.DeviceUtil;
import com.weldevia.android.util.IntervalTimer;
import com.weldevia.android.util.LargeScreenHelper;
import com.weldevia.android.util.ToastHelper;
import com.weldevia.android.util.shortcut.ShortcutPermissionDialog;
import com.weldevia.android.util.statistics.StatisticsSender;
import com.weldevia.android.vappsolution.VappHelper;
import com.weldevia.android.appinstall.GooglePkgManager;
import com.weldevia.android.update.UpdateHelper;
import com.weldevia.android.update.UpdateInfo;
import com.weldevia.framework.utils.AppContext;
import com.weldevia.framework.utils.DensityUtil;
import com.weldevia.framework.utils.MainHandler;
import com.weldevia.framework.utils.NetworkUtils;
import com.weldevia.framework.utils.PackageChecker;
import com.weldevia.framework.utils.log.Logger2;
import com.huawei.hms.iap.entity.ProductInfo;
import com.huawei.hms.iap.entity.PurchaseResultInfo;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Subclasses supply isMainReady and showShareDialog. onCreate registers with AccountManager2, and
 * onDestroy removes both that registration and the download-hub listener.
 */
public abstract class BaseMainActivity extends BasePermissionActivity implements DownloadManager.DownloadListener, AccountManager2.VipConfigListener {

    protected static final int REQUEST_CODE = 1;

    public static final String EXTRA_MAIN_FROM = "main_from";

    public static final String EXTRA_MAIN_FROM_SHORTCUT = "main_from_shortcut";

    public static final String EXTRA_MAIN_FROM_LAUNCHER = "main_from_launcher";

    /**
     * itemClickListener drops any click while isThrottled() reports true.
     */
    protected IntervalTimer clickGuard = new IntervalTimer();

    public DrawerLayout drawerLayout;

    protected ImageView recommendImage;

    protected BannerAdLoader bannerAd;

    protected LogoutConfirmDialog logoutConfirmDialog;

    protected ShortcutPermissionDialog shortcutPermissionDialog;

    /**
     * Subscribe dialog, built once by showSubscribeDialog with the first title it receives. Later
     * calls reuse this instance and do not pass it the new title.
     */
    protected GpShowDialog loadingDialog;

    /**
     * Set by showSubscribeDialog from the default product. It keeps its previous value when no
     * product entity is available, and the subscribe button reads it at click time.
     */
    String productId = null;

    /**
     * Label of the product matching productId. It stays from an earlier call when no name matches.
     */
    String priceText = null;

    /**
     * Product details keyed by product id, merged in from each onResume query. Entries are
     * overwritten per id and never removed here.
     */
    final Map<String, ProductInfo> productInfos = new HashMap<>();

    /**
     * Non-cancelable progress dialog shown while a purchase runs. showLoadingDialog and
     * dismissLoadingDialog share it.
     */
    protected LoadingDialog progressDialog;

    protected LauncherPagerAdapter appAdapter;

    protected MainActivityViewHelper mainPresenter;

    protected boolean hasLaunchedApp = false;

    /**
     * Set true when a tile click is accepted. Every path through showSubscribeDialog, launchApp
     * and startApp sets it false again, so clicks arriving in between are ignored.
     */
    protected boolean launching = false;

    protected boolean upgradeChecked = false;

    protected boolean dialogPending = false;

    protected boolean vipChecked = false;

    protected VipExpireDialog cdkPopDialog;

    protected DownGmsTipsDialog gmsDialog;

    protected boolean gmsDialogShown = false;

    /**
     * Loaded lazily by initUpdateConfig and shared by checkUpgradeDialog and checkForcedUpdate.
     * Nothing in this class reloads it once it is set.
     */
    protected UpdateInfo updateConfig;

    /**
     * Created once by showUpdateDialog. onTaskUpdated also updates its progress, state and
     * visibility for task "10099".
     */
    protected UpdateDialog updateDialog;

    /** The apk flag of the latest showUpdateDialog call, read by the dialog's listeners. */
    protected boolean updateApk;

    protected InstallGuide backHandler;

    /**
     * Last whole-number percent pushed to updateDialog. A progress event with the same value is
     * not forwarded again.
     */
    protected int lastDownloadProgress;

    protected TelegramHelper telegramHelper;

    /**
     * Cached "pos_title_bar" item, loaded on first use by showTitleBarIcon.
     */
    protected RecommendItem titleBarPosition;

    /**
     * Cached "pos_main_floating" item, loaded on first use by scheduleFloatingIcon.
     */
    protected RecommendItem mainFloatingPosition;

    protected FrameLayout adContainer;

    protected FloatingView floatingView;

    /**
     * Set to "main" by checkUpgradeDialog and reported through getMainFrom in the update-dialog
     * statistics. It stays null if the dialog was reached another way.
     */
    protected String mainFrom;

    /**
     * 点击应用事件
     */
    protected AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // A click is ignored while a launch is still in progress, then again if it arrives
            // inside the throttle interval.
            if (launching) {
                return;
            }
            if (clickGuard.isThrottled()) {
                return;
            }
            // The adapter is expected to hold AppItemModel items, so any other item type fails
            // this cast.
            AppItemModel info = (AppItemModel) parent.getAdapter().getItem(position);
            launching = true;
            // For the com.android.vending tile under the conditions in needsGpUpdatePrompt, the
            // dialog replaces the launch. No launch happens, so the flag is cleared at once.
            if (needsGpUpdatePrompt(info.pkgName)) {
                showSubscribeDialog(info.appName);
                launching = false;
            } else {
                launchApp(info);
            }
        }
    };

    /**
     * 请升级会员弹窗
     * @param title title
     */
    private void showSubscribeDialog(String title) {
        // The instance is created lazily and reused. Its listeners below are set again on every
        // call, replacing the earlier ones.
        if (loadingDialog == null) {
            loadingDialog = new GpShowDialog(this, title);
            loadingDialog.setCanceledOnTouchOutside(false);
        }
        //动态获取商品
        VipProductResponse.ProductEntity product = VipHelper.getBuyProductEntity();
        // The default product name maps to a product id. If the entity or its default is empty,
        // productId is left unchanged.
        if (product != null && !TextUtils.isEmpty(product.defaultProduct)) {
            this.productId = VipManager.durationToProductId.get(product.defaultProduct);
        }
        //动态获取商品价格名称
        List<String> productNames = VipHelper.getProductNames();
        // priceText is set from the label resource of the name equal to productId. Ids with a
        // non-positive resource id are skipped.
        for (String pid : productNames) {
            int stringId = VipManager.productLabelRes.get(pid);
            if (TextUtils.equals(productId, pid) && stringId > 0) {
                this.priceText = getString(stringId);
            }
        }
        //设置价格和价格名称
        if (productInfos == null || productInfos.get(productId) == null) {
            loadingDialog.setPriceVisible(true);
        } else {
            if (TextUtils.isEmpty(productInfos.get(productId).getPrice()) || TextUtils.isEmpty(priceText)) {
                loadingDialog.setPriceVisible(true);
            } else {
                loadingDialog.setPriceInfo(productInfos.get(productId).getPrice(), priceText);
                loadingDialog.setPriceVisible(false);
            }
        }

        loadingDialog.setCloseListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger2.debug("mGpIsShowDialog close");
                loadingDialog.dismiss();
            }
        });
        loadingDialog.setSubscribeListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger2.debug("mGpIsShowDialog subscribe");
                StatisticsSender.getInstance().sendStatistics("VIP", "dialog_subscribe_click", false);
                // Reads the productId field when the button is clicked, not when the dialog is
                // built.
                purchaseProduct(productId);
            }
        });
        loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                StatisticsSender.getInstance().sendStatistics("VIP", "dialog_close", false);
            }
        });
        StatisticsSender.getInstance().sendStatistics("VIP", "dialog_show", false);
        loadingDialog.show();
    }

    /**
     * 是否是google play的包名
     * @param pkg pkg
     * @return true，false
     */
    private boolean isGooglePlayPackage(String pkg) {
        // True when the package is missing from the virtual environment or is com.android.vending
        // itself, and com.android.vending is enabled there. For example, a missing package with an
        // enabled com.android.vending gives true.
        return (VappHelper.getInstance().isPackageMissing(pkg)
                || TextUtils.equals(pkg, "com.android.vending"))
                && VappHelper.getInstance().isEnabledPackage("com.android.vending");
    }

    /**
     * 初始化升级config
     */
    private void initUpdateConfig() {
        // Loaded only on the first call, so later calls reuse the first result even if it is null.
        if (updateConfig == null) {
            updateConfig = UpdateHelper.getUpdateInfo();
        }
    }

    /**
     * 购买商品
     * @param productId 商品id
     */
    private void purchaseProduct(final String productId) {
        // An empty or null id returns before any dialog appears.
        if (TextUtils.isEmpty(productId)) {
            return;
        }
        // The progress dialog goes up before the asynchronous purchase. Both callbacks below
        // dismiss it and the subscribe dialog, so neither stays open after any outcome.
        showLoadingDialog(getString(R.string.loading));
        VipManager.getInstance().purchase(this, productId, new PayApi.PayCallback<PayApi.PayResult<PurchaseResultInfo>>() {
            @Override
            public void onResult(PayApi.PayResult<PurchaseResultInfo> result) {
                // The result code picks the toast: 0 gives the success message, 60000 the cancel
                // message, 60051 the owned message, and any other code the failure message.
                if (result.code == 0) {
                    //购买成功，上报购买的类型
                    String productTitle = VipManager.getProductTitle(productId);
                    // The success statistic is sent only when a title is known for the purchased
                    // id, though the success toast still shows without one.
                    if (!TextUtils.isEmpty(productTitle)) {
                        StatisticsSender.getInstance().sendStatisticsWithExpands("VIP", "purchase_succeeded", new String[]{productTitle, "dialog"}, false);
                    }
                    ToastHelper.showToastSafely(getString(R.string.message_buy_success));
                } else if (result.code == 60000) {
                    ToastHelper.showToastSafely(getString(R.string.message_buy_cancel));
                } else if (result.code == 60051) {
                    ToastHelper.showToastSafely(getString(R.string.message_buy_owned));
                } else {
                    ToastHelper.showToastSafely(getString(R.string.message_buy_failed));
                }
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                dismissLoadingDialog();
            }

            @Override
            public void onError(int code, Exception e) {
                ToastHelper.showToastSafely(getString(R.string.message_buy_failed));
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                dismissLoadingDialog();
            }
        });
    }

    private String getMainFrom() {
        return mainFrom;
    }

    protected void dismissLoadingDialog() {
        // A dialog that is not showing is left alone. An exception thrown by dismiss is printed
        // and swallowed, so the callers' remaining steps still run.
        if (progressDialog != null && progressDialog.isShowing()) {
            try {
                progressDialog.dismiss();
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }

    /**
     * 检查权限、会员过期弹窗、应用更新等操作
     * @return boolean
     */
    protected boolean checkAdsAndUpdate() {
        // The checks run in a fixed order: permissions, VIP expiry, upgrade, then share prompt.
        // The first one that shows something returns true, so at most one of these dialogs opens
        // per call.
        if (mainPresenter.showPermissionDialog(this)) {
            return true;
        }
        if (AccountManager2.shouldShowVipExpireDialog()) {
            showCdkDialog();
            return true;
        }
        if (checkUpgradeDialog()) {
            return true;
        }
        if (ShareManager.shouldPromptShare()) {
            showShareDialog();
            // The share time is saved only after the share dialog has been shown.
            AppConfig.updateShareOpenLastTime();
            return true;
        }
        return false;
    }

    @Override
    protected void startDownload32Bit() {
        String url = AppConfig.getDownload32BitUrl();
        // Id "10001" is the one onTaskUpdated matches to install this file when its task reaches
        // status 3.
        DownloadItem task = DownloadListenerHub.getInstance().createTask("10001", url,
                DownloadPaths.getDownloadFilePath(url), 0);
        DownloadListenerHub.getInstance().enqueueTask(task);

        // The listener is added after enqueueing, and onDestroy removes it.
        DownloadListenerHub.getInstance().addListener(this);
    }

    protected boolean checkUpgradeDialog() {
        initUpdateConfig();
        // 不满足升级弹窗条件
        if (!UpdateHelper.shouldShowPopup(updateConfig, false)) {
            Logger2.log("UpdateHelper", new Object[]{"不满足升级弹窗条件"});
            return false;
        }
        // mainFrom is set before the dialog opens so its show statistic carries "main".
        mainFrom = "main";
        showUpdateDialog(updateConfig, false);
        return true;
    }

    protected boolean checkForcedUpdate() {
        initUpdateConfig();
        // Only reports whether a forced update is valid and shows nothing itself.
        if (!UpdateHelper.isUpdateValid(updateConfig, true)) {
            Logger2.log("UpdateHelper", new Object[]{"不满足升级弹窗条件"});
            return false;
        }
        return true;
    }

    /**
     * cdk弹窗
     */
    protected void showCdkDialog() {
        // The dialog and its listeners are created once and reused on later calls.
        if (cdkPopDialog == null) {
            cdkPopDialog = new VipExpireDialog(this);
            cdkPopDialog.setOnCancelClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cdkPopDialog.dismiss();
                }
            });
            cdkPopDialog.setOnConfirmClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StatisticsSender.getInstance().sendStatisticsWithEx1("CDK", "pop_click_subscribe", String.valueOf(cdkPopDialog.getExpiredDays()), false);
                    cdkPopDialog.dismiss();
                    VipPurchaseActivity.start(WeldeViaApplication.getAppContext(), true);
                }
            });
        }
        // The show time is saved on every call, just before the dialog is shown.
        AccountPrefs.setLastShowVipExpireDialogTime(System.currentTimeMillis());
        cdkPopDialog.show();
    }

    protected void refreshTitleIcons() {
        // Acts only for users with VIP access. Other users keep both icons as they are.
        if (!VipManager.getInstance().hasVipAccess()) {
            return;
        }
        // A position counts as visible when its vipShow is false. The title icon is removed with
        // GONE, while the floating icon uses INVISIBLE and keeps its space in the layout.
        if (isPositionVisible(titleBarPosition) && recommendImage != null) {
            recommendImage.setVisibility(View.GONE);
        }
        if (isPositionVisible(mainFloatingPosition) && floatingView != null) {
            floatingView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected abstract boolean isMainReady();

    protected abstract void showShareDialog();

    protected void syncUpdateState() {
        ServiceConfigLoader.loadConfig();
    }

    /**
     * 是否展示谷歌框架下载弹窗
     * <p>
     * 弹出弹窗条件：有网络，未安装过google服务，之前未显示过，已配置下载地址
     */
    protected boolean showGmsDownloadDialog() {
        // No dialog without network, when the Google apps are already installed, when the tip was
        // already marked shown, after an app update, on an emulator, or when no download config is
        // set. Any one of these returns false.
        if (!NetworkUtils.isNetworkAvailable() || GooglePkgManager.getInstance().areGoogleAppsInstalled()
                || AppConfig.isShowDownGmsTips() || AppInstallState.isUpdated()
                || DeviceUtil.isEmulator() || TextUtils.isEmpty(AppConfig.getGoogleFrameConfig())) {
            return false;
        }
        // The dialog and its listener are created once.
        if (gmsDialog == null) {
            gmsDialog = new DownGmsTipsDialog(this);
            gmsDialog.setListener(new DownGmsTipsDialog.DownGmsTipsListener() {
                @Override
                public void onOk() {
                    gmsDialog.dismiss();
                    mainPresenter.checkPermissionBanner();
                    // Saving the shown flag makes the isShowDownGmsTips check above return false
                    // on every later call. onPermissionsGranted then continues the normal start.
                    AppConfig.setShowDownGmsTips(true);
                    StatisticsSender.getInstance().sendStatistics("down_gms_dialog", "click_continue", false);
                    onPermissionsGranted();
                }

                @Override
                public void onExit() {
                    StatisticsSender.getInstance().sendStatistics("down_gms_dialog", "click_exit", false);
                    gmsDialog.dismiss();
                    // Choosing exit closes this activity as well as the dialog.
                    finish();
                }
            });
        }
        // Returns true even when the dialog is already on screen, without showing it a second
        // time.
        if (!gmsDialog.isShowing()) {
            gmsDialog.show();
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only these three request codes are passed on to VipManager. Other results stop at the
        // super call.
        if (requestCode == 2102
                || requestCode == 2103
                || requestCode == 2101) {
            VipManager.getInstance().onActivityResult(this, requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AccountManager2.getInstance().addListener(this);
    }

    @Override
    protected void onDestroy() {
        DownloadListenerHub.getInstance().removeListener(this);
        AccountManager2.getInstance().removeListener(this);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Uses the same conditions as needsGpUpdatePrompt minus the package check, so prices are
        // only fetched when the subscribe dialog can appear. The query runs again on every resume.
        if (AppConfig.getGooglePlayShow() == 4 && !VipManager.getInstance().hasVipAccess()
                && VipManager.isVipOpen()) {
            VipManager.getInstance().queryProducts(this, VipHelper.getProductNames(), new PayApi.PayCallback<List<ProductInfo>>() {
                @Override
                public void onResult(List<ProductInfo> result) {
                    // Results are merged by product id. onError does nothing, so after a failed
                    // query the prices stay missing and the dialog takes its no-price branch.
                    for (ProductInfo pi : result) {
                        productInfos.put(pi.getProductId(), pi);
                    }
                }

                @Override
                public void onError(int code, Exception e) {

                }
            });
        }
    }

    /**
     * GooglePlay升级提示
     * @param pkg 包名
     */
    private boolean needsGpUpdatePrompt(String pkg) {
        // True only for the com.android.vending package, with GooglePlayShow set to 4, no VIP
        // access, and VIP open.
        return TextUtils.equals(pkg, "com.android.vending") && AppConfig.getGooglePlayShow() == 4
                && !VipManager.getInstance().hasVipAccess() && VipManager.isVipOpen();
    }

    /**
     * 检查应用版本，决策是否跳转到其他应用去升级
     */
    private boolean tryRedirectToOtherApp(UpdateInfo info, boolean noDelay) {
        // launchApp is attempted only when isJumpable passes. A successful launch closes this
        // activity and returns true.
        if (UpdateHelper.isJumpable(info, noDelay) && UpdateHelper.launchApp(this, info.packageName)) {
            Logger2.log("UpdateHelper", new Object[]{"跳转到其他应用:" + info.packageName});
            finish();
            return true;
        }
        return false;
    }

    protected void launchApp(AppItemModel info) {
        // A null item ends the launch and clears the flag.
        if (info == null) {
            launching = false;
            Logger2.info("launchApp info is null");
            return;
        }
        // The loading screen is skipped only when no update is available for the package and the
        // splash ad cannot show. For example, with no update and the ad blocked, the app starts
        // directly; if either is true, the loading screen is used.
        if (!VappHelper.getInstance().isUpdateAvailable(info.pkgName)
                && !AdShowPolicy.canShowAdNoGlobalGap(AdConstants.AdSceneIds.vappSplash)) {
            startApp(info, false);
            return;
        }
        startApp(info, true);
    }

    private void startApp(@NonNull AppItemModel info, boolean loading) {
        // A redirect shows its own dialog instead of launching anything.
        if (redirectIfNeeded(info)) {
            launching = false;
            return;
        }

        // When the permission check returns false nothing is started, though the flag is still
        // cleared at the end.
        if (PermissionCheckManager.checkAndRequestPermissions(info, this)) {
            // Packages matched by isGooglePlayPackage open UpgradeGPActivity instead of being
            // launched.
            if (isGooglePlayPackage(info.pkgName)) {
                UpgradeGPActivity.launch(0, info.pkgName);
            } else {
                if (loading) {
                    VappLoadingActivity.launch(info.userId, info.pkgName);
                } else {
                    // The direct path marks the package as the current ad target, shows the resume
                    // insert ad, and disables the splash ad before launching the package.
                    InsertAdManager.getInstance().setCurrentAd(info.getPackageName(),1);
                    InsertAdManager.getInstance().showInsertAd(AppContext.getContext(), AdConstants.AdSceneIds.resumeInsert);
                    InsertAdManager.getInstance().setAdEnabled(AdConstants.AdSceneIds.vappSplash, false);
                    VappHelper.getInstance().launchPackage(info.getPackageName(), null);
                }
            }
        }
        launching = false;
    }

    /**
     * 打开推荐位跳转
     * @param position 推荐位名称
     */
    private void openRecommendation(RecommendItem position) {
        RecommendHelper.onItemClick(this, position);
    }

    protected void showLoadingDialog(String msg) {
        // If the dialog is already showing, only its text changes and show is not called again.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.setMessage(msg);
            return;
        }
        // Created once and made non-cancelable, so only dismissLoadingDialog can close it.
        if (progressDialog == null) {
            progressDialog = new LoadingDialog(this);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
        }
        progressDialog.setMessage(msg);
        progressDialog.show();
    }

    /**
     * 延迟展示首页悬浮按钮
     * @param container container
     */
    protected void scheduleFloatingIcon(final FrameLayout container) {
        // Posted to the main handler so the item loads and the check runs after the current
        // message.
        MainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mainFloatingPosition == null) {
                    mainFloatingPosition = RecommendHelper.loadItem("pos_main_floating");
                }
                if (RecommendHelper.canShowMainFloating(mainFloatingPosition)) {
                    // The icon is added 500 ms later, on the container's own message queue.
                    container.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showFloatingIcon(container);
                        }
                    }, 500);
                }
            }
        });
    }

    /**
     * 获取推荐位的名称
     * @param item item
     */
    private String getPositionName(RecommendItem item) {
        // Maps the item type to the label used in recommend statistics. A null item or an
        // unmatched type gives "".
        if (item == null) {
            return "";
        }
        String type = "";
        switch (item.type) {
            case RecommendHelper.TYPE_INSTALL_APK:
                type = "gp";
                break;
            case RecommendHelper.TYPE_BROWSER:
                type = "system_browser";
                break;
            case RecommendHelper.TYPE_APPWALL:
                type = "transfer_url";
                break;
            case RecommendHelper.TYPE_WEB_ACTIVITY:
                type = "webview";
                break;
            default:
                break;
        }
        return type;
    }

    @Override
    public void onTaskUpdated(DownloadItem task) {
        // Task ids are set when downloads are enqueued: "10099" by startUpdateDownload and "10001"
        // by startDownload32Bit. Tasks with other ids are ignored.
        if (TextUtils.equals(task.id, "10099")) {
            if (task.getStatus() == 1) {
                // The progress is truncated to an int, so for example 42.7 becomes 42, and it is
                // forwarded only when it differs from the last value.
                int progress = (int) task.progress;
                if (lastDownloadProgress != progress) {
                    updateDialog.setProgress(progress);
                    lastDownloadProgress = progress;
                    Logger2.log("UpdateHelper", new Object[]{task.id + " downloading:" + progress});
                }
            } else if (task.getStatus() == 3) {
                //更新按钮状态
                updateDialog.updateState(updateDialog.isForceUpdate(), false);
                StatisticsSender.getInstance().sendStatisticsWithEx1("update",
                        "download_apk_success", task.url, false);
                //开始安装
                UpdateHelper.installApk(AppContext.getContext(), task.filePath);
                // A forced-update dialog stays open after the install starts. Any other update
                // dialog is closed.
                if (!updateDialog.isForceUpdate()) {
                    updateDialog.dismiss();
                }
            } else if (task.getStatus() == -1) {
                // On status -1 the toast appears and the button state is reset, but the dialog is
                // left open.
                ToastHelper.showToastSafely(getString(R.string.message_update_failed));
                //更新按钮状态
                updateDialog.updateState(updateDialog.isForceUpdate(), false);
            }
        } else if (TextUtils.equals(task.id, "10001")) {
            if (task.getStatus() == 3) {
                // Installs the 32-bit file and closes pluginDialog if it is showing.
                UpdateHelper.installApk(AppContext.getContext(), task.filePath);
                if (pluginDialog != null && pluginDialog.isShowing()) {
                    pluginDialog.dismiss();
                }
            }
        }
    }

    /**
     * 显示标题栏小图标
     * 条件：pos_title_bar 推荐开关开启
     * 跳转：点击小图标，根据推荐类型跳转
     */
    protected void showTitleBarIcon(ImageView titleIconView) {
        if (titleIconView == null) {
            return;
        }

        // The item is loaded once and reused on later calls.
        if (titleBarPosition == null) {
            titleBarPosition = RecommendHelper.loadItem("pos_title_bar");
        }

        // When the switch is off, the icon is hidden and the method stops.
        if (!RecommendHelper.canShowTitleBar(titleBarPosition)) {
            Logger2.log("RecommendFunc", new Object[]{"cloud is close"});
            titleIconView.setVisibility(View.GONE);
            return;
        }

        // Setup runs only while the icon is not visible, so repeated calls neither reload the
        // image nor resend the show statistic.
        if (titleIconView.getVisibility() != View.VISIBLE) {
            File iconFile = RecommendHelper.getIconFileFor(titleBarPosition);
            // If no cached icon file exists yet, the view stays hidden and a later call can try
            // again.
            if (iconFile == null) {
                Logger2.log("RecommendFunc", new Object[]{"title bar推荐缓存icon不存在，或者正在下载"});
                return;
            }
            // The image is loaded into a square 30 dp on each side, converted to pixels for this
            // screen.
            int iconSize = DensityUtil.dp2px(BaseMainActivity.this, 30.0F);
            titleIconView.setVisibility(View.VISIBLE);
            ((RequestBuilder) Glide.with(getContext())
                    .load(iconFile)
                    .override(iconSize, iconSize)).into(titleIconView);
            titleIconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StatisticsSender.getInstance().sendStatisticsWithEx1("recommend_jump", "title_icon_click",
                            getPositionName(titleBarPosition), false);
                    openRecommendation(titleBarPosition);
                }
            });
            StatisticsSender.getInstance().sendStatisticsWithEx1("recommend_jump", "title_icon_show",
                    getPositionName(titleBarPosition), false);
        }
    }

    /**
     * 展示首页的悬浮按钮
     * 条件：pos_main_floating推荐开关开启
     * 跳转：点击悬浮icon，根据推荐类型跳转
     */
    protected void showFloatingIcon(final FrameLayout container) {
        // Every call creates and adds a new FloatingView and replaces the floatingView field.
        // Callers decide how often it runs.
        StatisticsSender.getInstance().sendStatisticsWithEx1("recommend_jump", "floating_icon_show",
                getPositionName(mainFloatingPosition), false);
        final int margin = DensityUtil.dp2px(BaseMainActivity.this, 10.0F);
        floatingView = new FloatingView(getContext());
        final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        //设置top margin
        layoutParams.topMargin = DensityUtil.dp2px(BaseMainActivity.this, 45.0F);
        if (LayoutDirectionUtils.isRtl()) {
            layoutParams.gravity = Gravity.END;
        }
        // The view stays invisible until the post below has positioned it.
        floatingView.setVisibility(View.INVISIBLE);
        floatingView.setLayoutParams(layoutParams);
        //悬浮icon设置icon
        File iconFile = RecommendHelper.getIconFileFor(mainFloatingPosition);
        floatingView.setFloatBitmapFile(iconFile);
        //悬浮icon设置padding
        floatingView.setPadding(margin, margin, margin, margin);

        container.addView(floatingView);
        floatingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticsSender.getInstance().sendStatisticsWithEx1("recommend_jump", "floating_icon_click",
                        getPositionName(mainFloatingPosition), false);
                openRecommendation(mainFloatingPosition);
            }
        });
        floatingView.setOnMoveListener(new FloatingView.MoveListener() {
            @Override
            public void onMove(float lastX, float lastY) {
                // Each drag saves the view's coordinates, so the next showFloatingIcon restores
                // that spot.
                RecommendHelper.setMainFloatLastX(lastX);
                RecommendHelper.setMainFloatLastY(lastY);
            }
        });

        // On tablets, when the orientation differs from the last recorded one, the saved
        // coordinates are replaced with 2.1474836E09F. The check below treats that value as "no
        // saved position" and uses the defaults.
        if (LargeScreenHelper.isPad((Context) this)) {
            // 横竖屏转换时，恢复初始状态
            boolean lastLandscape = RecommendHelper.isLastScreenLandscape();
            boolean isLandscape = LargeScreenHelper.isLandscape(this);
            if (lastLandscape != isLandscape) {
                RecommendHelper.setMainFloatLastX(2.1474836E09F);
                RecommendHelper.setMainFloatLastY(2.1474836E09F);
            }
            RecommendHelper.setLastScreenLandscape(isLandscape);
        }

        // Runs after layout so that the measured sizes of the container and the view are
        // available.
        floatingView.post(new Runnable() {
            @Override
            public void run() {
                float lastX = RecommendHelper.getMainFloatLastX();
                if (LayoutDirectionUtils.isRtl()) {
                    if (lastX == 2.1474836E09F) {
                        lastX = 0;
                    }
                } else {
                    if (lastX == 2.1474836E09F) {
                        // The default X in LTR is the container width minus the view width. For
                        // example, 1080 - 150 gives 930. In RTL the default is 0.
                        lastX = container.getMeasuredWidth() - floatingView.getMeasuredWidth();
                    }
                }
                float lastY = RecommendHelper.getMainFloatLastY();
                if (lastY == 2.1474836E09F) {
                    // The default Y is half the container height minus twice the top margin. For
                    // example, a height of 1800 with a margin of 135 px gives 900 - 270 = 630.
                    lastY = (float) (container.getMeasuredHeight() / 2.0 - 2 * layoutParams.topMargin);
                }
                floatingView.setTranslationX(lastX);
                floatingView.setTranslationY(lastY);
                floatingView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * 展示规则，是否VIP，是vip不展示
     * @param position 推荐位
     */
    protected boolean isPositionVisible(RecommendItem position) {
        // A null position is never visible. Otherwise the position is visible exactly when vipShow
        // is false.
        if (position == null) {
            return false;
        }
        return !position.vipShow;
    }

    /**
     * 更新快捷方式
     * @param info 当前应用信息
     */
    protected void updateShortcut(AppItemModel info) {
        // Does nothing until a shortcut dialog has been assigned.
        if (shortcutPermissionDialog != null) {
            shortcutPermissionDialog.checkAndCreateShortcut(info);
        }
    }

    /**
     * 升级弹框
     * @param info 应用升级信息
     */
    protected void showUpdateDialog(final UpdateInfo info, final boolean apk) {
        // 如果可以跳转到其他应用
        if (tryRedirectToOtherApp(info, true)) {
            // A redirect with noDelay true has already closed this activity, so only the statistic
            // is sent and no dialog is built.
            StatisticsSender.getInstance().sendStatisticsWithEx1("update", "direct_start_other_app", info.packageName, false);
            return;
        }
        updateApk = apk;
        // The dialog and its listeners are built only on the first call. The listeners keep the
        // info from that call, while the description and state below follow each call's info.
        if (updateDialog == null) {
            updateDialog = new UpdateDialog(this);
            updateDialog.setOnCancelClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    updateDialog.dismiss();
                    StatisticsSender.getInstance().sendStatisticsWithEx1("update", "dialog_click_cancel",
                            getMainFrom(), false);
                }
            });
            updateDialog.setOnUpdateClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (info.forceUpdate) {
                        StatisticsSender.getInstance().sendStatisticsWithEx1("update", "force_updatedlg_click",
                                getMainFrom(), false);
                    } else {
                        StatisticsSender.getInstance().sendStatisticsWithEx1("update", "normal_updatedlg_click",
                                getMainFrom(), false);
                    }
                    // 如果可以跳转到其他应用
                    if (tryRedirectToOtherApp(info, false)) {
                        // A non-forced dialog closes after redirecting. A forced one stays open.
                        StatisticsSender.getInstance().sendStatisticsWithEx1("update", "dialog_start_other_app", info.packageName, false);
                        if (!info.forceUpdate) {
                            updateDialog.dismiss();
                        }
                        return;
                    }
                    // 已安装华为应用市场时跳转应用市场
                    if (info.type != UpdateHelper.TYPE_DIRECT_DOWNLOAD_INSTALL && PackageChecker.isInstalled("com.huawei.appmarket")) {
                        // Goes to the store action unless the type is direct download and only
                        // when that market package is installed. Otherwise the file is downloaded
                        // if needed, or installed if it has already been downloaded.
                        UpdateHelper.performAction(BaseMainActivity.this, info.type, info.packageName);
                    } else if (UpdateHelper.needsDownload(info, updateApk)) {
                        // Switches the dialog into its progress state before the download starts,
                        // so onTaskUpdated has progress to update.
                        updateDialog.updateState(info.forceUpdate, true);
                        startUpdateDownload(info, updateApk);
                    } else if (UpdateHelper.isApkDownloaded(info, updateApk)) {
                        // The install path is derived from jumpUrl, the same URL that
                        // startUpdateDownload uses.
                        String path = UpdateHelper.resolveFilePath(info.jumpUrl);
                        UpdateHelper.installApk(AppContext.getContext(), path);
                    }

                    // The dialog stays open when the update is forced or progress is showing, so
                    // download events can still reach it.
                    if (!info.forceUpdate && !updateDialog.isShowProgress()) {
                        updateDialog.dismiss();
                    }
                }
            });
            updateDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // The back key is consumed only for forced updates, so only a non-forced
                    // dialog can be closed with back.
                    return KeyEvent.KEYCODE_BACK == keyCode && info.forceUpdate;
                }
            });
        }

        //设置对话框内容
        updateDialog.setDescription(UpdateHelper.formatUpdateInfo(info.updateInfo));
        // The pop time and show statistic are recorded only when the dialog actually appears, not
        // when it is already on screen.
        if (!updateDialog.isShowing()) {
            updateDialog.updateState(info.forceUpdate, false);
            updateDialog.show();
            UpdateHelper.recordPopTime();
            if (info.forceUpdate) {
                StatisticsSender.getInstance().sendStatisticsWithEx1("update",
                        "force_updatedlg_show", getMainFrom(), false);
            } else {
                StatisticsSender.getInstance().sendStatisticsWithEx1("update",
                        "normal_updatedlg_show", getMainFrom(), false);
            }
        }
        // Set on every call that gets this far, including calls where the dialog was already
        // showing.
        AppConfig.setOverrideFlag(true);
    }

    /**
     * 开始升级
     * @param info 应用升级信息
     */
    protected void startUpdateDownload(UpdateInfo info, boolean apk) {
        DownloadListenerHub manager = DownloadListenerHub.getInstance();
        String url = info.jumpUrl;
        // This id ties the task to the update-dialog branch in onTaskUpdated.
        String _id = "10099";
        // The version passed to createTask is appverSetting when apk is true and appVer otherwise.
        DownloadItem item = manager.createTask(_id, url, DownloadPaths.getUpdateFilePath(url),
                apk ? info.appverSetting : info.appVer);
        DownloadListenerHub.getInstance().enqueueTask(item);
        StatisticsSender.getInstance().sendStatisticsWithEx1("update",
                "download_apk_request", info.jumpUrl, false);
        DownloadListenerHub.getInstance().addListener(this);
    }

    /**
     * 是否需要重定向，需要时提示用户
     * @param info app 信息
     * @return redirect 是否需要重定向, true 需要, false 不需要
     */
    private boolean redirectIfNeeded(AppItemModel info) {
        // When an update is available for the package there is no redirect. Otherwise a package
        // that isSupportedPackage accepts shows the launch dialog and returns true. For example,
        // with no update and a supported package, the result is true and no app is launched.
        if (VappHelper.getInstance().isUpdateAvailable(info.pkgName)) {
            return false;
        }
        boolean redirect = VappHelper.getInstance().isSupportedPackage(info.getPackageName());
        if (redirect) {
            showLaunchDialog(info.appName, info.pkgName);
            launching = false;
        }
        return redirect;
    }

}
