/*
 * Shows one of two flows chosen by intent extras: when the plugin extra is true it asks the base
 * activity to launch the Chrome plugin, otherwise it shows a dialog offering to install Chrome
 * from the Play Store. Cancelling or confirming either dialog finishes the activity, and each
 * install-dialog action sends a statistics event tagged with the requested package name.
 * startDownload32Bit enqueues a download under task id "10001" and registers this activity with
 * the listener hub. onTaskUpdated reacts only to that id, installing the file and finishing, while
 * onDestroy unregisters the listener.
 */
package com.weldevia.android.ui.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.weldevia.android.base.BaseActivity;
import com.weldevia.android.autoupdate.AppConfig;
import com.weldevia.android.download.DownloadItem;
import com.weldevia.android.download.cache.DownloadListenerHub;
import com.weldevia.android.download.cache.DownloadManager;
import com.weldevia.android.download.cache.DownloadPaths;
import com.weldevia.android.ui.dialog.InstallChromeDialog;
import com.weldevia.android.update.UpdateHelper;
import com.weldevia.android.util.PlayStoreLauncher;
import com.weldevia.android.util.statistics.StatisticsSender;
import com.weldevia.framework.utils.AppContext;
import com.weldevia.framework.utils.log.Logger2;

/**
 * 下载安装用的 app 页面
 */
public class DownAppActivity extends BaseActivity implements DownloadManager.DownloadListener {
    private static final String TAG = "DownAppActivity";
    // 安装包名参数
    public static final String PACKAGE_EXTRA = "transact_package";
    // 是否需要插件参数
    public static final String NEED_PLUGIN_EXTRA = "transact_need_plugin";
    // 下载 app 包名
    public static final String CHROME_PACKAGE = "com.android.chrome";
    // 资源插件名
    private static final String CHROME_PLUGIN_NAME = "Chrome";

    // 是否加载插件
    private boolean needPlugin;
    // 安装的包名
    private String packageName = "";
    // 安装 Chrome 对话框
    InstallChromeDialog dialog;

    /**
     * The dialog instance is reused across calls, but both listeners are set again on each call.
     * They close over the same dialog and packageName fields, so reinstalling them is harmless.
     */
    public void showDownAppDialog() {
        if (dialog == null) {
            dialog = new InstallChromeDialog(this);
        }

        // Handles a cancel raised by the dialog itself, such as the back key. It sends the same
        // "dialog_close" event as the dialog's own cancel button below.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface info) {
                Logger2.log(TAG, "onCancel");
                dialog.dismiss();
                StatisticsSender.getInstance().sendStatisticsWithEx1("recommend_chrome_dialog", "dialog_close", packageName, false);
                finish();
            }
        });
        dialog.setListener(new InstallChromeDialog.InstallChromeListener() {
            @Override
            public void onCancel() {
                Logger2.log(TAG, "onDismissDialog");
                dialog.dismiss();
                StatisticsSender.getInstance().sendStatisticsWithEx1("recommend_chrome_dialog", "dialog_close", packageName, false);
                finish();
            }

            @Override
            public void onConfirm() {
                Logger2.log(TAG, "onInstallApp");
                StatisticsSender.getInstance().sendStatisticsWithEx1("recommend_chrome_dialog", "dialog_install_click", packageName, false);
                // The Play Store page opened is always Chrome's, whatever packageName was passed
                // in. packageName is only reported to statistics.
                PlayStoreLauncher.openMarketDetails(CHROME_PACKAGE);

                dialog.dismiss();
                finish();
            }
        });
        // Dismissing first means a repeated call closes a visible dialog and then shows it again,
        // rather than leaving a stale one on screen.
        if(dialog.isShowing()) {
            dialog.dismiss();
        }

        Logger2.log(TAG, "showDownAppDialog:" + packageName);
        StatisticsSender.getInstance().sendStatisticsWithEx1("recommend_chrome_dialog", "dialog_show", packageName, false);
        dialog.show();
    }

    @Override
    protected void startDownload32Bit() {
        final String url = AppConfig.getDownload32BitUrl();
        // The id "10001" must match the filter in onTaskUpdated, or completion of this download is
        // never acted on.
        DownloadItem item = DownloadListenerHub.getInstance().createTask("10001", url,
                DownloadPaths.getDownloadFilePath(url), 0);
        DownloadListenerHub.getInstance().enqueueTask(item);
        // Registering here ties this activity to a singleton hub, which is why onDestroy has to
        // remove it again.
        DownloadListenerHub.getInstance().addListener(this);
    }

    @Override
    protected void closeActivity() {
        finish();
    }

    @Override
    protected void setupDialogKeyListener() {
        if(pluginDialog == null) {
            return;
        }
        // Has no effect if the base class has not created pluginDialog yet, because of the early
        // return above.
        pluginDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // The repeat-count check makes a held back key act only on its first event.
                // Returning false still lets the dialog's default key handling run.
                if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    pluginDialog.dismiss();
                    finish();
                }
                return false; // 由系统来distribute这个keyevent
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger2.log(TAG, "onCreate");
        needPlugin = getIntent().getBooleanExtra(DownAppActivity.NEED_PLUGIN_EXTRA, false);
        // getStringExtra returns null when the extra is absent, which replaces the "" default, so
        // the statistics calls can then receive null as the package name.
        packageName = getIntent().getStringExtra(DownAppActivity.PACKAGE_EXTRA);

        if(needPlugin) {
            // 启动插件
            showLaunchDialog(CHROME_PLUGIN_NAME, CHROME_PACKAGE);
        }
        else {
            // 显示下载界面
            showDownAppDialog();
        }
    }

    @Override
    protected void onDestroy() {
        // Removed before super.onDestroy() so this finished activity is no longer registered with
        // the hub that startDownload32Bit added it to.
        DownloadListenerHub.getInstance().removeListener(this);
        super.onDestroy();
    }

    @Override
    public void onTaskUpdated(DownloadItem item) {
        // The id must match the one given to createTask in startDownload32Bit. Updates for other tasks are
        // ignored, as are all other statuses.
        if (TextUtils.equals(item.id, "10001")) {
            switch (item.getStatus()) {
                case 3:
                    // 下载完成，安装
                    UpdateHelper.installApk(AppContext.getContext(), item.filePath);
                    // The plugin dialog is dismissed before finish() so that no dialog window
                    // stays attached to the finishing activity.
                    if(pluginDialog != null && pluginDialog.isShowing()) {
                        pluginDialog.dismiss();
                    }
                    finish();
                    break;
                default:
            }
        }
    }
}
