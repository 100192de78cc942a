package com.weldevia.android.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.weldevia.android.BackendTest;
import com.weldevia.android.autoupdate.AppConfig;
import com.weldevia.android.config.remote.ModuleReporter;
import com.weldevia.android.util.crash.CrashHandler;
import com.weldevia.android.util.pref.PrefStore;
import com.weldevia.android.util.statistics.StatisticsSender;
import com.weldevia.backend.BackendServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.Map;
import java.util.function.Supplier;

/**
 * Statistics, crash and key-log upload and the install referrer, against the backend replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportingTest extends BackendTest {

    public static <T> T await(Supplier<T> found) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        T value;
        while ((value = found.get()) == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        assertNotNull("nothing arrived in time", value);
        return value;
    }

    static Map<String, String> event(String action, String extra) {
        for (Map<String, String> report : server.getStatistics()) {
            if (action.equals(report.get("a")) && (extra == null || extra.equals(report.get("e1")))) {
                return report;
            }
        }
        return null;
    }

    @Test
    public void theStartsEventsReachTheServer() throws Exception {
        Map<String, String> report = await(() -> event("app_new_install_pkgname", "com.weldevia.android"));
        assertEquals("weldevia_app_info", report.get("t"));
        assertEquals("51", report.get("av"));
        assertEquals("weldevia", report.get("c"));
    }

    @Test
    public void aCrashSavedAtOneStartIsUploadedAtTheNext() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppConfig.setLogUpload(true);
        shadowOf(Looper.getMainLooper()).idle();
        CrashHandler.getInstance().logCrash(new IllegalStateException("boom"), 10000, "com.example.cloned", "7", "64");
        app.onCreate();

        JSONObject crash = await(() -> server.getCrashes().stream()
                .filter(c -> c.optString("LOGCAT").contains("boom")).findFirst().orElse(null));
        assertEquals("com.example.cloned", crash.optString("vapp_pkg"));
        assertEquals("10051", crash.optString("APP_VERSION_CODE"));
        BackendServer.LogUpload log = await(() -> server.getLogUploads().stream()
                .filter(l -> crash.optString("id").equals(l.sourceId)).findFirst().orElse(null));
        assertEquals("crashLog", log.type);
        assertEquals("weldevia.log", log.fileName);
    }

    @Test
    public void anEventSentWithoutNetworkIsSentAgainAtTheNextStart() throws Exception {
        String backend = ModuleReporter.Backend.baseUrl;
        try (ServerSocket closed = new ServerSocket(0)) {
            ModuleReporter.Backend.baseUrl = "http://127.0.0.1:" + closed.getLocalPort();
        }
        try {
            StatisticsSender.getInstance().sendStatistics("app_env", "app_open", true);
            await(() -> PrefStore.getBoolean("sp_cache_report_prefix_app_open", true) ? null : true);
        } finally {
            ModuleReporter.Backend.baseUrl = backend;
        }
        RuntimeEnvironment.getApplication().onCreate(); // the next start: ReportManager.reportAll
        assertEquals("app_env", await(() -> event("app_open", null)).get("t"));
        await(() -> PrefStore.getBoolean("sp_cache_report_prefix_app_open", false) ? true : null);
    }

    @Test
    public void theReferrerBroadcastReachesTheServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName())
                .putExtra("referrer", "utm_source=partner&utm_medium=cpc"));
        assertEquals("install_referrer", await(() -> event("new_install_referrer", "utm_source=partner&utm_medium=cpc")).get("t"));
        assertEquals("install_referrer", await(() -> event("new_install_channel", "partner")).get("t"));
    }
}
