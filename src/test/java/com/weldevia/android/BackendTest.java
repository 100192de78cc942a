package com.weldevia.android;

import com.weldevia.android.config.remote.ModuleReporter;
import com.weldevia.backend.BackendServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;

import java.io.File;

/**
 * Base of the tests that talk to the backend: the replacement from stubs/ runs on 127.0.0.1 and
 * the app's backend setting points at it before the Application starts.
 */
public abstract class BackendTest {

    protected static BackendServer server;

    @BeforeClass
    public static void startBackend() throws Exception {
        server = new BackendServer(new File(BackendServer.DATA_FILE));
        ModuleReporter.Backend.baseUrl = server.start(0);
    }

    @AfterClass
    public static void stopBackend() {
        server.stop();
        ModuleReporter.Backend.baseUrl = null;
    }
}
