// Stand-in for the app-virtualisation engine, not a rebuild: the in-process client of a guest app,
// which knows the guest package that runs in this process.
package com.weldevia.virtual.client;

public class VirtualCore2 {
    private static final VirtualCore2 instance = new VirtualCore2();

    public static VirtualCore2 get() {
        return instance;
    }

    public String getCurrentPackage() {
        // Clones run as host apps here, so no guest package is bound to this process.
        return null;
    }

    public String getCurrentPackageVersion() {
        return null;
    }
}
