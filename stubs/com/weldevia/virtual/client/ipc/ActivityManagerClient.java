// Stand-in for the app-virtualisation engine, not a rebuild: starts guest processes of the space.
package com.weldevia.virtual.client.ipc;

import com.weldevia.virtual.remote.ClientConfig;

public class ActivityManagerClient {
    private static final ActivityManagerClient instance = new ActivityManagerClient();

    public static ActivityManagerClient get() {
        return instance;
    }

    public ClientConfig initProcess(String pkg, String processName, int userId) {
        // The stand-in starts no guest process, so there is no binder to hand back.
        return null;
    }
}
