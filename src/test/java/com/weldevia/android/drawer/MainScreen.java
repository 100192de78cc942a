package com.weldevia.android.drawer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.FileProvider;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.weldevia.android.R;
import com.weldevia.android.autoupdate.AppConfig;
import com.weldevia.android.config.remote.ServiceConfigLoader;
import com.weldevia.android.download.cache.DownloadPaths;
import com.weldevia.android.permission.PermissionUtils;
import com.weldevia.android.share.ShareManager;
import com.weldevia.android.skin.SkinManager;
import com.weldevia.android.ui.activity.main.MainActivity;
import com.weldevia.android.update.UpdateHelper;
import com.weldevia.android.util.StoragePaths;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** The main screen as the user reaches it, and what the drawer tests share. */
public final class MainScreen {

    /** Idles until done; with refetch, asks for the config again (as a start does) after its 3 s throttle. */
    public static void await(boolean refetch, BooleanSupplier done) throws InterruptedException {
        long end = System.nanoTime() + 20_000_000_000L, retry = System.nanoTime() + 3_500_000_000L;
        while (!done.getAsBoolean()) {
            if (System.nanoTime() > end) throw new AssertionError("timed out");
            if (refetch && System.nanoTime() > retry) {
                ServiceConfigLoader.loadConfig();
                retry = System.nanoTime() + 3_500_000_000L;
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Tests get new folders but keep static state: it is set as a new process has it. */
    public static void newProcess() throws Exception {
        ((Map<?, ?>) field(FileProvider.class, "sCache").get(null)).clear();
        for (String dir : new String[]{"updateDir", "downloadDir", "proxyDir"}) field(DownloadPaths.class, dir).set(null, null);
        StoragePaths.storageRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
        StoragePaths.appRootDir = StoragePaths.storageRoot + "/weldevia/";
        field(SkinManager.class, "instance").set(null, null);
        field(ShareManager.class, "instance").set(null, null);
        AppConfig.setOverrideFlag(false);
        field(AppCompatDelegate.class, "sDefaultNightMode").set(null, AppCompatDelegate.MODE_NIGHT_UNSPECIFIED);
        ((Collection<?>) field(AppCompatDelegate.class, "sActivityDelegates").get(null)).clear();
    }

    private static Field field(Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /** Config in, MainActivity started as the program starts it, agreement accepted. */
    public static MainActivity open() throws Exception {
        newProcess();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(PermissionUtils.REQUIRED_PERMISSIONS.toArray(new String[0]));
        await(true, () -> !UpdateHelper.loadConfigString().isEmpty() && AppConfig.isLogUpload());
        MainActivity.startMainActivity("splash");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity()).setup().visible().get();
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.btn_start);
        return main;
    }

    public static MainActivity openDrawer() throws Exception {
        MainActivity main = open();
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        return main;
    }

    public static void tap(Activity activity, int id) {
        tap(activity.getWindow().getDecorView(), id);
    }

    public static void tap(View parent, int id) {
        parent.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first view of the type under root, after a layout (pagers add their pages then). */
    public static <T extends View> T find(View root, Class<T> type) {
        View top = root.getRootView();
        top.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        top.layout(0, 0, top.getMeasuredWidth(), top.getMeasuredHeight());
        return search(root, type);
    }

    private static <T extends View> T search(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = search(((ViewGroup) root).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    /** Installs a host app; with an activity, that activity takes the action (and MIME type). */
    public static void installApp(String pkg, String activity, String action, String type) throws Exception {
        PackageInfo pi = new PackageInfo();
        pi.packageName = pkg;
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = pkg;
        pi.applicationInfo.sourceDir = "/data/app/" + pkg + "/base.apk";
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.installPackage(pi);
        if (activity != null) {
            ComponentName cn = new ComponentName(pkg, activity);
            IntentFilter filter = new IntentFilter(action);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            filter.addDataType(type);
            pm.addActivityIfNotPresent(cn);
            pm.addIntentFilterForActivity(cn, filter);
        }
    }
}
