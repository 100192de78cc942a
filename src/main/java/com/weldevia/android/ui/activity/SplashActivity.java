/*
 * Runs the launch screen: it reads which caller started it, asks for permissions through
 * BasePermissionActivity, then either opens MainActivity directly or loads a splash ad first. The
 * ad's completion task opens MainActivity, but if the activity is paused at that moment it sets
 * pendingFinish instead and onResume opens MainActivity later. onStop marks the ad as clicked, so
 * returning to this screen after leaving it also moves on. Each start also reports whether the
 * system is in dark mode.
 */
package com.weldevia.android.ui.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.weldevia.android.WeldeViaApplication;
import com.weldevia.android.R;
import com.weldevia.android.base.BasePermissionActivity;
import com.weldevia.android.data.ads.AdConstants;
import com.weldevia.android.data.ads.AdFlagTask;
import com.weldevia.android.data.ads.InsertAdManager;
import com.weldevia.android.data.ads.SplashAdManager;
import com.weldevia.android.skin.SkinResources;
import com.weldevia.android.ui.activity.main.MainActivity;
import com.weldevia.android.util.LargeScreenHelper;
import com.weldevia.android.util.statistics.StatisticsSender;
import com.weldevia.android.appinstall.GooglePkgManager;

public class SplashActivity extends BasePermissionActivity {
    private static final String EXTRA_FROM = "from";

    private RelativeLayout bottomLayout;

    private SplashAdManager splashAd;

    private String fromSource;

    /**
     * Set when the ad finished while paused; proceedIfReady checks it on the next resume.
     */
    private boolean pendingFinish = false;

    private void initSplashAd() {
        bottomLayout = findViewById(R.id.rl_bottom);
        splashAd = new SplashAdManager(this, findViewById(R.id.ad_container), findViewById(R.id.splash_ad_view), findViewById(R.id.tv_remove_ad),
                AdConstants.AdSceneIds.launchSplash, new AdFlagTask() {
            @Override
            public void run() {
                super.run();
                // The task can fire after the activity is gone; it then does nothing.
                if (!isActivityAlive()) return;
                if (isPaused()) {
                    pendingFinish = true;
                } else {
                    openMainActivity();
                }
            }
        });
        splashAd.setCallback(new SplashAdManager.SplashCallback() {
            @Override
            public void onSplashShown() {
                bottomLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Opens MainActivity on resume only if a finish was deferred or the ad reports a click;
     * otherwise it returns and the splash stays up.
     */
    private void proceedIfReady() {
        if (!pendingFinish) {
            if (splashAd == null || !splashAd.isClicked()) {
                return;
            }
        }
        openMainActivity();
    }

    /**
     * finish removes the splash so Back from MainActivity does not land here again.
     */
    private void openMainActivity() {
        MainActivity.startMainActivity("from_splash");
        finish();
    }

    @Override
    protected void onPermissionsGranted() {
        // TextUtils.equals treats a null fromSource as no match. Callers passing from_proxy_app
        // skip the ad, as do Marshmallow or later devices where Google apps are reported missing;
        // only the remaining cases load the ad.
        if (TextUtils.equals(fromSource, "from_proxy_app")) {
            openMainActivity();
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    && !GooglePkgManager.getInstance().areGoogleAppsInstalled()) {
                openMainActivity();
            } else {
                splashAd.loadSplash();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set orientation
        LargeScreenHelper.setOrientationByRotation(this);
        if (!LargeScreenHelper.isPad(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            // Pass the initial orientation to the insert ad manager
            InsertAdManager.getInstance().onScreenOrientationChanged(getRequestedOrientation());
        }
        setContentView(R.layout.activity_splash);
        if (getIntent() != null) {
            fromSource = getIntent().getStringExtra(EXTRA_FROM);
        }
        // splashAd must exist before the permission check, because onPermissionsGranted calls
        // loadSplash on it.
        initSplashAd();
        checkAndRequestPermissions(false);
        if (new SkinResources(getResources()).isSystemNightMode()) {
            StatisticsSender.getInstance().sendStatistics("dark_mode", "system_dark_mode", false);
        } else {
            StatisticsSender.getInstance().sendStatistics("dark_mode", "system_light_mode", false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        proceedIfReady();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (splashAd != null) {
            // Leaving the screen, for example by following the ad into another app, counts as a
            // click, so proceedIfReady opens MainActivity at the next onResume.
            splashAd.markClicked();
        }
    }

    /**
     * NEW_TASK is needed because the application context is not an activity; from becomes the
     * extra read into fromSource.
     */
    public static void startFrom(String from) {
        Intent intent = new Intent(WeldeViaApplication.getAppContext(), SplashActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(EXTRA_FROM, from);
        WeldeViaApplication.getAppContext().startActivity(intent);
    }
}
