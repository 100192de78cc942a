package com.weldevia.android.appinstall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.weldevia.android.BackendTest;
import com.weldevia.android.R;
import com.weldevia.android.config.remote.ModuleReporter;
import com.weldevia.android.download.DownloadItem;
import com.weldevia.android.download.DownloadTask;
import com.weldevia.android.download.cache.DownloadManager;
import com.weldevia.android.permission.PermissionUtils;
import com.weldevia.android.ui.activity.main.MainActivity;
import com.weldevia.android.ui.dialog.DownGmsTipsDialog;
import com.weldevia.android.ui.dialog.UpdateDialog;
import com.weldevia.virtual.client.core.VirtualCore;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Google services set-up: Play, GMS and GSF from the backend replacement into the virtual space. */
@RunWith(RobolectricTestRunner.class)
public class GoogleServicesTest extends BackendTest {

    private static final List<String> GOOGLE_PKGS = Arrays.asList(GooglePkgManager.VENDING_PKG,
            GooglePkgManager.GMS_PKG, GooglePkgManager.GSF_PKG);


    @Before
    @After
    public void emptySpace() {
        GOOGLE_PKGS.forEach(VirtualCore.get()::uninstallPackage);
        GooglePkgManager.getInstance().retryCounts.clear();
    }

    /** The request the app sends at start. */
    private static void fetchGoogleServiceList() throws InterruptedException {
        boolean[] answered = {false};
        ModuleReporter.getInstance().reportAsync(new GooglePkgManager.ServiceListCallback((json, updated) -> {
            answered[0] = true;
            return null;
        }));
        waitFor(() -> answered[0]);
    }

    /** With the permissions held and room on disk; agrees to the terms. */
    private static MainActivity openMainScreen() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionUtils.REQUIRED_PERMISSIONS.toArray(new String[0]));
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 90000, 90000);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_start).performClick();
        return main;
    }

    @Test
    public void mainScreenDownloadsAndInstallsTheThreeGoogleApps() throws Exception {
        fetchGoogleServiceList();
        MainActivity main = openMainScreen();
        Dialog tips = ShadowDialog.getLatestDialog();
        assertTrue(tips instanceof DownGmsTipsDialog && tips.isShowing());
        tips.findViewById(R.id.btn_ok).performClick();
        View overlay = main.findViewById(R.id.layout_init_loading);
        assertEquals(View.VISIBLE, overlay.getVisibility());

        waitFor(() -> overlay.getVisibility() == View.GONE);
        GOOGLE_PKGS.forEach(pkg -> assertTrue(pkg, VirtualCore.get().isAppInstalled(0, pkg)));
        assertEquals("100%", ((TextView) main.findViewById(R.id.text_progress)).getText().toString());
    }

    @Test
    public void aSecondStartDownloadsNothingAndShowsTheUpdatePrompt() throws Exception {
        fetchGoogleServiceList();
        fetchUpdateOffer();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(true);
        MainActivity first = openMainScreen();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        waitFor(() -> first.findViewById(R.id.layout_init_loading).getVisibility() == View.GONE);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        assertEquals(View.GONE, main.findViewById(R.id.layout_init_loading).getVisibility());
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt instanceof UpdateDialog && prompt.isShowing());
    }

    @Test
    public void failedDownloadIsRetriedAfterTwoSeconds() throws Exception {
        // Play's APK is missing on the server at first (404) and there when the retry runs.
        String name = "retry/com.android.vending.apk";
        JSONArray services = server.getData().getJSONArray("google_services");
        for (int i = 0; i < services.length(); i++) {
            if (GooglePkgManager.VENDING_PKG.equals(services.getJSONObject(i).getString("packageName"))) {
                services.getJSONObject(i).put("file", name);
            }
        }
        fetchGoogleServiceList();
        MainActivity main = openMainScreen();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();

        waitFor(() -> GooglePkgManager.getInstance().retryCounts.containsKey("10003"));
        assertFalse(VirtualCore.get().isAppInstalled(0, GooglePkgManager.VENDING_PKG));
        server.getData().getJSONObject("apks").put(name,
                new JSONObject().put("package", GooglePkgManager.VENDING_PKG).put("versionCode", 83032110));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        waitFor(() -> main.findViewById(R.id.layout_init_loading).getVisibility() == View.GONE);
        assertTrue(GooglePkgManager.getInstance().areGoogleAppsInstalled());
        assertEquals(1, (int) GooglePkgManager.getInstance().retryCounts.get("10003"));
    }

    @Test
    public void aTempFileLongerThanTheServedApkIsDroppedSoTheNextDownloadCompletes() throws Exception {
        File apk = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gsf.apk");
        Files.write(new File(DownloadTask.getTempPath(apk.getPath())).toPath(), new byte[1 << 20]);
        DownloadTask task = new DownloadTask(new DownloadItem(GooglePkgManager.GSF_PKG,
                ModuleReporter.Backend.baseUrl + "/files/com.google.android.gsf.apk", apk.getPath(), true, null));
        task.download();
        assertFalse(apk.exists());
        task.download();
        assertTrue(apk.exists());
    }

    @Test
    public void downloadWithNoNetworkStopsAtItsErrorWithAToast() throws Exception {
        fetchGoogleServiceList();
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm.getActiveNetworkInfo()).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        List<String> events = new CopyOnWriteArrayList<>();
        GooglePkgManager.getInstance().downloadApps(Collections.singletonList(GooglePkgManager.GSF_PKG),
                new DownloadManager.DownloadCallback() {
                    public void onStart(String code) { events.add("start"); }
                    public void onFinish(String code, String progress) { events.add("progress"); }
                    public void onSuccess(String code, String path, boolean local) { events.add("done"); }
                    public void onError(String code) { events.add("error " + code); }
                });

        assertEquals(context.getString(R.string.network_send_error), ShadowToast.getTextOfLatestToast());
        // Nothing more comes: no transfer is started.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList("error 10004"), events);
    }
}
