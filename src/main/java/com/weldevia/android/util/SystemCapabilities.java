/*
 * Answers platform-level questions: whether the device runs at least Android M or Q, whether this
 * app is exempt from battery optimisation, and whether it may request package installs.
 */
package com.weldevia.android.util;

import android.content.Context;
import android.os.Build;
import android.os.PowerManager;

import androidx.annotation.RequiresApi;

/**
 * 系统能力检测
 */
public class SystemCapabilities {

    public static boolean isAndroidQOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    public static boolean isMarshmallowOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * 对于 M+ 及以上设备，判断应用是否免除电池优化
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public static boolean isBatteryOptimizationIgnored(Context context) {
        // RequiresApi is only a lint check, so callers on older devices must first guard with
        // isMarshmallowOrLater.
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return pm.isIgnoringBatteryOptimizations(context.getPackageName());
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    public static boolean canInstallPackages(Context context) {
        // True only when the user has allowed this app to request package installs; callers must
        // first ensure the device runs API 26 or later.
        return context.getPackageManager().canRequestPackageInstalls();
    }

}
