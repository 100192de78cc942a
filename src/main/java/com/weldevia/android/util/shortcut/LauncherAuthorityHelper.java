package com.weldevia.android.util.shortcut;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import java.util.List;

/**
 * Finds the settings provider of the current launcher, whose favorites table lists the home
 * screen shortcuts.
 */
public final class LauncherAuthorityHelper {

    private static final String READ_SETTINGS = "com.android.launcher.permission.READ_SETTINGS";

    private LauncherAuthorityHelper() {
    }

    /**
     * The authority of the provider guarded by the common launcher READ_SETTINGS permission, or
     * null when no installed provider uses it.
     */
    public static String getAuthority(Context context) {
        return getAuthorityByPermission(context, READ_SETTINGS);
    }

    /**
     * The authority of the first installed provider whose read or write permission is the given
     * one, or null.
     */
    public static String getAuthorityByPermission(Context context, String permission) {
        if (TextUtils.isEmpty(permission)) {
            return null;
        }
        try {
            List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(PackageManager.GET_PROVIDERS);
            if (packages == null) {
                return null;
            }
            for (PackageInfo pack : packages) {
                if (pack.providers == null) {
                    continue;
                }
                for (ProviderInfo provider : pack.providers) {
                    if (permission.equals(provider.readPermission) || permission.equals(provider.writePermission)) {
                        return provider.authority;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The package of the default home app, or null when there is none or the user has not chosen
     * one (the system resolver answers then).
     */
    public static String getLauncherPackageName(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        ResolveInfo info = context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (info == null || info.activityInfo == null || "android".equals(info.activityInfo.packageName)) {
            return null;
        }
        return info.activityInfo.packageName;
    }
}
