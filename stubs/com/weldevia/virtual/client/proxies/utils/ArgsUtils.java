// Stand-in for the app-virtualisation engine, not a rebuild: rewrites the guest package name in a
// system-service call's arguments to the host's.
package com.weldevia.virtual.client.proxies.utils;

import android.text.TextUtils;

import com.weldevia.virtual.client.VirtualCore2;
import com.weldevia.virtual.client.stub.StubPackageInfo;

public class ArgsUtils {

    public static void fixArgs(Object[] args) {
        String guest = VirtualCore2.get().getCurrentPackage();
        if (args == null || guest == null) {
            return;
        }
        for (int i = 0; i < args.length; i++) {
            if (args[i] instanceof String && TextUtils.equals((String) args[i], guest)) {
                args[i] = StubPackageInfo.hostPackageName;
            }
        }
    }
}
