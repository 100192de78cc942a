package com.weldevia.android.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.weldevia.android.BackendTest;
import com.weldevia.android.R;
import com.weldevia.android.appinstall.ClonePackageManager;
import com.weldevia.android.autoupdate.AppConfig;
import com.weldevia.android.appinstall.InstalledAppManager;
import com.weldevia.android.data.model.AppItemModel;
import com.weldevia.android.ui.activity.main.MainActivity;
import com.weldevia.android.ui.adapter.LauncherPagerAdapter;
import com.weldevia.android.ui.dialog.PrivacyPolicyDialog;
import com.weldevia.android.ui.widget.DragGridView;
import com.weldevia.android.ui.widget.LauncherItemView;
import com.weldevia.virtual.client.core.VirtualCore;
import com.weldevia.virtual.remote.InstalledAppInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** From the launcher icon through agreement, permissions and splash to the main screen. */
@RunWith(RobolectricTestRunner.class)
public class SplashToMainTest extends BackendTest {

    private Application app;
    private Activity splash;
    private ActivityController<MainActivity> mainController;

    @Before
    public void freshProcess() throws Exception {
        // The program's singletons outlive a test under Robolectric: start each test as a new
        // process would, with an empty engine record.
        app = RuntimeEnvironment.getApplication();
        InstalledAppManager.getInstance().waitForAllApps();
        endProcess();
        startAppLists();
        // Google Play, services and framework are set up in the space, so the splash ad step runs;
        // Play shows on the main screen as the backend's config has it (google_play_show 3), also
        // before that config has arrived.
        AppConfig.setGooglePlayShow(3);
        for (String pkg : new String[]{"com.android.vending", "com.google.android.gms", "com.google.android.gsf"}) {
            VirtualCore.get().installPackage(installHostApp(pkg, pkg), 0);
        }
    }

    @After
    public void close() throws Exception {
        if (mainController != null) {
            mainController.pause().stop().destroy();
        }
        endProcess();
    }

    @Test
    public void launcherReachesTheMainScreenShowingTheClones() throws Exception {
        MainActivity main = openMainScreen("Chat", "Maps");
        assertTrue(labels(grid(main, 0)).containsAll(Arrays.asList("Chat", "Maps")));
        assertEquals(InstalledAppManager.getInstance().getLauncherApps().size(), grid(main, 0).getChildCount());
    }

    @Test
    public void agreementLinksOpenThePagesAndExitLeaves() throws Exception {
        startLauncher();
        TextView text = agreement().findViewById(R.id.agreement_action);
        ClickableSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class);
        for (ClickableSpan link : links) {
            link.onClick(text);
            assertEquals(WebActivity.class.getName(), nextStarted().getComponent().getClassName());
        }
        assertEquals(2, links.length);
        agreement().findViewById(R.id.btn_exit).performClick();
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getLastRequestedPermission());
        assertNull(nextStarted());
    }

    @Test
    public void refusedPermissionEndsTheApp() throws Exception {
        startLauncher();
        agreement().findViewById(R.id.btn_start).performClick();
        answerPermissions(PackageManager.PERMISSION_DENIED);
        AlertDialog rationale = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(rationale.isShowing());
        rationale.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(splash.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertNull(nextStarted());
    }

    @Test
    public void dragReordersTheClonesAndTheOrderPersists() throws Exception {
        MainActivity main = openMainScreen("A", "B", "C");
        List<String> before = labels(grid(main, 0));
        int from = before.indexOf("A");
        int to = before.indexOf("C");
        DragGridView grid = grid(main, 0);
        press(grid, from);
        touch(grid, MotionEvent.ACTION_MOVE, to);
        touch(grid, MotionEvent.ACTION_UP, to);
        idle();
        List<String> expected = new ArrayList<>(before);
        expected.add(to, expected.remove(from));
        assertEquals(expected, labels(grid(main, 0)));
        // A new start reads the order back from what InstalledAppManager saved.
        dropAppLists();
        startAppLists();
        assertEquals(expected, names(InstalledAppManager.getInstance().getLauncherApps()));
    }

    @Test
    public void longPressPopupDeletesShortcutsAndUpgradesTheAppOnItsPage() throws Exception {
        MainActivity main = openMainScreen("A1", "A2", "A3", "A4", "A5", "A6", "A7", "A8", "Last");
        ViewPager pager = main.findViewById(R.id.launcher_pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(2, ((ViewGroup) main.findViewById(R.id.launcher_indicator)).getChildCount());
        pager.setCurrentItem(1, false);
        idle();

        popupAction(grid(main, 1), R.id.layout_shortcut);
        assertEquals(main.getString(R.string.create_short_cut_success), ShadowToast.getTextOfLatestToast());

        popupAction(grid(main, 1), R.id.layout_upgrade);
        Intent upgrade = nextStarted();
        assertEquals(UpgradeGPActivity.class.getName(), upgrade.getComponent().getClassName());
        assertEquals("com.example.last", upgrade.getStringExtra("_VA_|pkg_name"));

        popupAction(grid(main, 1), R.id.layout_delete);
        assertEquals("Last", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.app_name)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.delete_confirm).performClick();
        idle();
        assertFalse(VirtualCore.get().isAppInstalled("com.example.last"));
        assertEquals(1, pager.getAdapter().getCount());
    }

    // ---- the screens, as the user goes through them ----

    private MainActivity openMainScreen(String... clones) throws Exception {
        List<AppItemModel> models = new ArrayList<>();
        for (String label : clones) {
            String pkg = "com.example." + label.toLowerCase();
            installHostApp(pkg, label);
            models.add(new AppItemModel(pkg, false));
        }
        // Cloned as the app wall does it.
        InstalledAppManager.getInstance().installApps(models);
        waitFor(() -> InstalledAppManager.getInstance().getLauncherApps().size() == clones.length + 1);

        startLauncher();
        agreement().findViewById(R.id.btn_start).performClick();
        answerPermissions(PackageManager.PERMISSION_GRANTED);
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = nextStarted()) != null);
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        assertTrue(splash.isFinishing());

        mainController = Robolectric.buildActivity(MainActivity.class, next[0]).setup().visible();
        MainActivity main = mainController.get();
        // The first page fills up to its nine cells.
        waitFor(() -> grid(main, 0) != null && grid(main, 0).getCount() == Math.min(9, clones.length + 1));
        return main;
    }

    private void startLauncher() throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> c = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        splash = Robolectric.buildActivity(c, launch).setup().visible().get();
        idle();
    }

    private static PrivacyPolicyDialog agreement() {
        PrivacyPolicyDialog dialog = (PrivacyPolicyDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private void answerPermissions(int result) {
        String[] asked = shadowOf(splash).getLastRequestedPermission().requestedPermissions;
        if (result == PackageManager.PERMISSION_GRANTED) {
            shadowOf(app).grantPermissions(asked);
        }
        int[] results = new int[asked.length];
        Arrays.fill(results, result);
        splash.onRequestPermissionsResult(shadowOf(splash).getLastRequestedPermission().requestCode, asked, results);
        idle();
    }

    /** The next screen started, past the system permission prompt. */
    private Intent nextStarted() {
        Intent next;
        do {
            next = shadowOf(app).getNextStartedActivity();
        } while (next != null && next.getComponent() == null);
        return next;
    }

    private void popupAction(DragGridView grid, int row) throws Exception {
        press(grid, grid.getCount() - 1);
        touch(grid, MotionEvent.ACTION_UP, grid.getCount() - 1);
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(row).performClick();
        idle();
    }

    /** A finger held on the cell until the grid's long press fires. */
    private static void press(DragGridView grid, int position) {
        touch(grid, MotionEvent.ACTION_DOWN, position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(
                ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 100));
    }

    private static void touch(DragGridView grid, int action, int position) {
        View cell = grid.getChildAt(position - grid.getFirstVisiblePosition());
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action,
                cell.getLeft() + cell.getWidth() / 2f, cell.getTop() + cell.getHeight() / 2f, 0);
        grid.dispatchTouchEvent(event);
        event.recycle();
    }

    private static DragGridView grid(MainActivity main, int page) {
        ViewPager pager = main.findViewById(R.id.launcher_pager);
        LauncherPagerAdapter adapter = (LauncherPagerAdapter) pager.getAdapter();
        return adapter == null ? null : adapter.gridViews.get(page);
    }

    private static List<String> labels(DragGridView grid) {
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            labels.add(((LauncherItemView) grid.getChildAt(i)).appNameView.getText().toString());
        }
        return labels;
    }

    private static List<String> names(List<AppItemModel> apps) {
        List<String> names = new ArrayList<>();
        for (AppItemModel app : apps) {
            names.add(app.getAppName());
        }
        return names;
    }

    private String installHostApp(String pkg, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.sourceDir = "/data/app/" + pkg + "/base.apk";
        shadowOf(app.getPackageManager()).installPackage(info);
        return info.applicationInfo.sourceDir;
    }

    /** Empties the engine record and drops the app lists, as the end of the process would. */
    private static void endProcess() throws Exception {
        for (InstalledAppInfo info : VirtualCore.get().getInstalledAppsAsUser(0, 0)) {
            VirtualCore.get().uninstallPackage(info.packageName);
        }
        dropAppLists();
    }

    private static void dropAppLists() throws Exception {
        for (Class<?> c : new Class<?>[]{InstalledAppManager.class, ClonePackageManager.class}) {
            Field instance = c.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    /** Loads the app lists anew, as the Application's start does. */
    private static void startAppLists() {
        InstalledAppManager.getInstance().startLoadLauncherApps();
        InstalledAppManager.getInstance().getLauncherAppsBlocking();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

}
