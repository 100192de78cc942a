package com.weldevia.android.clone;

import static com.weldevia.android.clone.Clones.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.weldevia.android.BackendTest;
import com.weldevia.android.R;
import com.weldevia.android.appinstall.InstalledAppManager;
import com.weldevia.android.ui.activity.UpgradeGPActivity;
import com.weldevia.android.ui.activity.VappLoadingActivity;
import com.weldevia.android.ui.activity.main.MainActivity;
import com.weldevia.virtual.client.core.VirtualCore;
import com.weldevia.virtual.client.ipc.VirtualPackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

/** Launch, delete, clear and upgrade a clone through the engine stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CloneLaunchTest extends BackendTest {

    @Test
    public void tappingAnInstalledCloneStartsTheHostLaunchIntent() {
        installOnDevice("com.example.tap", "Tap", 3);
        cloneApp("com.example.tap");
        MainActivity main = mainScreen("com.example.tap");
        grid(main).performItemClick(null, position(main, "com.example.tap"), 0);
        settleUntil(() -> shadowOf(app()).peekNextStartedActivity() != null);
        Intent launched = nextStarted();
        assertEquals("com.example.tap", launched.getComponent().getPackageName());
        assertEquals("com.example.tap.Main", launched.getComponent().getClassName());
    }

    @Test
    public void deleteFromThePopupRemovesTheCloneFromScreenAndEngine() {
        installOnDevice("com.example.del", "Del", 3);
        cloneApp("com.example.del");
        MainActivity main = mainScreen("com.example.del");
        View popup = longPress(main, "com.example.del");
        popup.findViewById(R.id.layout_delete).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        confirm.findViewById(R.id.delete_confirm).performClick();
        settleUntil(() -> position(main, "com.example.del") < 0);
        assertFalse(confirm.isShowing());
        assertFalse(VirtualCore.get().isAppInstalled("com.example.del"));
    }

    @Test
    public void upgradeFromThePopupClearsGooglePlayDataAndOpensTheStorePage() throws Exception {
        installOnDevice("com.android.vending", "Play", 80);
        installOnDevice("com.example.up", "Up", 3);
        cloneApp("com.android.vending");
        cloneApp("com.example.up");
        File playData = new File(app().getFilesDir(), "virtual/user/0/com.android.vending/cache.db");
        File upData = new File(app().getFilesDir(), "virtual/user/0/com.example.up/prefs.xml");
        assertTrue(playData.createNewFile() && upData.createNewFile());
        MainActivity main = mainScreen("com.example.up");
        View popup = longPress(main, "com.example.up");
        popup.findViewById(R.id.layout_upgrade).performClick();
        Intent upgrade = nextStarted();
        assertEquals(UpgradeGPActivity.class.getName(), upgrade.getComponent().getClassName());
        Robolectric.buildActivity(UpgradeGPActivity.class, upgrade).setup();
        settleUntil(() -> shadowOf(app()).peekNextStartedActivity() != null);
        Intent store = nextStarted();
        assertEquals("market://details?id=com.example.up", store.getDataString());
        assertEquals("com.android.vending", store.getPackage());
        assertFalse(playData.exists());
        assertTrue(upData.exists());
    }

    @Test
    public void loadingScreenOpensTheStorePageForAnAppNotOnTheDevice() {
        installOnDevice("com.android.vending", "Play", 80);
        VappLoadingActivity.launch(0, "com.example.absent");
        ActivityController<VappLoadingActivity> loading = Robolectric.buildActivity(VappLoadingActivity.class, nextStarted()).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent store = nextStarted();
        assertEquals("market://details?id=com.example.absent", store.getDataString());
        assertEquals("com.android.vending", store.getPackage());
        // Leaving the screen and coming back does not open the store a second time.
        loading.pause().stop().restart().start().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertNull(nextStarted());
    }

    @Test
    public void loadingScreenClosesWhenTheAppCannotBeLookedUp() {
        installOnDevice("com.example.gone", "Gone", 3);
        cloneApp("com.example.gone");
        shadowOf(app().getPackageManager()).deletePackage("com.example.gone");
        VappLoadingActivity.launch(0, "com.example.gone");
        assertTrue(Robolectric.buildActivity(VappLoadingActivity.class, nextStarted()).setup().get().isFinishing());
        // The clone goes again, so the main screen of later tests lists no more apps than before.
        VirtualCore.get().uninstallPackage("com.example.gone");
        settleUntil(() -> InstalledAppManager.getInstance().findLauncherApp("com.example.gone") == null);
    }

    @Test
    public void loadingScreenUpdatesAnOutdatedCloneBeforeLaunchingIt() {
        installOnDevice("com.example.old", "Old", 5);
        cloneApp("com.example.old");
        installOnDevice("com.example.old", "Old", 6);
        VappLoadingActivity.launch(0, "com.example.old");
        VappLoadingActivity loading = Robolectric.buildActivity(VappLoadingActivity.class, nextStarted()).setup().get();
        assertEquals("Updating Old", ((TextView) loading.findViewById(R.id.tv_open_text)).getText().toString());
        settleUntil(() -> shadowOf(app()).peekNextStartedActivity() != null);
        assertEquals(6, VirtualPackageManager.get().getPackageInfo("com.example.old", 0, 0).versionCode);
        assertEquals("com.example.old", nextStarted().getComponent().getPackageName());
    }

    @Test
    public void failedUpdateReportsTheErrorClosesTheScreenAndLaunchesNothing() {
        installOnDevice("com.example.broken", "Broken", 5);
        cloneApp("com.example.broken");
        // The device's newer copy has no readable APK, so the engine cannot install it.
        installOnDevice("com.example.broken", "Broken", 6, null);
        VappLoadingActivity.launch(0, "com.example.broken");
        VappLoadingActivity loading = Robolectric.buildActivity(VappLoadingActivity.class, nextStarted()).setup().get();
        settleUntil(loading::isFinishing);
        assertEquals("Could not install Broken", ShadowToast.getTextOfLatestToast());
        assertEquals(5, VirtualPackageManager.get().getPackageInfo("com.example.broken", 0, 0).versionCode);
        assertNull(nextStarted());
    }
}
