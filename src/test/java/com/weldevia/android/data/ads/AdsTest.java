package com.weldevia.android.data.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.PlaceholderFullScreenVideoActivity;
import com.huawei.hms.ads.BannerView;
import com.huawei.hms.ads.PlaceholderInterstitialActivity;
import com.huawei.hms.ads.splash.SplashView;
import com.weldevia.android.BackendTest;
import com.weldevia.android.R;
import com.weldevia.android.autoupdate.AppConfig;
import com.weldevia.android.config.remote.ServiceConfigLoader;
import com.weldevia.android.drawer.MainScreen;
import com.weldevia.android.hwpay.VipManager;
import com.weldevia.android.permission.PermissionUtils;
import com.weldevia.android.ui.activity.SplashActivity;
import com.weldevia.android.ui.activity.VappLoadingActivity;
import com.weldevia.android.ui.activity.main.MainActivity;
import com.weldevia.android.util.DeviceInfo;
import com.weldevia.android.util.pref.PrefStore;
import com.weldevia.virtual.client.core.VirtualCore;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

/** Splash, interstitial and banner ads from the backend's per-scene config, the show policy, none for VIP. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest extends BackendTest {
    private static final String[] GOOGLE_APPS = {"com.android.vending", "com.google.android.gms", "com.google.android.gsf"};
    private static final String CLONE = "com.example.chat";
    private static final String VAPP_INSERT = AdConstants.AdSceneIds.vappInsert;

    private Application app;
    private String keptData;

    @BeforeClass
    public static void noUpdateOffered() throws Exception {
        // An update dialog on the main screen would take the banner's turn.
        server.getData().getJSONObject("update").put("enable", false);
    }

    @Before
    public void returningUser() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(PermissionUtils.REQUIRED_PERMISSIONS.toArray(new String[0]));
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        PermissionUtils.markRequestedFlag(); // the agreement was accepted before
        for (String pkg : GOOGLE_APPS) {
            VirtualCore.get().installPackage("/data/app/" + pkg + ".apk", 0);
        }
        installedAgo(TimeUnit.DAYS.toMillis(1));
        // a process runs one app: the ads an earlier test's app loaded are not this one's
        InsertAdManager.getInstance().getAdSource("1001").ads.clear();
        InsertAdManager.getInstance().getAdSource("1010").ads.clear();
        keptData = server.getData().toString();
    }

    @After
    public void restore() throws Exception {
        for (String pkg : GOOGLE_APPS) {
            VirtualCore.get().uninstallPackage(pkg);
        }
        JSONObject kept = new JSONObject(keptData);
        for (Iterator<String> it = kept.keys(); it.hasNext(); ) {
            String key = it.next();
            server.getData().put(key, kept.get(key));
        }
    }

    private static void installedAgo(long millis) {
        PrefStore.putLong("sp_app_install_time", System.currentTimeMillis() - millis, "sp_app_file");
    }


    private static void idle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * The remote config as the app loads it. The loader ignores calls within 3 s of its last one,
     * which may have skipped the boot's own call when tests follow each other quickly.
     */
    private static void loadServerConfig() throws InterruptedException {
        Thread.sleep(3100);
        ServiceConfigLoader.loadConfig();
        waitFor(() -> AdPrefs.getAdConfig(AdConstants.AdSceneIds.launchSplash).isShow);
    }

    private String nextStarted() {
        Intent next = shadowOf(app).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    private ActivityController<MainActivity> startMain() throws InterruptedException {
        Intent intent = new Intent(app, MainActivity.class).putExtra("main_from", "from_splash");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, intent).setup();
        idle();
        while (shadowOf(app).getNextStartedActivity() != null) ;
        return main;
    }

    /** A clone launched from the main screen comes to the front: the engine reports its resume. */
    private void cloneComesToFront() throws InterruptedException {
        InsertAdManager.getInstance().setCurrentAd(CLONE, 1);
        app.sendBroadcast(new Intent("com.weldevia.android.app.RESUME_ACTIVITY").putExtra("resume_activity_pkg_name", CLONE));
        idle();
    }

    /** The clone's resume, with any interstitial hand-off it causes run. Returns the ad screen started, or null. */
    private String resumeClone() throws InterruptedException {
        cloneComesToFront();
        return handOffAd();
    }

    /** Runs the interstitial hand-off a clone's resume caused. Returns the ad screen started, or null. */
    private String handOffAd() throws InterruptedException {
        Intent handOff = shadowOf(app).getNextStartedActivity();
        if (handOff == null) {
            return null;
        }
        assertEquals(InsertAdHandlerActivity.class.getName(), handOff.getComponent().getClassName());
        assertEquals(VAPP_INSERT, handOff.getStringExtra(InsertAdHandlerActivity.KEY_INSERT_SCENE));
        Robolectric.buildActivity(InsertAdHandlerActivity.class, handOff).setup();
        idle();
        return nextStarted();
    }

    @Test
    public void splashAdShowsAndTheMainScreenFollowsWhenItCloses() throws Exception {
        loadServerConfig();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idle();
        SplashView adView = splash.findViewById(R.id.splash_ad_view);
        assertEquals("Ad weldevia_launch_splash", ((TextView) adView.getChildAt(0)).getText().toString());
        assertNull(nextStarted());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(0, adView.getChildCount());
        assertEquals(MainActivity.class.getName(), nextStarted());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void interstitialShowsWhenThePolicyAllowsNotForNewUsersNorWithinTheGaps() throws Exception {
        loadServerConfig();
        installedAgo(TimeUnit.MINUTES.toMillis(5)); // within the backend's new-user window of 10 min
        ActivityController<MainActivity> main = startMain();
        assertTrue(InsertAdManager.getInstance().getAdSource("1001").isReady(VAPP_INSERT, "weldevia_vapp_insert"));
        assertNull(resumeClone());

        installedAgo(TimeUnit.DAYS.toMillis(1));
        assertEquals(PlaceholderInterstitialActivity.class.getName(), resumeClone());

        // back on the main screen the next ad loads, but the scene's interval (5 min) and the
        // global gap between interstitials (3 min) hold it back
        main.pause().resume();
        idle();
        assertTrue(InsertAdManager.getInstance().getAdSource("1001").isReady(VAPP_INSERT, "weldevia_vapp_insert"));
        assertNull(resumeClone());
        AppConfig.setInsertAdTime(System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(4));
        assertNull(resumeClone());
        AdPrefs.setLastShowTime(VAPP_INSERT, System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(6));
        assertEquals(PlaceholderInterstitialActivity.class.getName(), resumeClone());
    }

    @Test
    public void openingACloneWhenThePolicyAllowsShowsTheVappInsertAd() throws Exception {
        MainScreen.installApp(CLONE, null, null, null);
        VirtualCore.get().installPackage("/data/app/" + CLONE + "/base.apk", 0);
        loadServerConfig();
        startMain();
        VappLoadingActivity.launch(0, CLONE);
        Robolectric.buildActivity(VappLoadingActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the clone's splash ad closes
        // the clone starts and the engine's report of its resume is handled
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null && InsertAdManager.getInstance().getCurrentAdPosition() == null);
        assertEquals(PlaceholderInterstitialActivity.class.getName(), handOffAd());
    }

    @Test
    public void pangleServesTheSceneWhenTheBackendListsItFirst() throws Exception {
        server.getData().getJSONObject("ad_config").getJSONObject("double_open_chaping").put("ads_priority",
                new JSONArray().put(new JSONObject().put("source", "1010").put("ad_id", "weldevia_pangle_insert")));
        loadServerConfig();
        startMain();
        assertEquals(PlaceholderFullScreenVideoActivity.class.getName(), resumeClone());
    }

    @Test
    public void withAnotherShowMethodHmsShowsTheInterstitialWithoutTheHandOff() throws Exception {
        server.getData().getJSONObject("global_config").put("insert_show_method", 2);
        loadServerConfig();
        startMain();
        cloneComesToFront();
        assertEquals(PlaceholderInterstitialActivity.class.getName(), nextStarted());
    }

    @Test
    public void bannerLoadsOnTheMainScreen() throws Exception {
        loadServerConfig();
        MainActivity main = startMain().get();
        ViewGroup container = main.findViewById(R.id.ad_container);
        assertTrue(container.getChildAt(0) instanceof BannerView);
        TextView ad = (TextView) ((ViewGroup) container.getChildAt(0)).getChildAt(0);
        assertEquals("Ad weldevia_main_banner", ad.getText().toString());
    }

    @Test
    public void noneForAPartnerWithVipAccess() throws Exception {
        // the backend's getSpecial lists this device as a partner, which gives VIP access
        server.getData().put("special_mids", new JSONArray().put(DeviceInfo.getUid()));
        loadServerConfig();
        waitFor(() -> VipManager.getInstance().hasVipAccess());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idle();
        assertEquals(0, ((ViewGroup) splash.findViewById(R.id.splash_ad_view)).getChildCount());
        assertEquals(MainActivity.class.getName(), nextStarted());

        MainActivity main = startMain().get();
        assertEquals(0, ((ViewGroup) main.findViewById(R.id.ad_container)).getChildCount());
        assertNull(resumeClone());
    }
}
