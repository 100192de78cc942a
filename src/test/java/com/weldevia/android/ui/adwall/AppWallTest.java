package com.weldevia.android.ui.adwall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import androidx.viewpager.widget.ViewPager;

import com.weldevia.android.ui.adapter.LauncherPagerAdapter;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.weldevia.android.BackendTest;
import com.weldevia.android.R;
import com.weldevia.android.appinstall.InstalledAppManager;
import com.weldevia.android.config.remote.ModuleReporter;
import com.weldevia.android.data.appwall.AppWallRequests;
import com.weldevia.android.data.appwall.model.AppInfo;
import com.weldevia.android.data.appwall.model.AppWallPrefs;
import com.weldevia.android.data.model.AppGalleryPollingBean;
import com.weldevia.android.data.model.AppItemModel;
import com.weldevia.android.data.model.Footer;
import com.weldevia.android.permission.PermissionUtils;
import com.weldevia.android.ui.activity.AppWallActivity;
import com.weldevia.android.ui.activity.main.MainActivity;
import com.weldevia.android.ui.dialog.DownGmsTipsDialog;
import com.weldevia.android.ui.widget.SearchView;
import com.weldevia.android.util.multitype.MultiTypeAdapter;
import com.weldevia.virtual.client.core.VirtualCore;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

/** Add apps: the app wall's Add tab, its search, and the Recommend tab's gallery. */
@RunWith(RobolectricTestRunner.class)
public class AppWallTest extends BackendTest {

    /** A host app with a launcher entry, announced as the system does after an install. */
    private static void installHostApp(String pkg, String label) throws Exception {
        InstalledAppManager.getInstance().waitForAllApps(); // the start's scan is over
        Context ctx = RuntimeEnvironment.getApplication();
        PackageInfo pi = new PackageInfo();
        pi.packageName = pkg;
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = pkg;
        pi.applicationInfo.sourceDir = "/data/app/" + pkg + "/base.apk";
        pi.applicationInfo.nonLocalizedLabel = label;
        shadowOf(ctx.getPackageManager()).installPackage(pi);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(ctx.getPackageManager()).addActivityIfNotPresent(main);
        shadowOf(ctx.getPackageManager()).addIntentFilterForActivity(main, filter);
        ctx.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    /** The first view on screen with that id, or TextView with that text. */
    @SuppressWarnings("unchecked")
    private static <T extends View> T shown(View v, int id, String text) {
        if (v.isShown() && (text == null ? v.getId() == id
                : v instanceof TextView && text.contentEquals(((TextView) v).getText()))) {
            return (T) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = shown(((ViewGroup) v).getChildAt(i), id, text);
            if (found != null) return found;
        }
        return null;
    }

    private static <T extends View> T shown(Activity a, int id) {
        return shown(a.getWindow().getDecorView(), id, null);
    }

    private static View shownText(Activity a, String text) {
        return shown(a.getWindow().getDecorView(), 0, text);
    }

    /** A tap on the text reaches the nearest clickable view holding it. */
    private static void tap(Activity a, String text) {
        View v = shownText(a, text);
        while (!v.isClickable()) v = (View) v.getParent();
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The main screen once the user agreed (and went on past the Google-services tip, if shown). */
    private static MainActivity openMainScreen() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionUtils.REQUIRED_PERMISSIONS.toArray(new String[0]));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_start).performClick();
        Dialog tip = ShadowDialog.getLatestDialog();
        if (tip instanceof DownGmsTipsDialog && tip.isShowing()) {
            tip.findViewById(R.id.btn_ok).performClick();
        }
        return main;
    }

    private static AppWallActivity openWall(MainActivity main) {
        main.findViewById(R.id.iv_add).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(AppWallActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(AppWallActivity.class, next).setup().visible().get();
    }

    private static AppWallActivity openAddTab(MainActivity main, String showing) throws InterruptedException {
        AppWallActivity wall = openWall(main);
        tap(wall, wall.getString(R.string.txt_add));
        await(() -> shownText(wall, showing) != null);
        return wall;
    }

    private static boolean onMainScreen(MainActivity main, String pkg) {
        AdapterView<?> grid = ((LauncherPagerAdapter) ((ViewPager) main.findViewById(R.id.launcher_pager)).getAdapter()).gridViews.get(0);
        for (int i = 0; grid != null && i < grid.getAdapter().getCount(); i++) {
            if (((AppItemModel) grid.getAdapter().getItem(i)).getPackageName().equals(pkg)) return true;
        }
        return false;
    }

    @Test
    public void checkingTwoAppsAndTappingCloneShowsBothOnTheMainScreen() throws Exception {
        installHostApp("org.example.notes", "Notes Plus");
        installHostApp("org.example.weather", "Weather Now");
        MainActivity main = openMainScreen();
        AppWallActivity wall = openAddTab(main, "Notes Plus");
        TextView clone = shown(wall, R.id.btn_clone);
        assertFalse(clone.isEnabled());
        tap(wall, "Notes Plus");
        tap(wall, "Weather Now");
        assertTrue(clone.isEnabled());
        clone.performClick();

        await(() -> onMainScreen(main, "org.example.notes") && onMainScreen(main, "org.example.weather"));
        assertTrue(VirtualCore.get().isAppInstalled("org.example.weather"));
        assertTrue(wall.isFinishing());
    }

    @Test
    public void searchFindsAnAppByPartOfItsNameAndClonesIt() throws Exception {
        installHostApp("org.example.diary", "Daily Diary");
        installHostApp("org.example.radio", "Radio Waves");
        AppWallActivity wall = openAddTab(openMainScreen(), "Daily Diary");

        shown(wall, R.id.search).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((SearchView) shown(wall, R.id.search_bar)).getInputEditView().setText("ly di");
        RecyclerView results = shown(wall, R.id.search_list);
        await(() -> results.getAdapter().getItemCount() > 0);
        assertEquals(1, results.getAdapter().getItemCount());
        tap(wall, "Daily Diary");
        shown(wall, R.id.btn_clone).performClick();

        await(() -> VirtualCore.get().isAppInstalled("org.example.diary"));
        assertFalse(VirtualCore.get().isAppInstalled("org.example.radio"));
        await(wall::isFinishing);
    }

    @Test
    public void tabsComeInTheOrderTheBackendGives() throws Exception {
        // Asked at start too, but a start within 3 s of the one before does not ask.
        ModuleReporter.getInstance().reportAsync(new AppWallRequests.ThirdAdConfigRequest());
        await(AppWallPrefs::isConfigEnable);
        AppWallActivity wall = Robolectric.buildActivity(AppWallActivity.class).setup().visible().get();
        // The backend keeps app_wall_ad_show_first false; unset, Recommend would come first.
        View add = shownText(wall, wall.getString(R.string.txt_add));
        ViewGroup titles = (ViewGroup) add.getParent();
        assertEquals(0, titles.indexOfChild(add));
        assertEquals(1, titles.indexOfChild(shownText(wall, wall.getString(R.string.recommend))));
    }

    /** The Recommend tab's Apps list. */
    private static RecyclerView openGalleryApps(AppWallActivity wall) {
        tap(wall, wall.getString(R.string.recommend));
        tap(wall, wall.getString(R.string.apps));
        return shown(wall, R.id.recycler_view);
    }

    private static List<Object> items(RecyclerView list) {
        return new ArrayList<>(((MultiTypeAdapter) list.getAdapter()).getItems());
    }

    private static List<String> shownApps(RecyclerView list) {
        return items(list).stream().filter(AppInfo.class::isInstance).map(i -> ((AppInfo) i).pkgName).collect(Collectors.toList());
    }

    /** The backend's applications on that page (20 a page), less those already cloned. */
    private static List<String> backendPage(int page) throws Exception {
        JSONArray gallery = server.getData().getJSONArray("gallery");
        List<String> pkgs = new ArrayList<>();
        for (int i = 0, n = 0; i < gallery.length(); i++) {
            JSONObject app = gallery.getJSONObject(i);
            if (app.getString("category").equals("application") && n++ / 20 == page - 1
                    && !VirtualCore.get().isAppInstalled(app.getString("pkg_name"))) {
                pkgs.add(app.getString("pkg_name"));
            }
        }
        return pkgs;
    }

    private static boolean hasFooter(RecyclerView list) {
        return items(list).stream().anyMatch(Footer.class::isInstance);
    }

    @Test
    public void galleryShowsTheBackendsFirstPageAndAppendsTheNext() throws Exception {
        AppWallActivity wall = Robolectric.buildActivity(AppWallActivity.class).setup().visible().get();
        RecyclerView list = openGalleryApps(wall);
        List<String> firstPage = backendPage(1);
        // Both the page and the recommended row have come (a load-more waits for both).
        await(() -> shownApps(list).equals(firstPage) && items(list).get(0) instanceof AppGalleryPollingBean);

        List<String> expected = new ArrayList<>(firstPage);
        expected.addAll(backendPage(2));
        list.scrollBy(0, 100000);
        await(() -> shownApps(list).equals(expected));
        assertFalse(hasFooter(list));
        shadowOf(Looper.getMainLooper()).idle();
        list.scrollBy(0, 100000); // page 3 is empty: the end
        await(() -> hasFooter(list));
        assertEquals(expected, shownApps(list));

        int row = items(list).indexOf(items(list).stream().filter(AppInfo.class::isInstance).findFirst().get());
        list.scrollToPosition(row);
        shadowOf(Looper.getMainLooper()).idle();
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("https://play.google.com/store/apps/details?id=" + firstPage.get(0), store.getDataString());
        assertEquals("com.android.vending", store.getPackage());

        SwipeRefreshLayout pull = shown(wall, R.id.refresh_layout);
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(pull, "mListener").onRefresh();
        await(() -> shownApps(list).equals(firstPage) && !hasFooter(list));
    }

    @Test
    public void galleryWithNoAppsShowsTheEmptyPlaceholder() throws Exception {
        JSONArray gallery = server.getData().getJSONArray("gallery");
        server.getData().put("gallery", new JSONArray());
        try {
            AppWallActivity wall = Robolectric.buildActivity(AppWallActivity.class).setup().visible().get();
            RecyclerView list = openGalleryApps(wall);
            await(() -> shownText(wall, wall.getString(R.string.placeholder_no_data)) != null);
            assertTrue(items(list).isEmpty());
        } finally {
            server.getData().put("gallery", gallery);
        }
    }

    @Test
    public void galleryThatCannotLoadShowsTheErrorPlaceholder() throws Exception {
        String backend = ModuleReporter.Backend.baseUrl;
        ModuleReporter.Backend.baseUrl = "http://127.0.0.1:1"; // nothing listens there
        try {
            AppWallActivity wall = Robolectric.buildActivity(AppWallActivity.class).setup().visible().get();
            RecyclerView list = openGalleryApps(wall);
            await(() -> shownText(wall, wall.getString(R.string.network_loading_error)) != null);
            assertTrue(items(list).isEmpty());
        } finally {
            ModuleReporter.Backend.baseUrl = backend;
        }
    }
}
