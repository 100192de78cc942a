package com.weldevia.android.drawer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.weldevia.android.BackendTest;
import com.weldevia.android.R;
import com.weldevia.android.autoupdate.AppConfig;
import com.weldevia.android.recommend.RecommendHelper;
import com.weldevia.android.recommend.RecommendItem;
import com.weldevia.android.share.ShareChannelDialog;
import com.weldevia.android.skin.SkinManager;
import com.weldevia.android.ui.activity.DarkModeActivity;
import com.weldevia.android.ui.activity.WebActivity;
import com.weldevia.android.ui.activity.main.MainActivity;
import com.weldevia.android.ui.dialog.UpdateDialog;
import com.weldevia.android.ui.widget.FloatingView;
import com.weldevia.android.update.UpdateHelper;
import com.weldevia.android.util.DeviceInfo;
import com.weldevia.virtual.client.core.VirtualCore;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class DrawerJobsTest extends BackendTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** The backend offers no Google apps here, so the main screen opens without their set-up. */
    @BeforeClass
    public static void noGoogleApps() {
        server.getData().remove("google_services");
    }

    /** A test's skin, night mode and clones must not reach the next test. */
    @After
    public void forgetProcessState() throws Exception {
        MainScreen.newProcess();
        VirtualCore.get().uninstallPackage("org.telegram.messenger");
    }

    private MainActivity tapInDrawer(int item) throws Exception {
        MainActivity main = MainScreen.openDrawer();
        MainScreen.tap(main, item);
        return main;
    }

    private static <T> T dialog() {
        @SuppressWarnings("unchecked") T dialog = (T) ShadowDialog.getLatestDialog();
        return dialog;
    }

    @Test
    public void shareSendsImageAndStoreLinkToTheChosenApp() throws Exception {
        MainScreen.installApp("com.whatsapp", "com.whatsapp.ContactPicker", Intent.ACTION_SEND, "image/*");
        tapInDrawer(R.id.rl_share);
        MainScreen.find(this.<android.app.Dialog>dialog().findViewById(R.id.view_pager), GridView.class).performItemClick(null, 0, 0);
        Intent share = shadowOf(app).getNextStartedActivity();
        assertEquals("com.whatsapp", share.getComponent().getPackageName());
        assertEquals("com.weldevia.android.fileprovider.share.img", share.<Uri>getParcelableExtra(Intent.EXTRA_STREAM).getAuthority());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(": https://play.google.com/store/apps/details?id=com.weldevia.android"));
    }

    @Test
    public void shareDialogOpensAtStartOnceTheBackendsThresholdIsReached() throws Exception {
        for (int i = 0; i < 5; i++) AppConfig.incrementEnterAppCountShare();
        UpdateHelper.recordPopTime();
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        MainScreen.await(true, () -> AppConfig.getShareOpenAppNum() == 5 && AppConfig.getShareOpenIntervalTime() == 7);
        MainScreen.open();
        ShareChannelDialog prompt = dialog();
        assertTrue(prompt.isShowing());
        prompt.dismiss();

        MainActivity.startMainActivity("splash");
        Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity()).setup().visible();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(this.<android.app.Dialog>dialog().isShowing());
    }

    @Test
    public void selfUpdateDownloadsTheApkAndHandsItToTheInstaller() throws Exception {
        tapInDrawer(R.id.rl_upgrade);
        UpdateDialog dialog = dialog();
        assertEquals("Cloned apps start faster\nFixes for Google services set-up", ((TextView) dialog.findViewById(R.id.tv_desc)).getText().toString());
        MainScreen.tap(dialog.getWindow().getDecorView(), R.id.btn_update);
        MainScreen.await(false, () -> shadowOf(app).peekNextStartedActivity() != null);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.weldevia.android.fileprovider.share.img", install.getData().getAuthority());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void forcedUpdateCannotBeCancelled() throws Exception {
        server.getData().getJSONObject("update").put("force_update", true);
        try {
            MainScreen.await(true, () -> UpdateHelper.getUpdateInfo().forceUpdate);
            tapInDrawer(R.id.rl_upgrade);
            UpdateDialog dialog = dialog();
            assertEquals(View.GONE, dialog.findViewById(R.id.btn_cancel).getVisibility());
            dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            assertTrue(dialog.isShowing());
        } finally {
            server.getData().getJSONObject("update").put("force_update", false);
        }
    }

    @Test
    public void anUpdateConfigWithoutNotesStillTakesEffect() throws Exception {
        JSONObject update = server.getData().getJSONObject("update");
        Object notes = update.remove("update_info");
        update.put("force_update", true);
        try {
            MainScreen.await(true, () -> UpdateHelper.getUpdateInfo().forceUpdate);
        } finally {
            update.put("update_info", notes).put("force_update", false);
        }
    }

    @Test
    public void faqOffersTelegramAndTellsThePageOfBack() throws Exception {
        MainActivity main = tapInDrawer(R.id.rl_faq);
        WebActivity web = Robolectric.buildActivity(WebActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        WebView page = web.findViewById(R.id.webview);
        // The engine starts the FAQ page; the page reports its details view through the bridge.
        shadowOf(page).getWebViewClient().onPageStarted(page, web.fullUrl, null);
        Object bridge = shadowOf(page).getJavascriptInterface("android");
        Method details = bridge.getClass().getMethod("goToDetailsPage", boolean.class, boolean.class);
        details.setAccessible(true);
        details.invoke(bridge, true, false);
        web.onBackPressed();
        assertEquals("javascript:backNotifyToPage()", shadowOf(page).getLastLoadedUrl());
        assertFalse(web.isFinishing());
        Thread.sleep(600); // ClickUtils drops a tap within 500 ms of the last one
        MainScreen.tap(web, R.id.toolbar_right);
        assertEquals("https://t.me/weldevia", shadowOf(web).getNextStartedActivity().getDataString());
    }

    @Test
    public void privacyPolicyIsShownAndCounted() throws Exception {
        MainActivity main = tapInDrawer(R.id.rl_ysxy);
        WebActivity web = Robolectric.buildActivity(WebActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        WebView page = web.findViewById(R.id.webview);
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith(WebActivity.PRIVACY_URL));
        assertEquals(200, page.getSettings().getTextZoom());
        MainScreen.await(false, () -> server.getStatistics().stream().anyMatch(
                s -> s.containsValue("WEB_BROWSER") && s.containsValue("web_privacy_policy_show")));
    }

    @Test
    public void darkModeRedrawsTheScreensAndSurvivesARestart() throws Exception {
        MainActivity main = tapInDrawer(R.id.rl_dark_mode);
        DarkModeActivity dark = Robolectric.buildActivity(DarkModeActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        View drawer = main.findViewById(R.id.rl_dark_mode);
        while (!(drawer instanceof ScrollView)) drawer = (View) drawer.getParent();
        assertEquals(0xFFFFFFFF, ((ColorDrawable) drawer.getBackground()).getColor());
        ((RadioGroup) dark.findViewById(R.id.rg_dark_mode)).check(R.id.rb_mode_dark);
        assertTrue(SkinManager.getInstance().isBlackTheme());
        assertEquals(0xFF121212, ((ColorDrawable) drawer.getBackground()).getColor());
        assertEquals(0xFFE0E0E0, MainScreen.find(main.findViewById(R.id.rl_dark_mode), TextView.class).getCurrentTextColor());
        MainScreen.newProcess(); // a restart: the choice is read back from storage
        dark = Robolectric.buildActivity(DarkModeActivity.class, DarkModeActivity.getStartIntent()).setup().get();
        assertEquals(R.id.rb_mode_dark, ((RadioGroup) dark.findViewById(R.id.rg_dark_mode)).getCheckedRadioButtonId());
        View root = dark.<android.view.ViewGroup>findViewById(android.R.id.content).getChildAt(0);
        assertEquals(0xFF121212, ((ColorDrawable) root.getBackground()).getColor());
        assertEquals(0xFFE0E0E0, dark.<TextView>findViewById(R.id.rb_mode_dark).getCurrentTextColor());
    }

    @Test
    public void telegramOffersTheCloneOrTheSystemApp() throws Exception {
        MainScreen.installApp("org.telegram.messenger", null, null, null);
        VirtualCore.get().installPackage("/data/app/org.telegram.messenger/base.apk", 0);
        tapInDrawer(R.id.rl_telegram);
        android.app.Dialog choice = dialog();
        Thread.sleep(600); // ClickUtils drops a tap within 500 ms of the last one
        MainScreen.tap(choice.getWindow().getDecorView(), R.id.tv_telegram_sys);
        Intent group = shadowOf(app).getNextStartedActivity();
        assertEquals("org.telegram.messenger", group.getPackage());
        assertEquals("https://t.me/weldevia", group.getDataString());
        assertFalse(choice.isShowing());
    }

    @Test
    public void rateOpensTheAppMarketPage() throws Exception {
        MainScreen.installApp("com.huawei.appmarket", null, null, null);
        Intent market = shadowOf(tapInDrawer(R.id.rl_five_star)).getNextStartedActivity();
        assertEquals("com.huawei.appmarket", market.getPackage());
        assertEquals("market://details?id=com.weldevia.android", market.getDataString());
    }

    @Test
    public void fiveQuickTapsOnTheVersionShowTheDevice() throws Exception {
        MainActivity main = tapInDrawer(R.id.version_id);
        for (int i = 0; i < 4; i++) MainScreen.tap(main, R.id.version_id);
        android.app.Dialog device = dialog();
        assertEquals(Build.BRAND, ((TextView) device.findViewById(R.id.text_brand)).getText().toString());
        assertEquals(DeviceInfo.getUid(), ((TextView) device.findViewById(R.id.text_mid)).getText().toString());
        MainScreen.tap(device.getWindow().getDecorView(), R.id.img_close);
        assertFalse(device.isShowing());
    }

    /** The main screen once the floating item with the package is stored and its icon cached. */
    private FloatingView floatingIcon(String pkg) throws Exception {
        MainScreen.await(true, () -> {
            RecommendItem item = RecommendHelper.loadItem(RecommendHelper.POS_MAIN_FLOATING);
            return pkg.equals(item.packageName) && RecommendHelper.canShowMainFloating(item);
        });
        MainActivity main = MainScreen.open();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return MainScreen.find(main.findViewById(android.R.id.content), FloatingView.class);
    }

    @Test
    public void floatingIconOpensTheStoreForItsApp() throws Exception {
        floatingIcon("org.telegram.messenger").performClick();
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals("com.android.vending", store.getPackage());
        assertTrue(store.getDataString().contains("details?id=org.telegram.messenger"));
    }

    @Test
    public void floatingIconWithoutAppOpensNothing() throws Exception {
        JSONObject floating = server.getData().getJSONArray("recommend_jump").getJSONObject(1);
        floating.put("package_name", "");
        try {
            floatingIcon("").performClick();
            assertNull(shadowOf(app).getNextStartedActivity());
        } finally {
            floating.put("package_name", "org.telegram.messenger");
        }
    }
}
