// Stand-in for the keep-alive daemon library, not a rebuild: keeps the host's details it is given.
package com.weldevia.watchdog.info;

public class Global {
    public static int versionCode;
    public static String versionName;
    public static String packageName;
    public static String appDirName;
    public static String appName;
    public static int iconRes;

    public static void init(int versionCode, String versionName, String packageName, String appDirName,
                            String appName, int iconRes) {
        Global.versionCode = versionCode;
        Global.versionName = versionName;
        Global.packageName = packageName;
        Global.appDirName = appDirName;
        Global.appName = appName;
        Global.iconRes = iconRes;
    }
}
