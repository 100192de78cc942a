package com.weldevia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Log;

import com.weldevia.android.util.pref.PrefStore;
import com.weldevia.android.versionlink.VersionLinkStoreImpl;
import com.weldevia.framework.utils.log.Logger2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/** The Application's start in the main process, and the rules it rests on. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends BackendTest {

    private static boolean serverGot(String event) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < deadline) {
            for (Map<String, String> stat : server.getStatistics()) {
                if (stat.containsValue(event)) {
                    return true;
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return false;
    }

    @Test
    public void firstStartRecordsTheInstallAndALaterStartTheUpdate() throws Exception {
        assertTrue(PrefStore.getBoolean("sp_app_new_install", false, "sp_app_file"));
        assertEquals(WeldeViaConfig.versionCode, PrefStore.getInt("sp_app_update", 0, "sp_app_file"));
        assertTrue(PrefStore.getLong("sp_app_install_time", 0L, "sp_app_file") > 0);
        assertTrue(VersionLinkStoreImpl.getInstance().getLinkString().contains("install"));
        assertTrue(serverGot("app_new_install"));

        PrefStore.putInt("sp_app_update", WeldeViaConfig.versionCode - 1, "sp_app_file");
        RuntimeEnvironment.getApplication().onCreate();

        assertEquals(WeldeViaConfig.versionCode, PrefStore.getInt("sp_app_update", 0, "sp_app_file"));
        assertTrue(PrefStore.getLong("sp_app_last_update_time", 0L, "sp_app_file") > 0);
        assertTrue(VersionLinkStoreImpl.getInstance().getLinkString().contains("update"));
        assertTrue(serverGot("app_update"));
    }

    @Test
    public void aCutOffVersionLinkFileFallsBackToTheInstallEntry() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "app_version_link_file");
        Files.write(file.toPath(), "[{\"time\":\"2026-01-01".getBytes(StandardCharsets.UTF_8));
        assertTrue(new VersionLinkStoreImpl().getLinkString().contains("install"));
    }

    @Test
    public void settingsKeepTheirFileAndTypeAndAnswerTheDefaultOtherwise() {
        PrefStore.putInt("key_count", 7, "sp_app_file");
        assertEquals(7, PrefStore.getInt("key_count", 0, "sp_app_file"));
        assertEquals(0, PrefStore.getInt("key_count", 0));
        assertEquals(Long.valueOf(3L), PrefStore.get("key_missing", 3L, "sp_app_file"));

        HashSet<String> packages = new HashSet<>();
        packages.add("com.example.one");
        PrefStore.putStringSet("sp_app_file", "key_set", packages);
        Set<String> read = PrefStore.getStringSet("sp_app_file", "key_set");
        read.add("com.example.two");
        assertEquals(1, PrefStore.getStringSet("sp_app_file", "key_set").size());
        assertNull(PrefStore.getMap("key_no_map"));
    }

    @Test
    public void releaseLoggerPrintsErrorsOnly() {
        ShadowLog.clear();
        Logger2.info("Start", "an info line");
        Logger2.error("Start", "an error line");
        boolean error = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg.contains("an info line"));
            error |= item.type == Log.ERROR && item.msg.contains("an error line") && item.tag.startsWith("weldevia");
        }
        assertTrue(error);
    }
}
