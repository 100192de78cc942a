/*
 * Describes one row of the app list, either a package already known on the device or a recommended
 * app still to be downloaded, and loads its label and icon lazily. getAppName and getLogoDrawable
 * cache into appName and drawable and try the same sources in the same order: plugin packages
 * parse their APK through get32bitPackageInfo, the Play Store gets a bundled name and icon when
 * Google Play is disabled, and otherwise the virtual or host package manager answers depending on
 * appMode. Equality and hashing use pkgName alone, and getSerialInfo copies a few fields into a
 * Serializable snapshot.
 */
package com.weldevia.android.data.model;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.weldevia.android.WeldeViaApplication;
import com.weldevia.android.autoupdate.AppConfig;
import com.weldevia.android.R;
import com.weldevia.framework.utils.AppContext;
import com.weldevia.virtual.client.ipc.VirtualPackageManager;
import com.weldevia.virtual.client.core.VirtualCore;
import com.weldevia.virtual.server.pm.PackageSetting;

import java.io.Serializable;

/**
 * 对应可应用列表单个对象Model
 */
public class AppItemModel {

    public String pkgName;
    public boolean isStart;
    public boolean checked;
    public boolean isAddSymbol;
    public boolean isRecommend;
    public boolean isNeedDown;
    public boolean installed;

    public String appName;
    public long appVer;
    public String iconUrl;
    public String apkUrl;
    public Drawable drawable;

    /**
     * Defaults to 0; none of the lookups in this class read it, they pass fixed zeros to the
     * virtual package manager instead.
     */
    public int userId = 0;

    public AppItemModel() {
    }

    /**
     * For a package on the device: every recommendation and download flag starts false, and
     * appName and drawable stay null until the first lookup fills them.
     */
    public AppItemModel(String pkgName, boolean installed) {
        this.pkgName = pkgName;
        this.installed = installed;
        this.isStart = false;
        this.isAddSymbol = false;
        this.isRecommend = false;
        this.isNeedDown = false;
    }

    /**
     * For a recommended app not yet installed, so installed is false and isRecommend and
     * isNeedDown are true. A non-empty appName given here makes getAppName return it without any
     * lookup, but drawable is still null and is resolved by getLogoDrawable.
     */
    public AppItemModel(String pkgName, String appName, long appVer, String iconUrl, String apkUrl) {
        this.pkgName = pkgName;
        this.appName = appName;
        this.appVer = appVer;
        this.iconUrl = iconUrl;
        this.apkUrl = apkUrl;

        this.installed = false;
        this.isStart = false;
        this.isAddSymbol = false;
        this.isRecommend = true;
        this.isNeedDown = true;
    }

    /**
     * Fills appName and drawable by parsing the APK whose path the virtual package manager
     * reports. With no path it returns before setting anything. Any failure, including a null
     * result when the archive can't be parsed, is caught inside the try and printed, leaving both
     * fields as they were.
     */
    private void get32bitPackageInfo() {
        String packageUrl = VirtualPackageManager.get().getApkPath(pkgName, 0, 0);
        if (TextUtils.isEmpty(packageUrl)) {
            return;
        }
        PackageManager pm = WeldeViaApplication.getAppContext().getPackageManager();
        PackageInfo packageInfo = pm.getPackageArchiveInfo(packageUrl, 0);
        try {
            // An ApplicationInfo parsed from an archive needs its source paths set to the APK
            // before label and icon can be loaded from that file's resources.
            packageInfo.applicationInfo.sourceDir = packageUrl;
            packageInfo.applicationInfo.publicSourceDir = packageUrl;
            this.appName = pm.getApplicationLabel(packageInfo.applicationInfo).toString();
            this.drawable = pm.getApplicationIcon(packageInfo.applicationInfo);
        } catch (Exception ez) {
            ez.printStackTrace();
        }
    }

    /**
     * Asks only the host package manager, so it returns null for a package the host has not
     * installed; the not-found error is printed, not thrown.
     */
    public String getSourceDir() {
        PackageManager pm = WeldeViaApplication.getInstance().getPackageManager();
        try {
            android.content.pm.PackageInfo info = pm.getPackageInfo(pkgName, 0);
            return info.applicationInfo.sourceDir;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Loads the label on first use and caches it. Checks run in order: 32-bit packages read their
     * APK directly. The Play Store gets a fixed name when Google Play is disabled. appMode 0
     * asks the virtual package manager; everything else asks the host. A failed lookup is logged
     * and leaves appName empty, so the next call tries again.
     */
    public String getAppName() {
        if (TextUtils.isEmpty(appName)) {
            if (VirtualCore.get().isPluginPackage(pkgName)) {
                get32bitPackageInfo();
                // Returns whatever get32bitPackageInfo managed to set, possibly still empty,
                // without falling through to the package manager lookups below.
                return appName;
            } else if (TextUtils.equals(pkgName, "com.android.vending") && AppConfig.isGooglePlayDisabled()) {
                appName = "Gstore";
                return appName;
            }
            PackageManager pm = WeldeViaApplication.getInstance().getPackageManager();
            try {
                PackageInfo packageInfo;
                PackageSetting setting = VirtualCore.get().getPackageSetting(pkgName);
                if (setting != null && setting.appMode == 0) {
                    packageInfo = VirtualPackageManager.get().getPackageInfo(pkgName, 0, 0);
                    appName = packageInfo.applicationInfo.loadLabel(pm).toString();
                } else {
                    packageInfo = pm.getPackageInfo(pkgName, 0);
                    appName = packageInfo.applicationInfo.loadLabel(pm).toString();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return appName;
    }

    /**
     * Follows the same lookup order as getAppName, but caches in drawable and tests for null
     * rather than empty. A failed lookup leaves drawable null, so the next call tries again. For
     * plugin packages it may also fill appName, since get32bitPackageInfo sets both fields.
     */
    public Drawable getLogoDrawable() {
        if (drawable == null) {
            if (VirtualCore.get().isPluginPackage(pkgName)) {
                get32bitPackageInfo();
                return drawable;
            } else if (TextUtils.equals(pkgName, "com.android.vending") && AppConfig.isGooglePlayDisabled()) {
                Context context = AppContext.getContext();
                drawable = context.getResources().getDrawable(R.drawable.icon_gstore);
                return drawable;
            }
            PackageManager pm = WeldeViaApplication.getInstance().getPackageManager();
            try {
                PackageInfo packageInfo;
                PackageSetting setting = VirtualCore.get().getPackageSetting(pkgName);
                if (setting != null && setting.appMode == 0) {
                    packageInfo = VirtualPackageManager.get().getPackageInfo(pkgName, 0, 0);
                    drawable = packageInfo.applicationInfo.loadIcon(pm);
                } else {
                    packageInfo = pm.getPackageInfo(pkgName, 0);
                    drawable = packageInfo.applicationInfo.loadIcon(pm);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return drawable;
    }

    public String getPackageName() {
        return pkgName;
    }

    /**
     * Reads the fields as they are now: appName is taken directly, not through getAppName, so it
     * is null if the name has not been loaded yet. The drawable is not copied, as Drawable is not
     * Serializable.
     */
    public SerialInfo getSerialInfo() {
        return new SerialInfo(getPackageName(), installed, isRecommend, iconUrl,
                appName);
    }

    /**
     * Matches equals: both depend only on pkgName, so two models for the same package count as one
     * in hash-based collections whatever their flags or userId.
     */
    @Override
    public int hashCode() {
        return pkgName != null ? pkgName.hashCode() : 0;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (null == obj)
            return false;
        // Exact class match rather than instanceof, so an instance of a subclass never equals an
        // AppItemModel.
        if (AppItemModel.class == obj.getClass()) {
            AppItemModel m = (AppItemModel) obj;
            return pkgName.equals(m.pkgName);
        }
        return false;
    }

    /**
     * Serializable copy of a few AppItemModel fields; the fixed serialVersionUID keeps earlier
     * serialized instances readable while the fields stay compatible.
     */
    public static class SerialInfo implements Serializable {
        private static final long serialVersionUID = 461370158495910886L;

        public String pkgName;
        public boolean installed;
        public boolean isRecommend;
        public String iconUrl;
        public String appName;

        public SerialInfo(String pkgName, boolean installed, boolean isRecommend, String iconUrl, String appName) {
            this.pkgName = pkgName;
            this.installed = installed;
            this.isRecommend = isRecommend;
            this.iconUrl = iconUrl;
            this.appName = appName;
        }
    }
}
