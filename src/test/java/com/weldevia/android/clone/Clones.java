package com.weldevia.android.clone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.weldevia.android.appinstall.InstalledAppManager;
import com.weldevia.android.autoupdate.AppConfig;
import com.weldevia.android.data.model.AppItemModel;
import com.weldevia.android.permission.PermissionUtils;
import com.weldevia.android.ui.activity.main.MainActivity;
import com.weldevia.android.update.UpdateHelper;
import com.weldevia.virtual.client.core.VirtualCore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Collections;
import java.util.function.BooleanSupplier;

/** Test support: host apps, clones made through the app's own install path, the main screen. */
final class Clones {

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A host app with a launcher activity <pkg>.Main, as the package manager of the device lists it. */
    static void installOnDevice(String pkg, String label, int versionCode, String sourceDir) {
        PackageInfo pi = new PackageInfo();
        pi.packageName = pkg;
        pi.versionCode = versionCode;
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = pkg;
        pi.applicationInfo.sourceDir = sourceDir;
        pi.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app().getPackageManager()).installPackage(pi);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    static void installOnDevice(String pkg, String label, int versionCode) {
        installOnDevice(pkg, label, versionCode, "/data/app/" + pkg + "/base.apk");
    }

    /** Clones a device app the way the app wall does, and waits until the main screen lists it. */
    static void cloneApp(String pkg) {
        InstalledAppManager.getInstance().installApps(Collections.singletonList(new AppItemModel(pkg, false)));
        settleUntil(() -> VirtualCore.get().isAppInstalled(pkg)
                && InstalledAppManager.getInstance().findLauncherApp(pkg) != null);
    }

    /** Main screen of a user who has been through the start (see acceptStartup), once it lists pkg. */
    static MainActivity mainScreen(String pkg) {
        acceptStartup();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        settleUntil(() -> grid(main) != null && grid(main).getAdapter() != null && position(main, pkg) >= 0);
        return main;
    }

    /**
     * Startup permissions granted and the agreement accepted; the Google services tip and today's
     * self-update prompt (the backend offers a newer version) already seen.
     */
    static void acceptStartup() {
        shadowOf(app()).grantPermissions(PermissionUtils.REQUIRED_PERMISSIONS.toArray(new String[0]));
        PermissionUtils.markRequestedFlag();
        AppConfig.setShowDownGmsTips(true);
        UpdateHelper.recordPopTime();
    }

    /** Opens the long-press popup of the package's cell on the main screen and returns its content. */
    static View longPress(MainActivity main, String pkg) {
        GridView grid = grid(main);
        View cell = grid.getChildAt(position(main, pkg) - grid.getFirstVisiblePosition());
        long now = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN,
                cell.getLeft() + cell.getWidth() / 2f, cell.getTop() + cell.getHeight() / 2f, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return shadowOf(app()).getLatestPopupWindow().getContentView();
    }

    static GridView grid(Activity activity) {
        return find(activity.getWindow().getDecorView(), GridView.class);
    }

    /** Grid position of the package on the main screen, or -1. */
    static int position(MainActivity main, String pkg) {
        GridView grid = grid(main);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (pkg.equals(((AppItemModel) grid.getAdapter().getItem(i)).pkgName)) {
                return i;
            }
        }
        return -1;
    }

    /** The next activity started from the application context (the engine and the app start them there). */
    static Intent nextStarted() {
        return shadowOf(app()).getNextStartedActivity();
    }

    /**
     * Lets time pass on the main looper (20 ms a step) while background work runs, until the
     * condition holds (30 s at most).
     */
    static void settleUntil(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 30_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("condition not reached in time");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private Clones() {
    }
}
