package com.weldevia.android.base;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.weldevia.android.skin.SkinManager;
import com.weldevia.android.skin.observer.Observer;
import com.weldevia.android.skin.observer.ObserverList;
import com.weldevia.android.ui.dialog.Install64BitDialog;

import me.yokeyword.fragmentation.SupportActivity;

/**
 * Base of the app's screens: lifecycle flags, skin refresh, and the 32-bit plugin prompt whose
 * download and close steps the screens override.
 */
public abstract class BaseActivity extends SupportActivity implements Observer {

    protected Dialog pluginDialog;

    private boolean destroyed;

    private boolean paused;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SkinManager.getInstance().addObserver(this);
        applyStatusBarColor();
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    protected void onDestroy() {
        destroyed = true;
        SkinManager.getInstance().removeObserver(this);
        if (pluginDialog != null && pluginDialog.isShowing()) {
            pluginDialog.dismiss();
        }
        super.onDestroy();
    }

    public Context getContext() {
        return this;
    }

    public boolean isActivityDestroyed() {
        return destroyed || isDestroyed();
    }

    public boolean isActivityAlive() {
        return !isFinishing() && !isActivityDestroyed();
    }

    protected boolean canShowDialogs() {
        return isActivityAlive();
    }

    protected boolean isMainReady() {
        return isActivityAlive();
    }

    protected boolean isPaused() {
        return paused;
    }

    public boolean isLaunchCancelled() {
        return false;
    }

    public void onRetry() {
    }

    @Override
    public void onChanged(ObserverList ol, Object data) {
        refreshStyle();
    }

    public void refreshStyle() {
        applyStatusBarColor();
    }

    protected void applyStatusBarColor() {
    }

    /** Downloads the 32-bit plugin; screens that offer it override this. */
    protected void startDownload32Bit() {
    }

    protected void closeActivity() {
        finish();
    }

    protected void setupDialogKeyListener() {
    }

    /**
     * Asks the user to install the plugin that the app needs before it can run: install starts the
     * download, close leaves the screen.
     */
    protected void showLaunchDialog(String appName, String pkg) {
        if (!canShowDialogs()) {
            return;
        }
        final Install64BitDialog dialog = new Install64BitDialog(this);
        dialog.setPluginName(pkg);
        dialog.showPluginDesc(appName);
        dialog.setOnInstallClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startDownload32Bit();
            }
        });
        dialog.setOnCloseClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                closeActivity();
            }
        });
        pluginDialog = dialog;
        setupDialogKeyListener();
        dialog.show();
    }
}
