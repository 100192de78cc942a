package com.weldevia.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.weldevia.android.config.remote.ModuleReporter;
import com.weldevia.android.config.remote.ReportModule;
import com.weldevia.android.update.UpdateHelper;
import com.weldevia.backend.BackendServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;

import java.io.File;
import java.util.Collections;
import java.util.function.BooleanSupplier;

/**
 * Base of the Robolectric tests: the backend replacement from stubs/ runs on 127.0.0.1 and the
 * app's backend setting points at it before the Application starts, so no start talks to the
 * code's own hosts.
 */
public abstract class BackendTest {

    protected static BackendServer server;

    @BeforeClass
    public static void startBackend() throws Exception {
        server = new BackendServer(new File(BackendServer.DATA_FILE));
        ModuleReporter.Backend.baseUrl = server.start(0);
    }

    /**
     * The setting keeps pointing at this machine: sends still queued from this class then fail at
     * once instead of waiting on a name lookup of the code's own hosts, which would hold back the
     * next class's sends behind the statistics backoff.
     */
    @AfterClass
    public static void stopBackend() {
        server.stop();
    }

    /** Runs the main looper until the condition holds (background work goes on meanwhile); fails after 10 s. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Fetches the update the backend offers, as the config batch does, and waits until its prompt is due. */
    protected static void fetchUpdateOffer() throws InterruptedException {
        ModuleReporter.getInstance().reportModules(Collections.<ReportModule>singletonList(new UpdateHelper.ConfigCallback()));
        waitFor(() -> UpdateHelper.shouldShowPopup(UpdateHelper.getUpdateInfo(), false));
    }
}
