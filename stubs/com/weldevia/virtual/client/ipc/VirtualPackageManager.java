// Stand-in for the app-virtualisation engine, not a rebuild: package queries of the virtual space,
// answered from VirtualCore's record.
package com.weldevia.virtual.client.ipc;

import android.content.pm.PackageInfo;

import com.weldevia.virtual.client.core.VirtualCore;
import com.weldevia.virtual.server.pm.PackageSetting;

public class VirtualPackageManager {
    private static final VirtualPackageManager instance = new VirtualPackageManager();

    public static VirtualPackageManager get() {
        return instance;
    }

    public PackageInfo getPackageInfo(String pkg, int flags, int userId) {
        if (!VirtualCore.get().isAppInstalled(userId, pkg)) {
            return null;
        }
        return VirtualCore.get().getPackageSetting(pkg).packageInfo;
    }

    public String getApkPath(String pkg, int flags, int userId) {
        if (!VirtualCore.get().isAppInstalled(userId, pkg)) {
            return null;
        }
        PackageSetting ps = VirtualCore.get().getPackageSetting(pkg);
        return ps == null ? null : ps.apkPath;
    }
}
