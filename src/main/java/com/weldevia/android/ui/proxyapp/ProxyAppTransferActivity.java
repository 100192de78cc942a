/*
 * Receives a start request naming a proxy package, a real package and a version, then installs,
 * updates or starts the real app through a ProxyAppTransfer presenter. onCreate binds the views,
 * creates the model and presenter, and asks for permissions. Once onPermissionsGranted runs,
 * checkAndLaunch may send the user to SplashActivity, or it reads the intent and picks install,
 * update or start. The presenter reports back through the TransferCallback methods, which change
 * the views or close the screen. A separate 32-bit download path listens on the shared download
 * hub until its own task reaches status 3, and onDestroy undoes the presenter and listener links.
 */
package com.weldevia.android.ui.proxyapp;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.airbnb.lottie.LottieAnimationView;
import com.weldevia.android.permission.PermissionCheckManager;
import com.weldevia.android.R;
import com.weldevia.android.appinstall.GooglePkgManager;
import com.weldevia.android.autoupdate.AppConfig;
import com.weldevia.android.base.BasePermissionActivity;
import com.weldevia.android.data.model.ProxyAppModel;
import com.weldevia.android.download.DownloadItem;
import com.weldevia.android.download.cache.DownloadListenerHub;
import com.weldevia.android.download.cache.DownloadManager;
import com.weldevia.android.download.cache.DownloadPaths;
import com.weldevia.android.skin.SkinManager;
import com.weldevia.android.ui.activity.SplashActivity;
import com.weldevia.android.update.UpdateHelper;
import com.weldevia.framework.utils.AppContext;
import com.weldevia.framework.utils.log.Logger2;
import com.weldevia.virtual.client.core.VirtualCore;

public class ProxyAppTransferActivity
        extends BasePermissionActivity
        implements DownloadManager.DownloadListener,
        ProxyAppTransfer.TransferCallback {

    private static final String LOG_TAG = "ProxyAppTransfer";
    /**
     * parseIntentParams rejects any intent whose action differs from this one.
     */
    private static final String ACTION_START_APP = "com.weldevia.android.action.start.app";
    private static final String EXTRA_PROXY_PACKAGE_NAME = "start_proxy_package_name";
    private static final String EXTRA_REAL_PACKAGE_NAME = "start_real_package_name";
    private static final String EXTRA_REAL_APP_VERSION = "start_real_app_version";

    private static final String INSTALL_APP_TYPE_KEY = "install_app_type";
    /**
     * Passed to SplashActivity.startFrom when this screen hands off to the splash screen.
     */
    public static final String FROM_PROXY_APP = "from_proxy_app";
    private LottieAnimationView openAnimView;
    private ImageView logoView;
    private TextView openTextView;
    private TextView waitTimeView;
    /**
     * Created in bindViews and filled in by parseIntentParams. Every later use depends on that
     * order.
     */
    private ProxyAppModel appModel;
    private ProxyAppTransfer launchPresenter;

    /**
     * Returns true only when the action matches, both package names are non-empty and the version
     * is above zero. A missing version extra defaults to 0, so it fails. The model's fields can
     * already be set when this returns false.
     */
    private boolean parseIntentParams() {
        Intent intent = getIntent();
        if (intent == null) {
            return false;
        }
        if (!TextUtils.equals(intent.getAction(), ACTION_START_APP)) {
            return false;
        }
        // 解析传入的包名
        appModel.setProxyPackageName(intent.getStringExtra(EXTRA_PROXY_PACKAGE_NAME));
        appModel.setRealPackageName(intent.getStringExtra(EXTRA_REAL_PACKAGE_NAME));
        if (TextUtils.isEmpty(appModel.getProxyPackageName()) ||
                TextUtils.isEmpty(appModel.getRealPackageName())) {
            return false;
        }
        appModel.setAppVersion(intent.getIntExtra(EXTRA_REAL_APP_VERSION, 0));
        Logger2.i(LOG_TAG, appModel.getAppName() + " version:" + appModel.getAppVersion());
        return appModel.getAppVersion() > 0;
    }

    private void checkAndLaunch() {

        // This gate runs before the intent is parsed. Missing Google apps or a due update popup
        // therefore redirect even for an invalid intent.
        if (!GooglePkgManager.getInstance().areGoogleAppsInstalled() || UpdateHelper.shouldShowPopup(UpdateHelper.getUpdateInfo(), false)) {
            // 如果没有安装google 服务，跳转到主界面去安装google 服务和应用升级
            // 如果检测到需要应用升级，也跳转到主界面升级。
            SplashActivity.startFrom(FROM_PROXY_APP);
            finish();
            return;
        }

        if (!parseIntentParams()) {
            Logger2.w(LOG_TAG, "parameter invalid");
            finish();
            return;
        }

        // The loading animation and wait text appear only after the parameters have passed
        // validation.
        openAnimView.setVisibility(View.VISIBLE);
        if (SkinManager.getInstance().isBlackTheme()) {
            openAnimView.setAnimation("loading_dark.json");
        } else {
            openAnimView.setAnimation("loading_light.json");
        }
        waitTimeView.setVisibility(View.VISIBLE);

        logoView.setImageDrawable(appModel.getLogoDrawable());
        // The presenter gets mode 1 when VirtualCore lacks the real package. It gets mode 2 when
        // the package is installed but isUpdateRequired returns true. Otherwise the app starts
        // directly.
        if (!VirtualCore.get().isAppInstalled(appModel.getRealPackageName())) {
            //启动流程，检查是否安装，如果没有安装就去安装
            launchPresenter.installOrUpdate(appModel, 1);
        } else {
            // 已经安装了，检测是否需要升级
            boolean updateRequired = launchPresenter.isUpdateRequired(appModel.getRealPackageName(), appModel.getAppVersion());
            if (updateRequired) {
                launchPresenter.installOrUpdate(appModel, 2);
            } else {
                // 不需要升级，直接启动
                launchPresenter.startProxyApp(appModel);
            }
        }
    }

    /**
     * Must run before checkAndLaunch, because it creates appModel and launchPresenter. The
     * presenter receives this activity as its callback.
     */
    private void bindViews() {
        openAnimView = findViewById(R.id.tv_open_anim_view);
        openTextView = findViewById(R.id.tv_open_text);
        logoView = findViewById(R.id.iv_app_icon);
        waitTimeView = findViewById(R.id.tv_wait_time);

        // 初始化相关mode
        appModel = new ProxyAppModel();
        launchPresenter = new ProxyAppTransfer(this);
    }

    @Override
    protected void onPermissionsGranted() {
        checkAndLaunch();
    }

    @Override
    protected void startDownload32Bit() {
        // 创建下载任务并监听其状态
        String downloadUrl = AppConfig.getDownload32BitUrl();
        // The fixed id "10001" is what onTaskUpdated matches on. Other hub tasks are ignored.
        DownloadItem downloadItem = DownloadListenerHub.getInstance().createTask("10001",
                downloadUrl, DownloadPaths.getDownloadFilePath(downloadUrl),
                0);
        DownloadListenerHub.getInstance().enqueueTask(downloadItem);
        // The listener is registered on a singleton hub, so onDestroy must remove it.
        DownloadListenerHub.getInstance().addListener(this);
    }

    @Override
    protected void closeActivity() {
        finish();
    }

    @Override
    public void onTaskUpdated(DownloadItem task) {
        // Every task update reaches this hub listener, so only the task created in
        // startDownload32Bit is handled. On status 3 its file is installed and the screen closes.
        if (TextUtils.equals(task.id, "10001")) {
            if (task.getStatus() == 3) {
                UpdateHelper.installApk(AppContext.getContext(), task.filePath);
                // pluginDialog is inherited. It is dismissed before finish so it does not outlive
                // the screen.
                if (pluginDialog != null && pluginDialog.isShowing()) {
                    pluginDialog.dismiss();
                }
                finish();
            }
        }
    }

    @Override
    public void hideProgress() {
        closeActivity();
    }

    @Override
    protected void setupDialogKeyListener() {
        // Dismissing the dialog closes the activity. The isFinishing check skips a second finish
        // when the activity is already closing, for example after onTaskUpdated.
        if (pluginDialog == null) return;

        pluginDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (!ProxyAppTransferActivity.this.isFinishing()) {
                    ProxyAppTransferActivity.this.finish();
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_proxy_apk_manager);

        bindViews();

        checkAndRequestPermissions(false);
        Logger2.i(LOG_TAG, "==onCreate==");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (launchPresenter != null) {
            // The presenter's callback is detached and the reference dropped, so the presenter no
            // longer holds this destroyed activity.
            launchPresenter.detachCallback();
            launchPresenter = null;
        }
        //取消注册监听
        DownloadListenerHub.getInstance().removeListener(this);
        if (pluginDialog != null && pluginDialog.isShowing()) {
            pluginDialog.dismiss();
            pluginDialog = null;
        }
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only stores the new intent and does not rerun checkAndLaunch. The new extras are read
        // the next time parseIntentParams runs.
        setIntent(intent);
        Logger2.i(LOG_TAG, "==onNewIntent==");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PermissionCheckManager.PERMISSION_REQUEST_CODE) {
            PermissionCheckManager.onRequestPermissionsResult(this, permissions, grantResults);
            // The activity finishes after any result for this request code, whatever the grant
            // outcome.
            finish();
        }
    }

    @Override
    public void onMessage(String msg) {
        openTextView.setText(msg);
    }

    @Override
    public void onStatusChanged(int status) {
        // Every status hides the wait-time text. Status 1 also hides the animation and the message
        // text.
        waitTimeView.setVisibility(View.GONE);
        if (status == 1) {
            openAnimView.setVisibility(View.GONE);
            openTextView.setVisibility(View.GONE);
        }
    }

    @Override
    public void startApp(String appName, String packageName) {
        // The app name and package are passed straight to the inherited showLaunchDialog.
        showLaunchDialog(appName, packageName);
    }

    @Override
    public Activity getActivity() {
        return this;
    }
}
