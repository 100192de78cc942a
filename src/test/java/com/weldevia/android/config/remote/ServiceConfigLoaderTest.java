package com.weldevia.android.config.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.weldevia.android.BackendTest;
import com.weldevia.android.appinstall.RecommendAppManager;
import com.weldevia.android.autoupdate.AppConfig;
import com.weldevia.android.data.model.AppItemModel;
import com.weldevia.android.report.ReportingTest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/**
 * The remote config batch and the module envelope, against the backend replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceConfigLoaderTest extends BackendTest {

    @Test
    public void aConfigBatchChangesWhatTheAppReads() throws Exception {
        server.getData().getJSONObject("global_config").put("new_user_shield_time", 42);
        Thread.sleep(3100); // loadConfig ignores calls within 3 s of the previous one (the start's)
        ServiceConfigLoader.loadConfig();

        ReportingTest.await(() -> AppConfig.getNewUserAdAvoidTime(10) == 42 ? true : null);
        assertTrue(AppConfig.isLogUpload());
        assertFalse(AppConfig.isGooglePlayDisabled()); // google_play_show 3
        boolean serverList = false;
        for (AppItemModel app : RecommendAppManager.getInstance().getRecommendApps(true)) {
            serverList |= app.pkgName.equals("org.telegram.messenger") && app.appName.equals("Telegram");
        }
        assertTrue(serverList);
    }

    @Test
    public void theEnvelopeMakesTheRoundTrip() throws Exception {
        String mid = ModuleReporter.buildBaseObject().getString("mid");
        server.getData().put("special_mids", new JSONArray().put(mid));

        assertTrue(ModuleReporter.getInstance().reportModules(Collections.<ReportModule>singletonList(new ServiceConfigLoader.SpecialUserHandler())));
        assertTrue(AppConfig.isPartner(false)); // the server's answer to this device's mid
        JSONObject envelope = server.getEnvelopes().stream()
                .filter(e -> e.optJSONObject("modules").length() == 1 && e.optJSONObject("modules").has("getSpecial"))
                .findFirst().get();
        assertEquals(51, envelope.getInt("appVer"));
        assertEquals(mid, envelope.getString("mid"));
    }

    @Test
    public void aReplyWithErrnoOtherThanZeroChangesNothing() throws Exception {
        Object kept = server.getData().remove("global_config"); // the server answers errno 404
        try {
            Thread.sleep(500); // replies to earlier tests' batches land and are handled first
            shadowOf(Looper.getMainLooper()).idle();
            AppConfig.setNewUserAdAvoidTime(7);
            long lastRequest = AppConfig.getLastHttpReqTime();
            ServiceConfigLoader.GlobalConfigHandler handler = new ServiceConfigLoader.GlobalConfigHandler();
            assertTrue(ModuleReporter.getInstance().reportModules(Collections.<ReportModule>singletonList(handler)));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(7, AppConfig.getNewUserAdAvoidTime(10));
            assertEquals(lastRequest, AppConfig.getLastHttpReqTime());
        } finally {
            server.getData().put("global_config", kept);
        }
    }
}
