// Stand-in for the app-virtualisation engine, not a rebuild: the ABI of this process.
package com.weldevia.virtual.client.env;

public class AbiHelper {

    public static boolean is64Bit() {
        String arch = System.getProperty("os.arch");
        return arch != null && arch.contains("64");
    }
}
