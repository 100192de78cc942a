package com.weldevia.android.clone;

import static com.weldevia.android.clone.Clones.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;

import com.weldevia.android.BackendTest;
import com.weldevia.android.R;
import com.weldevia.android.ui.dialog.UpdateDialog;
import com.weldevia.android.ui.activity.main.MainActivity;
import com.weldevia.android.util.ShortcutHandleActivity;
import com.weldevia.android.vappsolution.VappHelper;
import com.weldevia.virtual.client.core.VirtualCore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** Home-screen shortcut for a clone, and opening the clone from it. */
@RunWith(RobolectricTestRunner.class)
public class CloneShortcutTest extends BackendTest {

    @Test
    public void shortcutFromThePopupIsPinnedAndLaunchesTheClone() throws Exception {
        installOnDevice("com.example.pin", "Pin", 3);
        cloneApp("com.example.pin");
        MainActivity main = mainScreen("com.example.pin");
        longPress(main, "com.example.pin").findViewById(R.id.layout_shortcut).performClick();

        List<ShortcutInfo> pinned = app().getSystemService(ShortcutManager.class).getPinnedShortcuts();
        assertEquals(1, pinned.size());
        Intent shortcut = pinned.get(0).getIntent();
        assertEquals(ShortcutHandleActivity.class.getName(), shortcut.getComponent().getClassName());
        assertEquals(0, shortcut.getIntExtra("_VA_|_user_id_", -1));
        assertEquals("com.example.pin", Intent.parseUri(shortcut.getStringExtra("_VA_|_uri_"), 0).getPackage());

        ShortcutHandleActivity handler = Robolectric.buildActivity(ShortcutHandleActivity.class, shortcut).setup().get();
        settleUntil(handler::isFinishing);
        Intent launched = nextStarted();
        assertEquals("com.example.pin", launched.getComponent().getPackageName());
    }

    @Test
    public void shortcutOfARemovedCloneOpensTheMainScreen() {
        installOnDevice("com.example.gone", "Gone", 3);
        cloneApp("com.example.gone");
        Intent launch = VirtualCore.get().getLaunchIntent("com.example.gone", 0);
        Intent shortcut = VirtualCore.get().buildShortcutIntent(launch, null, "com.example.gone", 0);
        VappHelper.getInstance().uninstallPackage("com.example.gone");

        acceptStartup();
        ShortcutHandleActivity handler = Robolectric.buildActivity(ShortcutHandleActivity.class, shortcut).setup().get();
        assertTrue(handler.isFinishing());
        Intent next = nextStarted();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(MainActivity.EXTRA_MAIN_FROM_SHORTCUT, next.getStringExtra(MainActivity.EXTRA_MAIN_FROM));
        assertNull(nextStarted());
    }

    @Test
    public void shortcutWithAnUpdatePromptDueLaunchesTheCloneFromTheMainScreen() throws Exception {
        installOnDevice("com.example.due", "Due", 3);
        cloneApp("com.example.due");
        Intent shortcut = VirtualCore.get().buildShortcutIntent(VirtualCore.get().getLaunchIntent("com.example.due", 0), null, "com.example.due", 0);
        acceptStartup();
        shadowOf(app().getPackageManager()).setCanRequestPackageInstalls(true);
        // The update the backend offers is fetched, and today's prompt for it not seen yet.
        app().getSharedPreferences("upgrade_file.cfg", 0).edit().remove("key_last_pop_update_time").commit();
        fetchUpdateOffer();

        ShortcutHandleActivity handler = Robolectric.buildActivity(ShortcutHandleActivity.class, shortcut).setup().get();
        assertTrue(handler.isFinishing());
        Intent next = nextStarted();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        Robolectric.buildActivity(MainActivity.class, next).setup().visible();
        settleUntil(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog && ShadowDialog.getLatestDialog().isShowing());
        Intent launched = nextStarted();
        assertEquals("com.example.due", launched.getComponent().getPackageName());
    }
}
