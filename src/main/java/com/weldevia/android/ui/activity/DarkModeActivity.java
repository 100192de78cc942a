package com.weldevia.android.ui.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatDelegate;

import com.weldevia.android.R;
import com.weldevia.android.base.BaseActivity;
import com.weldevia.android.skin.SkinManager;
import com.weldevia.android.skin.config.SkinTypes;
import com.weldevia.android.util.LargeScreenHelper;
import com.weldevia.android.util.statistics.StatisticsSender;
import com.weldevia.framework.utils.AppContext;

/**
 * Lets the user pick the skin: light, dark, or following the system's night mode. The choice is
 * stored by SkinManager.
 */
public class DarkModeActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

    public static Intent getStartIntent() {
        return new Intent(AppContext.getContext(), DarkModeActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LargeScreenHelper.setOrientationByRotation(this);
        if (!LargeScreenHelper.isPad(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_dark_mode);
        findViewById(R.id.nav_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        RadioGroup modeGroup = findViewById(R.id.rg_dark_mode);
        // The current choice is checked before the listener is set, so it is not applied again.
        if (SkinManager.getInstance().isNightMode()) {
            modeGroup.check(R.id.rb_mode_system);
        } else if (SkinManager.getInstance().isBlackTheme()) {
            modeGroup.check(R.id.rb_mode_dark);
        } else {
            modeGroup.check(R.id.rb_mode_light);
        }
        modeGroup.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        SkinManager skinManager = SkinManager.getInstance();
        if (checkedId == R.id.rb_mode_light) {
            StatisticsSender.getInstance().sendStatistics("dark_mode", "select_light_mode", false);
            skinManager.setNightMode(false);
            skinManager.setMode(SkinTypes.Mode.DEFAULT);
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        } else if (checkedId == R.id.rb_mode_dark) {
            StatisticsSender.getInstance().sendStatistics("dark_mode", "select_dark_mode", false);
            skinManager.setNightMode(false);
            skinManager.setMode(SkinTypes.Mode.BLACK);
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        } else if (checkedId == R.id.rb_mode_system) {
            StatisticsSender.getInstance().sendStatistics("dark_mode", "select_follow_system", false);
            // With night mode on, SkinManager picks the skin from the system setting.
            skinManager.setNightMode(true);
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        }
    }
}
