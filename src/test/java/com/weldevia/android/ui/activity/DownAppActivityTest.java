package com.weldevia.android.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import com.weldevia.android.BackendTest;
import com.weldevia.android.R;
import com.weldevia.android.autoupdate.AppConfig;
import com.weldevia.android.download.cache.DownloadPaths;
import com.weldevia.android.ui.dialog.Install64BitDialog;
import com.weldevia.android.ui.dialog.InstallChromeDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

/** Engine requests: the engine starts DownAppActivity with transact_package and transact_need_plugin. */
@RunWith(RobolectricTestRunner.class)
public class DownAppActivityTest extends BackendTest {


    /** The intent the engine sends when a clone asks for a browser the space lacks. */
    private static Intent engineRequest(boolean needPlugin) {
        return new Intent(Intent.ACTION_VIEW)
                .setClassName(RuntimeEnvironment.getApplication(), DownAppActivity.class.getName())
                .putExtra(DownAppActivity.NEED_PLUGIN_EXTRA, needPlugin)
                .putExtra(DownAppActivity.PACKAGE_EXTRA, DownAppActivity.CHROME_PACKAGE);
    }

    @Test
    public void chromeRequestShowsTheInstallChromeDialog() {
        DownAppActivity activity = Robolectric.buildActivity(DownAppActivity.class, engineRequest(false)).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof InstallChromeDialog && dialog.isShowing());

        dialog.findViewById(R.id.install_confirm).performClick();
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("market://details?id=com.android.chrome", store.getDataString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pluginRequestDownloadsThePluginAndOpensItsInstall() throws Exception {
        // The app keeps the download folder it chose first in the process; each test has its own.
        Field downloadDir = DownloadPaths.class.getDeclaredField("downloadDir");
        downloadDir.setAccessible(true);
        downloadDir.set(null, null);
        AppConfig.setDownload32BitUrl(server.getBaseUrl() + "/files/weldevia-plugin32.apk"); // as the global config gives it
        DownAppActivity activity = Robolectric.buildActivity(DownAppActivity.class, engineRequest(true)).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof Install64BitDialog && dialog.isShowing());
        dialog.findViewById(R.id.btn_install).performClick();
        waitFor(activity::isFinishing);
        assertTrue(activity.isFinishing());
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
    }
}
