// Stand-in for the app-virtualisation engine, not a rebuild: one cloned package as listed by VirtualCore.
package com.weldevia.virtual.remote;

import android.content.pm.ApplicationInfo;

public class InstalledAppInfo {
    public String packageName;
    private final ApplicationInfo applicationInfo;

    public InstalledAppInfo(String packageName, ApplicationInfo applicationInfo) {
        this.packageName = packageName;
        this.applicationInfo = applicationInfo;
    }

    public ApplicationInfo getApplicationInfo(int userId) {
        // A copy, so callers may point it at another APK path.
        return new ApplicationInfo(applicationInfo);
    }
}
