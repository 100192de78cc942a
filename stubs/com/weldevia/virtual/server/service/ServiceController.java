// Stand-in for the app-virtualisation engine, not a rebuild: the engine's service controller. The
// stand-in runs no engine service, so there is no controller (get() gives null).
package com.weldevia.virtual.server.service;

public class ServiceController {

    public static ServiceController get() {
        return null;
    }

    public void stopService(boolean force) {
    }
}
