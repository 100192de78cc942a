/*
 * Pairs a proxy package name with a real package name, a version and an install type, and loads
 * the display label and icon from the host package manager using the proxy name only. Label and
 * icon are cached after the first successful lookup; a failed lookup is printed and retried on the
 * next call.
 */
package com.weldevia.android.data.model;

import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.weldevia.android.WeldeViaApplication;

public class ProxyAppModel {

    /**
     * Empty by default rather than null. With that default, the label and icon lookups fail, the
     * error is caught, and they return the empty name and a null icon.
     */
    private String mProxyPackageName = "";
    private String mRealPackageName = "";
    private String mAppName = "";
    private int mAppVersion = 0;
    private int mInstallAppType = 0;

    private Drawable mDrawable;

    /**
     * Returns null when the proxy name is unset, or when the host has not installed that package.
     */
    public String getSourceDir() {
        if (TextUtils.isEmpty(mProxyPackageName)) {
            return null;
        }
        PackageManager pm = WeldeViaApplication.getInstance().getPackageManager();
        try {
            android.content.pm.PackageInfo info = pm.getPackageInfo(mProxyPackageName, 0);
            return info.applicationInfo.sourceDir;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    public String getProxyPackageName() {
        return mProxyPackageName;
    }

    public void setProxyPackageName(String proxyPackageName) {
        mProxyPackageName = proxyPackageName;
    }

    public String getRealPackageName() {
        return mRealPackageName;
    }

    public void setRealPackageName(String realPackageName) {
        mRealPackageName = realPackageName;
    }

    /**
     * Only the lookup here ever fills mAppName, so an empty value simply means the label has not
     * loaded yet.
     */
    public String getAppName() {
        if (TextUtils.isEmpty(mAppName)) {
            PackageManager pm = WeldeViaApplication.getInstance().getPackageManager();
            try {
                android.content.pm.PackageInfo packageInfo = pm.getPackageInfo(mProxyPackageName, 0);
                mAppName = packageInfo.applicationInfo.loadLabel(pm).toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return mAppName;
    }

    public int getAppVersion() {
        return mAppVersion;
    }

    public void setAppVersion(int appVersion) {
        mAppVersion = appVersion;
    }

    public int getInstallAppType() {
        return mInstallAppType;
    }

    public void setInstallAppType(int installAppType) {
        mInstallAppType = installAppType;
    }

    public Drawable getLogoDrawable() {
        if (mDrawable == null) {
            PackageManager pm = WeldeViaApplication.getInstance().getPackageManager();
            try {
                android.content.pm.PackageInfo packageInfo = pm.getPackageInfo(mProxyPackageName, 0);
                mDrawable = packageInfo.applicationInfo.loadIcon(pm);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return mDrawable;
    }
}
