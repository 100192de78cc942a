// Stand-in for the app-virtualisation engine, not a rebuild: starts activities and services "in the
// space" by starting them on the host, and launches a clone through the host's launch intent,
// announcing its resume.
package com.weldevia.virtual.client.ipc;

import android.content.ComponentName;
import android.content.Context;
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
        // As the engine does when the clone's activity comes to the front.
        Context context = VirtualCore.get().getContext();
        context.sendBroadcast(new Intent("com.weldevia.android.app.RESUME_ACTIVITY")
                .setPackage(context.getPackageName()).putExtra("resume_activity_pkg_name", pkg));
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
