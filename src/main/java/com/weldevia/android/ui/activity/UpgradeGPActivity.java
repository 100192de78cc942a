/*
 * Shows a loading screen for a package in the VirtualCore environment while the Play Store package
 * is reset. launch passes a user id and target package as extras; onCreate finishes at once if
 * either is missing, then picks the Play Store label and icon, falling back to this app's launcher
 * icon and "Gstore" when the store is disabled and has no launcher entry. checkGooglePlayState
 * clears the store's data through VappHelper and, on success, either launches the store itself or
 * opens the target's details page in the store. Once installingPackage is set, the next onPause
 * closes this screen.
 */
package com.weldevia.android.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.weldevia.android.R;
import com.weldevia.android.autoupdate.AppConfig;
import com.weldevia.android.base.BaseActivity;
import com.weldevia.android.skin.SkinManager;
import com.weldevia.android.util.LargeScreenHelper;
import com.weldevia.android.util.PlayStoreLauncher;
import com.weldevia.android.vappsolution.VappHelper;
import com.weldevia.android.appinstall.InstalledAppManager;
import com.weldevia.framework.utils.log.Logger2;
import com.weldevia.virtual.client.ipc.VirtualPackageManager;
import com.weldevia.virtual.client.core.VirtualCore;
import com.weldevia.virtual.server.pm.PackageSetting;

public class UpgradeGPActivity extends BaseActivity {

    LottieAnimationView loadingAnimView;
    private int userId;
    private String targetPackage;
    /**
     * Name placed into the status texts; replaced by the store's own label when it can be read.
     */
    private String appLabel = "Gstore";
    /**
     * Null until installGooglePlay runs, so onPause closes the screen only after the store has
     * been handed control.
     */
    private String installingPackage;
    public static final String GOOGLE_PLAY_PACKAGE = "com.android.vending";

    public static void launch(int userId, String packageName) {
        Context context = VirtualCore.get().getContext();
        Intent intent = new Intent(context, UpgradeGPActivity.class);
        intent.putExtra("_VA_|user_id", userId);
        intent.putExtra("_VA_|pkg_name", packageName);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Zero animations here, together with FLAG_ACTIVITY_NO_ANIMATION in launch, mean no
        // transition plays when the screen opens.
        overridePendingTransition(0, 0);
        super.onCreate(savedInstanceState);

        // Set orientation
        LargeScreenHelper.setOrientationByRotation(this);
        if (!LargeScreenHelper.isPad(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }

        this.targetPackage = intent.getStringExtra("_VA_|pkg_name");
        // -1 marks a missing user id extra, which the check below treats like a missing package.
        this.userId = intent.getIntExtra("_VA_|user_id", -1);

        if (this.targetPackage == null || this.userId == -1) {
            finish();
            return;
        }

        Drawable drawable;

        // The host package manager loads the label and icon in both branches below, even when the
        // package info comes from the virtual package manager.
        PackageManager packageManager = VirtualCore.get().getHostPackageManager();
        if (isGooglePlayMissing()) {
            this.appLabel = "Gstore";
            drawable = getResources().getDrawable(R.mipmap.ic_launcher);
        } else {
            try {
                PackageSetting ps = VirtualCore.get().getPackageSetting(GOOGLE_PLAY_PACKAGE);
                // With appMode 0, the label and icon come from the virtual package manager for
                // user 0. Any other mode reads them from the host package manager.
                if (ps != null && ps.appMode == 0) {
                    // A null package info here makes the field access throw, which the catch below
                    // handles like any other failure.
                    this.appLabel = VirtualPackageManager.get().getPackageInfo(GOOGLE_PLAY_PACKAGE, 0, 0).applicationInfo.loadLabel(packageManager).toString();
                    drawable = VirtualPackageManager.get().getPackageInfo(GOOGLE_PLAY_PACKAGE, 0, 0).applicationInfo.loadIcon(packageManager);
                } else {
                    this.appLabel = packageManager.getPackageInfo(GOOGLE_PLAY_PACKAGE, 0).applicationInfo.loadLabel(packageManager).toString();
                    drawable = packageManager.getPackageInfo(GOOGLE_PLAY_PACKAGE, 0).applicationInfo.loadIcon(packageManager);
                }
            } catch (Exception e) {
                // Any failure to read the label or icon, including NameNotFoundException from the
                // host package manager, ends the screen before a layout is set.
                Logger2.error("VAppStart", e.getMessage());
                e.printStackTrace();
                finish();
                return;
            }
        }

        setContentView(R.layout.activity_upgrade_gpactivity);
        ((ImageView) findViewById(R.id.iv_loading)).setImageDrawable(drawable);
        loadingAnimView = (LottieAnimationView) findViewById(R.id.tv_open_anim_view);
        if (SkinManager.getInstance().isBlackTheme()) {
            loadingAnimView.setAnimation("loading_dark.json");
        } else {
            loadingAnimView.setAnimation("loading_light.json");
        }
        checkGooglePlayState();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Once installGooglePlay has opened the store or its details page, this screen is paused
        // and closes itself, so coming back does not show the loading screen again.
        if (TextUtils.equals(GOOGLE_PLAY_PACKAGE, this.installingPackage) ) {
            finish();
        }
    }

    /**
     * True only when AppConfig disables Google Play and InstalledAppManager finds no launcher
     * entry for it; either condition alone gives false.
     */
    private boolean isGooglePlayMissing() {
        if (AppConfig.isGooglePlayDisabled() &&
            InstalledAppManager.getInstance().findLauncherApp(GOOGLE_PLAY_PACKAGE) == null) {
            return true;
        }
        return false;
    }

    private void checkGooglePlayState() {
        showUpdatingText(this.appLabel);
        VappHelper.getInstance().clearPackageData(GOOGLE_PLAY_PACKAGE, new VappHelper.Callback() {
            @Override
            public void onSuccess() {
                // The callback can run after the screen is gone; then it only finishes. A failed
                // clear also finishes, so the store is never opened in that case.
                if (!isActivityAlive()) {
                    finish();
                    return;
                }
                installGooglePlay();
            }

            @Override
            public void onFailure() {
                finish();
            }
        });
    }
    
    private void installGooglePlay() {
        showLoadingText(this.appLabel);
        this.installingPackage = GOOGLE_PLAY_PACKAGE;
        // When the target is the store itself it is launched directly and both callback outcomes
        // are ignored; any other target opens the store's details page for that package.
        if (TextUtils.equals(GOOGLE_PLAY_PACKAGE, targetPackage)) {
            String pkgName = GOOGLE_PLAY_PACKAGE;
            VappHelper.getInstance().launchPackage(
                    pkgName, new VappHelper.Callback() {
                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onFailure() {
                        }
                    });
        } else {
            PlayStoreLauncher.openMarketDetails(targetPackage);
        }
    }

    private void showUpdatingText(String appName) {
        String text = String.format(getString(R.string.update_app), appName);
        setOpenText(text);
    }
    private void showLoadingText(String appName) {
        String loadingText = getString(R.string.loading);
        // Drops "..." so the app name can follow, e.g. "Loading..." with "Gstore" becomes "Loading
        // Gstore".
        loadingText = loadingText.replace("...", "");
        String text = String.format(loadingText + " %s", appName);
        setOpenText(text);
    }

    private void showStartingText(String appName) {
        String text = String.format(getString(R.string.app_start), appName);
        setOpenText(text);
    }

    private void setOpenText(String text) {
        ((TextView) findViewById(R.id.tv_open_text)).setText(text);
    }

}
