package com.weldevia.android.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;

import com.weldevia.android.BackendTest;
import com.weldevia.android.R;
import com.weldevia.android.ui.activity.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NecessaryPermissionsTest extends BackendTest {

    @Test
    public void buttonsOpenTheTwoSettingsScreens() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.permission_setting_tip).performClick();
        NecessaryPermissionsActivity screen = Robolectric.buildActivity(NecessaryPermissionsActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        String appUri = "package:" + screen.getPackageName();

        screen.findViewById(R.id.install_permission_btn).performClick();
        Intent install = shadowOf(screen).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, install.getAction());
        assertEquals(appUri, install.getDataString());

        screen.findViewById(R.id.battery_permission_btn).performClick();
        Intent battery = shadowOf(screen).getNextStartedActivity();
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, battery.getAction());
        assertEquals(appUri, battery.getDataString());
    }
}
