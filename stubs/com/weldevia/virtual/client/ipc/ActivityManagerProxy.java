// Stand-in for the app-virtualisation engine, not a rebuild: starts activities and services "in the
// space" by starting them on the host, and launches a clone through the host's launch intent.
package com.weldevia.virtual.client.ipc;

import android.content.ComponentName;
import android.content.Intent;

import com.weldevia.virtual.client.core.VirtualCore;

public class ActivityManagerProxy {
    private static final ActivityManagerProxy instance = new ActivityManagerProxy();

    public static ActivityManagerProxy getInstance() {
        return instance;
    }

    public void startActivity(Intent intent, int userId) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        VirtualCore.get().getContext().startActivity(intent);
    }

    public boolean launchApp(int userId, String pkg, boolean flag) {
        Intent intent = VirtualCore.get().getLaunchIntent(pkg, userId);
        if (intent == null) {
            return false;
        }
        startActivity(intent, userId);
        return true;
    }

    /**
     * Starts the service only when its package is cloned for the user; null otherwise or when the
     * host refuses it.
     */
    public ComponentName startService(Intent intent, String resolvedType, int flags, int userId) {
        String pkg = intent.getComponent() != null ? intent.getComponent().getPackageName() : intent.getPackage();
        if (pkg == null || !VirtualCore.get().isAppInstalled(userId, pkg)) {
            return null;
        }
        try {
            return VirtualCore.get().getContext().startService(intent);
        } catch (RuntimeException e) {
            e.printStackTrace();
            return null;
        }
    }

    public void startService(String pkg, String processName, int userId) {
        // Clones run as host apps; there is no process of the space to start.
    }

    public void killProcess(String pkg, String processName, int userId) {
        // Clones run as host apps; there is no process of the space to stop.
    }
}
