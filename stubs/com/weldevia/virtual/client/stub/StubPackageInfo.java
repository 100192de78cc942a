// Stand-in for the app-virtualisation engine, not a rebuild: the host's package name, set by
// VirtualCore.startup.
package com.weldevia.virtual.client.stub;

public class StubPackageInfo {
    public static String hostPackageName;
}
