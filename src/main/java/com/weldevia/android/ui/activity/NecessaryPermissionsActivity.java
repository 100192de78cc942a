/*
 * Shows a screen that lets the user open two system settings pages: the per-app permission to
 * install unknown apps (Android Q or later) and the request to ignore battery optimization
 * (Marshmallow or later). onCreate finds the views, hides rows the platform level does not
 * support, wires the buttons, then reports which enabled buttons were shown. Each button's label
 * and enabled state mirror the current system grant and are refreshed in onResume, so returning
 * from a settings page greys out a permission the user just turned on. Clicks, shows and a
 * confirmed battery exemption are reported through StatisticsSender.
 */
package com.weldevia.android.ui.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.weldevia.android.R;
import com.weldevia.android.autoupdate.AppConfig;
import com.weldevia.android.base.BaseActivity;
import com.weldevia.android.util.LargeScreenHelper;
import com.weldevia.android.util.SystemCapabilities;
import com.weldevia.android.util.statistics.StatisticsSender;
import com.weldevia.framework.utils.log.Logger2;

public class NecessaryPermissionsActivity extends BaseActivity {

    private static final String TAG = NecessaryPermissionsActivity.class.getSimpleName();

    Button installPermissionButton;
    Button batteryPermissionButton;
    RelativeLayout installPermissionLayout;
    RelativeLayout batteryPermissionLayout;
    ImageView backButton;
    /**
     * Request code sent with the battery settings intent; onActivityResult compares against it so
     * only results from that request are counted.
     */
    private static final int REQUEST_BATTERY_OPTIMIZATION = 11;
    private void setClickListeners() {
        //返回按钮
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NecessaryPermissionsActivity.this.finish();
            }
        });
        //电池优化按钮
        batteryPermissionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Logger2.debug(TAG, "mBatteryPermission click");
                StatisticsSender.getInstance().sendStatistics("permission_banner", "battery_optimization_enable_button_click", false);
                requestBatteryOptimizationSettings();
            }
        });
        //安装权限 安装未知来源应用
        installPermissionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Logger2.debug(TAG, "mInstallPermission click");
                AppConfig.setPermissionPrecondition1("page");
                //统计用户点击 安装权限
                StatisticsSender.getInstance().sendStatistics("permission_banner", "install_unknown_app_enable_button_click", false);
                // The package: URI scopes the unknown-sources settings page to this app instead of
                // the global list.
                Uri packageURI = Uri.parse("package:" + getPackageName());
                Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
                // Started with startActivity rather than for a result, so nothing comes back here;
                // the button only changes when onResume calls updateButtonStates.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
    }

    /**
     * An already granted permission gets the "opened" text and a disabled button, a missing one
     * gets "open" and an enabled button. Levels below Q (install) or Marshmallow (battery) are
     * skipped, matching the rows initViews hides. Runs from initViews and on every onResume, so
     * the button fields must already be assigned.
     */
    private void updateButtonStates() {
        //更新安装权限按钮状态
        if (SystemCapabilities.isAndroidQOrLater()) {
            if (SystemCapabilities.canInstallPackages(this)) {
                installPermissionButton.setText(R.string.necessary_permission_opened);
                installPermissionButton.setEnabled(false);
            } else {
                installPermissionButton.setText(R.string.necessary_permission_open);
                installPermissionButton.setEnabled(true);
            }
        }
        //更新电池优化按钮状态
        if (SystemCapabilities.isMarshmallowOrLater()) {
            if (SystemCapabilities.isBatteryOptimizationIgnored(this)) {
                batteryPermissionButton.setText(R.string.necessary_permission_opened);
                batteryPermissionButton.setEnabled(false);
            } else {
                batteryPermissionButton.setText(R.string.necessary_permission_open);
                batteryPermissionButton.setEnabled(true);
            }
        }
    }
    
    /**
     * Must run after setContentView, since findViewById finds nothing before a layout is set;
     * setClickListeners and trackButtonShown read the fields assigned here.
     */
    private void initViews() {
        // 初始化按钮和后返回键
        installPermissionButton = (Button) findViewById(R.id.install_permission_btn);
        batteryPermissionButton = (Button) findViewById(R.id.battery_permission_btn);
        backButton = (ImageView) findViewById(R.id.nav_back);
        installPermissionLayout = (RelativeLayout) findViewById(R.id.rl_install_permission);
        batteryPermissionLayout = (RelativeLayout) findViewById(R.id.rl_battery_permission);

        if (SystemCapabilities.isAndroidQOrLater()) {
            installPermissionLayout.setVisibility(View.VISIBLE);
        } else {
            installPermissionLayout.setVisibility(View.GONE);
        }

        if (SystemCapabilities.isMarshmallowOrLater()) {
            batteryPermissionLayout.setVisibility(View.VISIBLE);
        } else {
            batteryPermissionLayout.setVisibility(View.GONE);
        }
        updateButtonStates();
    }
    // 当按钮可见时，统计用户看到按钮
    private void trackButtonShown() {
        // 是否显示该按钮
        if(batteryPermissionLayout.getVisibility()==View.VISIBLE){
            // Only an enabled button counts as shown, so a permission already granted when the
            // screen opens sends no show event; this runs once from onCreate, not on resume.
            if(batteryPermissionButton.isEnabled()){
                StatisticsSender.getInstance().sendStatistics("permission_banner", "battery_optimization_enable_button_show", false);
            }
        }
        if(installPermissionLayout.getVisibility()==View.VISIBLE){
            if(installPermissionButton.isEnabled()){
                StatisticsSender.getInstance().sendStatistics("permission_banner", "install_unknown_app_enable_button_show", false);
            }
        }
    }
    /**
     * Any exception from startActivityForResult, such as ActivityNotFoundException when no
     * activity handles the action, is printed and the click then does nothing.
     */
    public void requestBatteryOptimizationSettings() {
        // 打开应用的电池优化设置页面
        try {
            Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
            intent.setData(Uri.parse("package:" + getPackageName()));
            startActivityForResult(intent, REQUEST_BATTERY_OPTIMIZATION);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The enabled event needs both the matching request code and an exemption that is in place
        // now, regardless of resultCode; declining sends nothing.
        if(SystemCapabilities.isMarshmallowOrLater()) {
            if(SystemCapabilities.isBatteryOptimizationIgnored(this)) {
                if (requestCode == REQUEST_BATTERY_OPTIMIZATION) {
                    Logger2.debug(TAG, "onActivityResult" + requestCode);
                    StatisticsSender.getInstance().sendStatistics("permission_banner", "battery_optimization_enabled", false);
                }
            }
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set orientation
        LargeScreenHelper.setOrientationByRotation(this);
        // Phones are locked to portrait; tablets keep the orientation set by
        // setOrientationByRotation.
        if (!LargeScreenHelper.isPad(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Translucent status bar for landscape mode on PAD
        if (LargeScreenHelper.isLandscape(this) && LargeScreenHelper.isPad(this)) {
            LargeScreenHelper.setTranslucentStatusBar(this);
        }
        setContentView(R.layout.activity_necessary_permissions);
        // initViews must come before setClickListeners and trackButtonShown, which use the view
        // fields it assigns.
        initViews();
        setClickListeners();
        trackButtonShown();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads both grants after returning from a settings page, since neither settings intent
        // updates the buttons directly.
        updateButtonStates();
    }
}
