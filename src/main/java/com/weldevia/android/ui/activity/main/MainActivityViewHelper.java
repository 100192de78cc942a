/*
 * Drives the main launcher screen's views for MainActivity. It binds views by id, sends menu
 * clicks back to the activity, shows account and VIP state, and runs the startup loading layer.
 * startDownloads takes the update list from GooglePkgManager, shows the loading layer and passes
 * DownloadProgressListener to the download. That listener averages per-package percentages into
 * the progress text and counts finished items until the list is done. The manager's change
 * listener then hides loading and either waits for a VApp update or offers the unknown-sources
 * permission dialog, whose close and cancel paths fall back to checkPermissionBanner. initViews
 * and setupViews must run before most other calls, since the view fields stay null until then.
 */
package com.weldevia.android.ui.activity.main;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.request.Request;
import com.weldevia.android.R;
import com.weldevia.android.download.cache.DownloadManager;
import com.weldevia.android.base.AppConfig;
import com.weldevia.android.data.model.AppItemModel;
import com.weldevia.android.hwpay.VipManager;
import com.weldevia.android.skin.SkinManager;
import com.weldevia.android.ui.activity.NecessaryPermissionsActivity;
import com.weldevia.android.ui.activity.VipPurchaseActivity;
import com.weldevia.android.ui.adapter.LauncherPagerAdapter;
import com.weldevia.android.ui.dialog.PermissionSettingDialog;
import com.weldevia.android.ui.widget.DragGridView;
import com.weldevia.android.ui.widget.LauncherItemView;
import com.weldevia.android.ui.widget.PageIndicaor;
import com.weldevia.android.ui.widget.ShortcutPopupWindow;
import com.weldevia.android.util.DeviceUtil;
import com.weldevia.android.util.GlideUtils;
import com.weldevia.android.util.StorageUtils;
import com.weldevia.android.util.SystemCapabilities;
import com.weldevia.android.util.statistics.StatisticsSender;
import com.weldevia.android.vappsolution.VappHelper;
import com.weldevia.android.appinstall.GooglePkgManager;
import com.weldevia.framework.utils.FileReader;
import com.weldevia.framework.utils.NetworkUtils;
import com.weldevia.framework.utils.log.Logger2;
import com.weldevia.virtual.client.core.VirtualCore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements View.OnClickListener so one instance can be registered on every menu view and the
 * version label, passing each click to activity.onClickView.
 */
public class MainActivityViewHelper implements View.OnClickListener {
    /**
     * Set by the constructor and nulled by release; the download listener and the manager's change
     * listener check it for null before using it.
     */
    private MainActivity activity;
    View accountLayout;
    ViewPager launcherPager;
    PageIndicaor pageIndicator;
    LottieAnimationView loadingAnimView;
    Button loginButton;
    ImageView avatarView;
    TextView uidView;
    TextView displayNameView;
    public View loadingLayout;
    TextView progressText;
    RelativeLayout permissionTipLayout;
    Handler handler;
    TextView permissionTextView;
    TextView versionView;
    protected PermissionSettingDialog permissionDialog;
    /**
     * Rebuilt by initViews, which clears it first so a second call does not register the same
     * views twice.
     */
    private List<View> menuViews = new ArrayList<>();
    private ShortcutPopupWindow appPopup;
    /**
     * Stays 0 until observeLayout's listener sees a layout pass with a nonzero bottom edge; after
     * that it is recorded once.
     */
    private int rootBottom;
    private View rootLayout;
    /**
     * Replaced by startDownloads with the manager's update list; onItemFinished compares its
     * finished counter against this list's size.
     */
    private List<String> pendingPkgNames = new ArrayList<>();
    /**
     * Starts at the update list size and drops by one for each package that isNeedClone reports
     * true for.
     */
    private int pendingCount = 0;
    /**
     * Last average percentage written to progressText; updateProgress skips the UI update when the
     * new average equals it.
     */
    private int lastProgress = 0;
    DownloadProgressListener downloadListener = new DownloadProgressListener();
    private ImageView vipIconView;
    /**
     * Kept so that release can clear the pending Glide load of the VIP icon.
     */
    Request vipIconRequest;

    public MainActivityViewHelper(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Does nothing until initViews has set rootLayout. It makes the root visible and registers a
     * one-shot global layout listener that records the root's bottom edge.
     */
    public void observeLayout() {
        if(rootLayout==null) return;
        setRootVisibility(View.VISIBLE);
        rootLayout.getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // A layout pass can arrive before the root has a size. While the bottom is
                        // still 0 the listener stays registered and tries again on the next pass;
                        // only a nonzero value is kept, and then the listener removes itself.
                        if (rootBottom == 0) {
                            rootBottom = rootLayout.getBottom();
                            if (rootBottom == 0) {
                                return;
                            }
                            // API 16 renamed the removal method, so older releases need the
                            // deprecated name.
                            if(Build.VERSION.SDK_INT>=16) {
                                rootLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            }else {
                                rootLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            }
                        }
                    }
                });
    }

    public void showLoading(){
        // Sets the override flag in the autoupdate AppConfig before the loading layer becomes
        // visible.
        com.weldevia.android.autoupdate.AppConfig.setOverrideFlag(true);
        loadingLayout.setVisibility(View.VISIBLE);
    }

    public void hideLoading(){
        // The Lottie animation is cancelled before the layer is hidden so it does not keep running
        // on a view that is gone.
        loadingAnimView.cancelAnimation();
        loadingLayout.setVisibility(View.GONE);
    }


    /**
     * Acts only when the VIP feature is open and the icon is visible, which setupViews arranges
     * only in that case. VIP access gets the static drawable; otherwise the raw resource is loaded
     * through Glide and the request is kept for release.
     */
    public void refreshVipIcon(){
        if(VipManager.isVipOpen()){
            if(vipIconView!=null&&vipIconView.getVisibility()==View.VISIBLE){
                if(VipManager.getInstance().hasVipAccess()){
                    vipIconView.setImageDrawable(activity.getResources()
                            .getDrawable(R.drawable.title_ic_coin_vip));
                }else {
                    vipIconRequest = GlideUtils.loadImageWithListener(activity, vipIconView, R.raw.title_ic_coin);
                }
            }
        }
    }

    public void showLoggedOutState() {
        loginButton.setText(activity.getString(R.string.login));
        accountLayout.setVisibility(View.GONE);
        avatarView.setImageDrawable(SkinManager.getSkinResources().getDrawableById(activity, R.drawable.icon_avatar_h));
    }

    /**
     * Runs in two passes. The first pass may show the banner and the second may hide it. On Q and
     * later the banner appears only after isPermissionSetGo is true (set when the permission
     * dialog is first shown) and either the install-unknown-apps permission or the battery
     * optimization exemption is missing. Between Marshmallow and Q only the exemption matters.
     */
    public void checkPermissionBanner() {
        Logger2.logDebug("MainActivityViewHelper", "isAndroidR():" + SystemCapabilities.isAndroidQOrLater());
        if (SystemCapabilities.isAndroidQOrLater()) {
            Logger2.logDebug("MainActivityViewHelper", activity.getPackageManager().canRequestPackageInstalls());
            if (com.weldevia.android.autoupdate.AppConfig.isPermissionSetGo() && !(activity.getPackageManager().canRequestPackageInstalls() && SystemCapabilities.isBatteryOptimizationIgnored(activity))) {
                // The banner is only switched on from GONE, so repeated calls while it is up do
                // not resend the show statistic. It also stays hidden while the permission dialog
                // is showing.
                if (permissionTipLayout != null && permissionTipLayout.getVisibility() == View.GONE) {
                    if (permissionDialog != null && permissionDialog.isShowing())  return;
                    permissionTextView.setText(activity.getString(R.string.necessary_permission_main_tip));
                    permissionTipLayout.setVisibility(View.VISIBLE);
                    StatisticsSender.getInstance().sendStatistics("permission_banner",
                            "permission_banner_show", false);
                }
            }
        } else if (SystemCapabilities.isMarshmallowOrLater()) {
            Logger2.logDebug("IgnoreBatteryOptimizations()", SystemCapabilities.isBatteryOptimizationIgnored(activity));
            if (!SystemCapabilities.isBatteryOptimizationIgnored(activity)) {
                if (permissionTipLayout != null && permissionTipLayout.getVisibility() == View.GONE) {
                    if (permissionDialog != null && permissionDialog.isShowing()) return;
                    // Below Q the activity's gmsDialog also blocks the banner, so two dialogs and
                    // the banner never stack.
                    if (activity.gmsDialog != null && activity.gmsDialog.isShowing()) return;
                    permissionTextView.setText(activity.getString(R.string.necessary_permission_main_tip));
                    permissionTipLayout.setVisibility(View.VISIBLE);
                    StatisticsSender.getInstance().sendStatistics("permission_banner",
                            "permission_banner_show", false);
                }
            }
        }

        // Hides the banner once every permission needed on this release is granted, for example
        // after the user returns from settings. permissionTipLayout is not null-checked here, so
        // setupViews must have run first.
        if (SystemCapabilities.isAndroidQOrLater()) {
            if (permissionTipLayout.getVisibility() == View.VISIBLE) {
                if (activity.getPackageManager().canRequestPackageInstalls() && SystemCapabilities.isBatteryOptimizationIgnored(activity)) {
                    permissionTipLayout.setVisibility(View.GONE);
                }
            }
        } else if (SystemCapabilities.isMarshmallowOrLater()) {
            if (permissionTipLayout.getVisibility() == View.VISIBLE) {
                if (SystemCapabilities.isBatteryOptimizationIgnored(activity)) {
                    permissionTipLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Checks in-app purchase support and refreshes the account's user info. The header is updated
     * only on devices where AppConfig keeps the avatar area, the same check setupViews uses to
     * hide it elsewhere.
     */
    public void refreshAccount() {
        VipManager.checkIapSupport(activity);
        com.weldevia.android.account.AccountManager2.getInstance()
                .refreshUserInfo();
        if (AppConfig.isHuaweiDevice()) {
            if (com.weldevia.android.account.AccountManager2.getInstance().isLoggedIn())
                showUserInfo(com.weldevia.android.account.AccountManager2.getInstance().getUserInfo());
            else showLoggedOutState();
        }
    }

    @Override
    public void onClick(View v) {
        activity.onClickView(v);
    }

    public boolean isLoadingVisible(){
        return loadingLayout.getVisibility()==View.VISIBLE;
    }

    /**
     * Binds the pager, page indicator, root layout and version label. It then collects thirteen
     * menu views, and each of them, like the version label, sends its clicks through this object's
     * onClick.
     */
    public void initViews() {
        launcherPager = (ViewPager) activity.findViewById(R.id.launcher_pager);
        pageIndicator = (PageIndicaor) activity.findViewById(R.id.launcher_indicator);
        rootLayout = activity.findViewById(R.id.rl_main);
        versionView = (TextView) activity.findViewById(R.id.version_id);
        menuViews.clear();
        menuViews.add(activity.findViewById(R.id.iv_menu));
        menuViews.add(activity.findViewById(R.id.rl_five_star));
        menuViews.add(activity.findViewById(R.id.rl_dark_mode));
        menuViews.add(activity.findViewById(R.id.rl_faq));
        menuViews.add(activity.findViewById(R.id.rl_feedback));
        menuViews.add(activity.findViewById(R.id.rl_share));
        menuViews.add(activity.findViewById(R.id.rl_ysxy));
        menuViews.add(activity.findViewById(R.id.rl_fwtk));
        menuViews.add(activity.findViewById(R.id.rl_upgrade));
        menuViews.add(activity.findViewById(R.id.iv_add));
        menuViews.add(activity.findViewById(R.id.btn_login));
        menuViews.add(activity.findViewById(R.id.rl_google_account));
        menuViews.add(activity.findViewById(R.id.rl_telegram));
        versionView.setText(String.format(activity.getString(R.string.version_name), "2.3.2"));
        versionView.setOnClickListener(this);
        for (int i = 0; i < menuViews.size(); i++) {
            menuViews.get(i).setOnClickListener(this);
        }
    }

    /**
     * Drops the activity reference; afterwards the download callbacks and the manager's change
     * listener return early. It also clears the VIP icon's pending Glide request, if any.
     */
    public void release() {
        activity = null;
        if(vipIconRequest!=null) vipIconRequest.clear();
    }

    public void dismissPopup(){
        if (appPopup != null && appPopup.isShowing()) {
            appPopup.dismiss();
        }
    }

    /**
     * Binds the loading, account and permission views and creates the Handler. It then wires the
     * banner click, sets up the VIP icon and reports a permission grant that started from the
     * dialog.
     */
    public void setupViews(Bundle savedInstanceState) {
        loadingAnimView = (LottieAnimationView) activity.findViewById(R.id.lottie_anim_view);
        progressText = (TextView) activity.findViewById(R.id.text_progress);
        loadingLayout = activity.findViewById(R.id.layout_init_loading);
        accountLayout = activity.findViewById(R.id.ll_account);
        avatarView = activity.findViewById(R.id.icon_avatar);
        displayNameView = activity.findViewById(R.id.tv_display_name);
        uidView = activity.findViewById(R.id.tv_uid);
        loginButton = activity.findViewById(R.id.btn_login);
        permissionTextView = activity.findViewById(R.id.permission_setting_text);
        permissionTipLayout = activity.findViewById(R.id.permission_setting_tip);
        // A Handler built with no Looper argument uses the calling thread's looper, so this must
        // run on the main thread; showPermissionDialog later posts the delayed dismissal through
        // it.
        handler = new Handler();
        permissionTipLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticsSender.getInstance().sendStatistics("permission_banner",
                        "permission_banner_click", false);
                Intent intent = new Intent(activity, NecessaryPermissionsActivity.class);
                activity.startActivity(intent);
            }
        });
        loadingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Consumes clicks so the views under the loading layer stay inactive
            }
        });


        vipIconView = activity.findViewById(R.id.vip_lottie);
        // The VIP icon is shown only when the feature is open. Its click opens the purchase screen
        // and logs a VIP show event from the main icon.
        if(VipManager.isVipOpen()) {
            vipIconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    VipPurchaseActivity.start(activity,false);
                    StatisticsSender.getInstance().sendStatisticsWithEx1("VIP", "show", "main_icon", false);
                }
            });
            if(VipManager.getInstance().hasVipAccess()){
                vipIconView.setImageDrawable(activity.getResources()
                        .getDrawable(R.drawable.title_ic_coin_vip));
            }else {
                vipIconRequest = GlideUtils.loadImageWithListener(activity,vipIconView, R.raw.title_ic_coin);
            }
            vipIconView.setVisibility(View.VISIBLE);
        }else {
            vipIconView.setVisibility(View.GONE);
            Logger2.logDebug("hwpay","非华为手机不支持vip");
        }

        // On devices AppConfig does not mark for the account UI, the avatar area is hidden and a
        // default head label is shown instead.
        if (!AppConfig.isHuaweiDevice()) {
            activity.findViewById(R.id.rl_avatar).setVisibility(View.GONE);
            activity.findViewById(R.id.tv_default_head)
                    .setVisibility(View.VISIBLE);
        }
        // The permission dialog's settings button stores "dialog" here before opening settings. On
        // the next setup on Q or later, a granted permission is reported with that source and the
        // marker is cleared. Below Q the method returns at once and the marker is left as it is.
        if (!TextUtils.isEmpty(com.weldevia.android.autoupdate.AppConfig.getPermissionPrecondition1())) {
            if (!SystemCapabilities.isAndroidQOrLater()) return;
            if (activity.getPackageManager().canRequestPackageInstalls()) {
                StatisticsSender.getInstance().sendStatisticsWithEx1("permission_banner",
                        "install_unknown_app_enabled", com.weldevia.android.autoupdate.AppConfig.getPermissionPrecondition1(), false);
            }
            com.weldevia.android.autoupdate.AppConfig.setPermissionPrecondition1("");
        }
    }

    /**
     * Shows the shortcut popup only for LauncherItemView anchors; any other view is ignored. The
     * popup is created once and reused, and its listener and slot index are replaced on each call.
     */
    public void showAppPopup(AppItemModel item, View anchor,int x,int y, int index,final ShortcutPopupWindow.OnShortcutActionListener listener) {
        if (!(anchor instanceof LauncherItemView)) {
            return;
        }
        LauncherItemView itemView = (LauncherItemView) anchor;
        if (appPopup == null) {
            appPopup = new ShortcutPopupWindow(activity);
            appPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Resetting on dismiss means the reused popup starts from a clean state the
                    // next time it is shown.
                    appPopup.reset();
                }
            });
        }
        // The shortcut option needs the item's package installed in VirtualCore, and the upgrade
        // option needs com.android.vending installed there.
        appPopup.setShortcutVisible(VirtualCore.get().isAppInstalled(item.pkgName));
        appPopup.setUpgradeVisible(VirtualCore.get().isAppInstalled("com.android.vending"));

        View contentView = appPopup.getContentView();
        // Content is measured with wrap specs built from the popup's width and height.
        // calculatePosition then picks the drop-down offsets and animation style from the touch
        // point and the item view.
        contentView.measure(ShortcutPopupWindow.makeWrapMeasureSpec(appPopup.getWidth()), ShortcutPopupWindow.makeWrapMeasureSpec(appPopup.getHeight()));
        ShortcutPopupWindow.PopupPosition position = appPopup.calculatePosition(x, y, itemView);
        appPopup.setAnimationStyle(position.animationStyle);
        appPopup.setPosition(index);
        appPopup.setListener(listener);
        appPopup.showAsDropDown(itemView, position.x, position.y);
    }

    /**
     * Returns true only when a download has started. It returns false when there is no network,
     * StorageUtils reports too little space for 150, DeviceUtil marks the app invalid, or the
     * update list is empty. The space and invalid branches only log before reaching the final
     * return false.
     */
    public boolean startDownloads() {
        if (!NetworkUtils.isNetworkAvailable()) {
            Logger2.logWarn("DownloadMgr", "没有网络不去下载");
            return false;
        } else if (!StorageUtils.hasEnoughSpace(150L)) {
            Logger2.logWarn("DownloadMgr", "设备剩余空间不足，需整理并腾出内存空间");
        } else if (DeviceUtil.isAppInvalid()) {
            Logger2.logWarn("DownloadMgr", "app invalid, 不下载");
        } else {
            pendingPkgNames = GooglePkgManager.getInstance().getUpdateList();
            // Example: four packages in the list, one of which isNeedClone reports true for, leave
            // pendingCount at 3.
            pendingCount = pendingPkgNames.size();
            if (!pendingPkgNames.isEmpty()) {
                showLoading();

                for (String pkgName : pendingPkgNames) {
                    if (GooglePkgManager.getInstance().isNeedClone(pkgName)) {
                        pendingCount--;
                    }
                }
                // When the manager reports a change, this clears the activity's startupPending
                // flag, attaches the ad container and hides loading. It then either listens for a
                // VApp update or offers the permission dialog. A released helper ignores the call.
                GooglePkgManager.getInstance().setListener(new GooglePkgManager.RefreshListener() {
                    @Override
                    public void onChanged() {
                        if (activity == null) return;
                        activity.startupPending = false;
                        activity.attachAdContainer();
                        hideLoading();
                        if (activity.needsVAppUpdate()) {
                            activity.listenVAppUpdate(false);
                        } else {
                            showPermissionDialog(activity);
                        }
                    }
                });
                Logger2.logDebug("DownloadMgr", "需要下载列表大小：" + pendingPkgNames.size());
                // The same downloadListener instance serves every download, so its counter and the
                // shared pkgFlags map accumulate across all packages in this list.
                GooglePkgManager.getInstance().downloadApps(pendingPkgNames, downloadListener);
                return true;
            }
        }
        return false;
    }

    public void setRootVisibility(int visibility){
        if(rootLayout!=null){
            rootLayout.setVisibility(visibility);
        }
    }
    public void setupGrid(LauncherPagerAdapter adapter, DragGridView.DragMoveListener dragMoveListener,
                           AdapterView.OnItemClickListener listener) {
        // Each page's DragGridView gets these listeners from the adapter.
        adapter.setDragMoveListener(dragMoveListener);
        adapter.setOnItemClickListener(listener);
        launcherPager.setAdapter(adapter);
        pageIndicator.setViewPager(launcherPager);
        // The dots follow the page count as the app list changes.
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                pageIndicator.refresh();
            }
        });
    }


    /**
     * Receives per-download events keyed by a code, which codeToPkg maps to a package name; codes
     * with no package are ignored. Progress per package lives in GooglePkgManager.pkgFlags, and
     * index counts packages that have finished.
     */
    class DownloadProgressListener implements DownloadManager.DownloadCallback {
        /**
         * Counts packages that reached an end state: an install that succeeded or failed, or an
         * error with no retry while areGoogleAppsInstalled is true.
         */
        int index = 0;

        @Override
        public void onError(String code) {
            Logger2.logWarn("DownloadMgr", "error download packageName=" + GooglePkgManager.getInstance().codeToPkg(code));
            if (TextUtils.isEmpty(GooglePkgManager.getInstance().codeToPkg(code))) return;
            if (!GooglePkgManager.getInstance().retryDownload(code)) {
                if (!GooglePkgManager.getInstance().areGoogleAppsInstalled()) return;
                onItemFinished();
            }
        }

        @Override
        public void onStart(final String code) {
            Logger2.logDebug("DownloadMgr", "start download id=" + code);
            String pkgName = GooglePkgManager.getInstance().codeToPkg(code);
            if (TextUtils.isEmpty(pkgName)) return;
            Integer progress = GooglePkgManager.getInstance().pkgFlags.get(pkgName);
            if(progress==null){
                progress = 0;
            }
            GooglePkgManager.getInstance().pkgFlags.put(pkgName, progress);
            StatisticsSender.getInstance().sendStatisticsWithEx1("download_glg_pkg", "download_start", pkgName, false);
        }

        @Override
        public void onFinish(String code, String percent) {
            if (activity == null) {
                Logger2.logDebug("DownloadMgr", "activity is null");
                return;
            }
            String pkgName = GooglePkgManager.getInstance().codeToPkg(code);
            if (TextUtils.isEmpty(pkgName)) {
                Logger2.logWarn("DownloadMgr", "onProgress pkgName is empty");
                return;
            }
            GooglePkgManager.getInstance().pkgFlags.put(pkgName, Integer.valueOf(percent));

            updateProgress();
        }

        @Override
        public void onSuccess(final String code, final String filePath, boolean isDownloading) {
            final String pkgName = GooglePkgManager.getInstance().codeToPkg(code);
            if (TextUtils.isEmpty(pkgName)) {
                Logger2.logWarn("DownloadMgr", "onDone pkgName is empty");
                return;
            }
            StatisticsSender.getInstance().sendStatisticsWithEx1("download_glg_pkg", "download_done", pkgName, false);
            Logger2.logDebug("DownloadMgr", "finish download id=" + code);

            if (GooglePkgManager.getInstance().getApkModel(pkgName) == null) {
                Logger2.logWarn("DownloadMgr", "onDone获取应用model为空");
                return;
            }
            Logger2.logDebug("DownloadMgr", "下载" + pkgName + "更新完成");
            VappHelper.getInstance().installSilently(filePath, new VappHelper.Callback() {
                @Override
                public void onFailure() {
                    Logger2.logWarn("DownloadMgr", "安装更新：" + pkgName + "失败");
                    StatisticsSender.getInstance().sendStatisticsWithEx1("download_glg_pkg", "install_fail", pkgName, false);
                    FileReader.deleteFile(new File(filePath));
                    onItemFinished();
                    Logger2.logDebug("DownloadMgr", "删除安装包：" + pkgName);
                }

                @Override
                public void onSuccess() {
                    Logger2.logDebug("DownloadMgr", "更新安装：" + pkgName + "成功");
                    StatisticsSender.getInstance().sendStatisticsWithEx1("download_glg_pkg", "install_success", pkgName, false);
                    FileReader.deleteFile(new File(filePath));
                    Logger2.logDebug("DownloadMgr", "删除更新安装包：" + pkgName);
                    onItemFinished();
                }
            });


        }

        /**
         * When the count reaches the size of pendingPkgNames, the manager's packages are refreshed
         * and pkgFlags is cleared for the next run. For example, with three pending packages the
         * third completion triggers this.
         */
        private void onItemFinished() {
            index += 1;
            if (index >= pendingPkgNames.size()) {
                GooglePkgManager.getInstance().refreshAll();
                GooglePkgManager.getInstance().pkgFlags.clear();
                Logger2.logDebug("DownloadMgr", "下载所有google更新完成");
            }
        }

        /**
         * Averages every entry in pkgFlags with integer division: entries 100, 50 and 0 give 150 /
         * 3 = 50, shown as "50%". Null entries add nothing but still count toward the size. The
         * lock on this listener keeps concurrent callbacks from interleaving their updates.
         */
        private void updateProgress() {
            synchronized (this) {
                int size = GooglePkgManager.getInstance().pkgFlags.size();
                if (size > 0) {
                    int total = 0;
                    for (String key : GooglePkgManager.getInstance().pkgFlags.keySet()) {
                        Integer progress = GooglePkgManager.getInstance().pkgFlags.get(key);
                        if (progress == null) continue;
                        total += progress;
                    }
                    int progress = total / size;
                    if(lastProgress==progress) return;
                    lastProgress = progress;
                    Logger2.logDebug("DownloadMgr", "开始下载google包进度：" + progress);
                    // The activity is dereferenced here without a null check; onFinish has already
                    // returned when it was null. The text is not updated once the activity is no
                    // longer alive.
                    if (!activity.isActivityAlive()) return;
                    progressText.setText(progress + "%");
                } else {
                    Logger2.logWarn("DownloadMgr", "需要下载的Size=" + size);
                }
            }
        }

    }

    /**
     * Ignores null info. If the account layout is already visible it returns early, so a later
     * call with different info does not change the header. Otherwise it fills the name, "ID:" plus
     * the uid and the logout label, and loads the avatar only when a photo URL is present. VIP
     * access also hides the ad container and the remove-ad label.
     */
    public void showUserInfo(com.weldevia.android.account.UserInfo userInfo) {
        if (userInfo == null) {
            Logger2.logWarn("AccountManager", "userInfo is null");
            return;
        }
        if (accountLayout.getVisibility() == View.VISIBLE) {
            return;
        }
        accountLayout.setVisibility(View.VISIBLE);
        displayNameView.setText(userInfo.getDisplayName());
        String uid = "ID:" + userInfo.getUid();
        uidView.setText(uid);
        loginButton.setText(activity.getString(R.string.logout));
        if (!TextUtils.isEmpty(userInfo.getPhotoUrl())) {
            GlideUtils.loadRoundedAvatar(avatarView, userInfo.getPhotoUrl(), true);
        }
        if (VipManager.getInstance().hasVipAccess()) {
            activity.adContainer.setVisibility(View.GONE);
            activity.findViewById(R.id.tv_remove_ad).setVisibility(View.GONE);
        }
    }

    /**
     * Returns true when the dialog is showing after the call. It returns false without showing
     * anything if the dialog has already been shown once (isPermissionSetGo), the release is below
     * Q, or installing unknown apps is already allowed. The dialog and its listeners are created
     * only on the first call that gets this far.
     */
    public boolean showPermissionDialog(Context context) {
        if (com.weldevia.android.autoupdate.AppConfig.isPermissionSetGo()) return false;
        if (!SystemCapabilities.isAndroidQOrLater()) {
            return false;
        }
        if (activity.getPackageManager().canRequestPackageInstalls()) {
            return false;
        }

        if (permissionDialog == null) {
            permissionDialog = new PermissionSettingDialog(context);
            permissionDialog.getWindow().setWindowAnimations(R.style.PermissionDialogExit);
            permissionDialog.setCloseListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Close logs the decline, dismisses the dialog and re-runs
                    // checkPermissionBanner. Because isPermissionSetGo is now true and the dialog
                    // is gone, the banner can take over.
                    if (permissionDialog.isShowing()) {
                        StatisticsSender.getInstance().sendStatistics("install_unknown_app_permission",
                                "dialog_disable_click", false);
                        permissionDialog.dismiss();
                        checkPermissionBanner();
                    }
                }
            });

            permissionDialog.setSettingListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Logger2.warn("open set");
                    // The dismissal is delayed 400 ms after settings is launched. The runnable
                    // checks that the dialog is still showing, since it may already have been
                    // dismissed by then.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (permissionDialog != null && permissionDialog.isShowing()) {
                                permissionDialog.dismiss();
                            }
                        }
                    }, 400);

                    StatisticsSender.getInstance().sendStatistics("install_unknown_app_permission",
                            "dialog_enable_click", false);
                    // setupViews reads this marker on the next setup to report that the grant came
                    // through the dialog.
                    com.weldevia.android.autoupdate.AppConfig.setPermissionPrecondition1("dialog");
                    Uri packageURI = Uri.parse("package:" + activity.getPackageName());
                    Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
                    // The intent carries FLAG_ACTIVITY_NEW_TASK, so the settings screen opens in a
                    // new task.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                }
            });
            // Cancelling with Back is handled like the close button: it logs a decline and lets
            // the banner appear.
            permissionDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    StatisticsSender.getInstance().sendStatistics("install_unknown_app_permission",
                            "dialog_disable_click", false);
                    checkPermissionBanner();
                }
            });
        }

        if (!permissionDialog.isShowing()) {
            // Setting isPermissionSetGo before the first show makes every later call return false
            // early, so the dialog appears at most once and the banner handles later reminders.
            com.weldevia.android.autoupdate.AppConfig.setPermissionSetGo(true);
            // Touches outside the dialog do not close it, so it ends only through close, Back or
            // the settings button.
            permissionDialog.setCanceledOnTouchOutside(false);
            permissionDialog.show();
            StatisticsSender.getInstance().sendStatistics("install_unknown_app_permission", "dialog_show", false);
        }
        return true;
    }

    public void onPause() {
    }
}
