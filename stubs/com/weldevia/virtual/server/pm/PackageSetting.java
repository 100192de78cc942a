// Stand-in for the app-virtualisation engine, not a rebuild: the record VirtualCore keeps of one
// cloned package (which users have it, where its APK is, how it was installed).
package com.weldevia.virtual.server.pm;

import android.content.pm.PackageInfo;

import java.util.HashSet;
import java.util.Set;

public class PackageSetting {
    public String packageName;
    public String apkPath;
    public PackageInfo packageInfo;
    // 0: the APK was copied into the space (its info comes from the virtual package manager);
    // 1: the clone uses the APK installed on the host.
    public int appMode;
    // Non-zero: the clone follows updates of the host's copy.
    public int updateState;
    public boolean support64Bit;
    // 2: runs 64-bit.
    public int abiType;
    // Runs through the 32-bit plugin.
    public boolean isPlugin;
    public final Set<Integer> userIds = new HashSet<>();

    public String getApkPath(boolean plugin) {
        // The stand-in keeps one APK per package, whichever way it runs.
        return apkPath;
    }
}
