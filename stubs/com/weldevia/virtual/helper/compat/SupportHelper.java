// Stand-in for the app-virtualisation engine, not a rebuild: device checks.
package com.weldevia.virtual.helper.compat;

import android.os.Build;

public class SupportHelper {

    public static boolean isHuaweiSystem() {
        return "HUAWEI".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
