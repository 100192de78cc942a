// Stand-in for the app-virtualisation engine, not a rebuild: it keeps an in-memory record of the
// clones the app installs (per virtual user), answers the queries from that record, and "launches"
// a clone by starting the host's launch intent for its package.
package com.weldevia.virtual.client.core;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.weldevia.virtual.client.ClientConstants;
import com.weldevia.virtual.client.env.AbiHelper;
import com.weldevia.virtual.client.stub.StubPackageInfo;
import com.weldevia.virtual.os.VUserInfo;
import com.weldevia.virtual.os.VUserManager;
import com.weldevia.virtual.remote.InstallResult;
import com.weldevia.virtual.remote.InstalledAppInfo;
import com.weldevia.virtual.server.pm.PackageSetting;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class VirtualCore {
    private static final VirtualCore instance = new VirtualCore();
    // Host activity that opens a clone from a home-screen shortcut, and the extras it reads.
    private static final String SHORTCUT_ACTIVITY = "com.weldevia.android.util.ShortcutHandleActivity";

    private Context context;
    private ExceptionHandler exceptionHandler;
    private final Map<String, PackageSetting> packages = new HashMap<>();
    private final Map<String, Integer> vappSolutions = new HashMap<>();

    public interface ShortcutCustomizer {
        String getName(String name);

        Bitmap getIcon(Bitmap icon);
    }

    public static VirtualCore get() {
        return instance;
    }

    public void startup(Context context) {
        this.context = context;
        StubPackageInfo.hostPackageName = context.getPackageName();
    }

    public void initialize() {
        // Nothing more to set up: the record lives in memory.
    }

    public void onApplicationCreate() {
        // The addon processes run no engine of their own here.
    }

    public Context getContext() {
        Context app = context.getApplicationContext();
        return app != null ? app : context;
    }

    public PackageManager getHostPackageManager() {
        return getContext().getPackageManager();
    }

    public boolean isMainProcess() {
        Context ctx = getContext();
        ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.pid == android.os.Process.myPid()) {
                    return ctx.getPackageName().equals(process.processName);
                }
            }
        }
        return false;
    }

    public boolean isServerProcess() {
        // The record is kept in the calling process; there is no engine server process.
        return false;
    }

    public boolean isVAppProcess() {
        // Clones are started as host apps, never inside a process of this app.
        return false;
    }

    public boolean isExtPackage() {
        return getContext().getPackageName().startsWith("com.weldevia.android.addon.");
    }

    public void setExceptionHandler(ExceptionHandler handler) {
        this.exceptionHandler = handler;
    }

    public boolean isDevice64Bit() {
        return Build.SUPPORTED_64_BIT_ABIS.length > 0;
    }

    public boolean isControlledByAdmin() {
        // No device-admin policy is applied to the space.
        return false;
    }

    public boolean isApkDownloadBlocked() {
        return false;
    }

    /**
     * Reads the package from the host install whose APK is at apkPath, else from the APK file, else
     * from what the archive says of itself (readArchiveInfo), else takes the name of the file
     * ("<package>.apk", as downloads are stored). Installs for user 0; flag 4 clears the clone's data.
     */
    public InstallResult installPackage(String apkPath, int flags) {
        InstallResult result = new InstallResult();
        if (TextUtils.isEmpty(apkPath)) {
            return result;
        }
        PackageManager pm = getHostPackageManager();
        int appMode = 1;
        PackageInfo info = findHostPackage(pm, apkPath);
        if (info == null) {
            appMode = 0;
            try {
                info = pm.getPackageArchiveInfo(apkPath, 0);
            } catch (RuntimeException e) {
                info = null;
            }
        }
        if (info == null) {
            info = readArchiveInfo(apkPath);
        }
        if (info == null) {
            String name = new File(apkPath).getName();
            if (!name.endsWith(".apk") || name.length() == 4) {
                return result;
            }
            info = new PackageInfo();
            info.packageName = name.substring(0, name.length() - 4);
        }
        if (info.applicationInfo == null) {
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = info.packageName;
        }
        info.applicationInfo.sourceDir = apkPath;
        info.applicationInfo.publicSourceDir = apkPath;
        String pkg = info.packageName;
        synchronized (this) {
            PackageSetting ps = packages.get(pkg);
            if (ps == null) {
                ps = new PackageSetting();
                ps.packageName = pkg;
                packages.put(pkg, ps);
            }
            ps.apkPath = apkPath;
            ps.packageInfo = info;
            ps.appMode = appMode;
            // A clone of the host's APK follows the host's updates; a copied APK does not.
            ps.updateState = appMode == 1 ? 1 : 0;
            ps.support64Bit = true;
            ps.abiType = AbiHelper.is64Bit() ? 2 : 1;
            ps.isPlugin = false;
            ps.userIds.add(0);
        }
        if ((flags & 4) != 0) {
            deleteDir(getDataDir(0, pkg));
        }
        getDataDir(0, pkg).mkdirs();
        sendPackageBroadcast(ClientConstants.packageAdded, pkg);
        result.isSuccess = true;
        return result;
    }

    /**
     * The package, version and label an archive carries in its apk-info.properties entry, as the
     * backend replacement's APKs do; null when it has no such entry.
     */
    private static PackageInfo readArchiveInfo(String apkPath) {
        Properties props = new Properties();
        try (ZipFile zip = new ZipFile(apkPath)) {
            ZipEntry entry = zip.getEntry("apk-info.properties");
            if (entry == null) {
                return null;
            }
            try (Reader reader = new InputStreamReader(zip.getInputStream(entry), StandardCharsets.UTF_8)) {
                props.load(reader);
            }
        } catch (IOException e) {
            return null;
        }
        PackageInfo info = new PackageInfo();
        info.packageName = props.getProperty("package");
        info.setLongVersionCode(Long.parseLong(props.getProperty("versionCode", "0")));
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.nonLocalizedLabel = props.getProperty("label");
        return info;
    }

    private PackageInfo findHostPackage(PackageManager pm, String apkPath) {
        for (PackageInfo info : pm.getInstalledPackages(0)) {
            ApplicationInfo ai = info.applicationInfo;
            if (ai != null && (apkPath.equals(ai.sourceDir) || apkPath.equals(ai.publicSourceDir))) {
                try {
                    return pm.getPackageInfo(info.packageName, 0);
                } catch (PackageManager.NameNotFoundException e) {
                    return null;
                }
            }
        }
        return null;
    }

    public boolean uninstallPackage(String pkg) {
        PackageSetting ps;
        synchronized (this) {
            ps = packages.remove(pkg);
        }
        if (ps == null) {
            return false;
        }
        for (int userId : ps.userIds) {
            deleteDir(getDataDir(userId, pkg));
        }
        sendPackageBroadcast(ClientConstants.packageRemoved, pkg);
        return true;
    }

    public boolean clearPackage(String pkg) {
        PackageSetting ps = getPackageSetting(pkg);
        if (ps == null) {
            return false;
        }
        for (int userId : ps.userIds) {
            File dir = getDataDir(userId, pkg);
            deleteDir(dir);
            dir.mkdirs();
        }
        return true;
    }

    public void killApp(String pkg, int userId) {
        // Clones run as host apps, so there is no process of the space to stop.
    }

    public synchronized boolean isAppInstalled(String pkg) {
        return packages.containsKey(pkg);
    }

    public synchronized boolean isAppInstalled(int userId, String pkg) {
        PackageSetting ps = packages.get(pkg);
        return ps != null && ps.userIds.contains(userId);
    }

    /**
     * True while some virtual user does not have the package yet.
     */
    public boolean canCloneAgain(String pkg) {
        for (VUserInfo user : VUserManager.get().getUsers()) {
            if (!isAppInstalled(user.id, pkg)) {
                return true;
            }
        }
        return false;
    }

    public synchronized PackageSetting getPackageSetting(String pkg) {
        return packages.get(pkg);
    }

    public synchronized List<InstalledAppInfo> getInstalledAppsAsUser(int userId, int flags) {
        List<InstalledAppInfo> list = new ArrayList<>();
        for (PackageSetting ps : packages.values()) {
            if (ps.userIds.contains(userId)) {
                list.add(new InstalledAppInfo(ps.packageName, ps.packageInfo.applicationInfo));
            }
        }
        return list;
    }

    public synchronized InstalledAppInfo getInstalledAppInfo(String pkg, int flags) {
        PackageSetting ps = packages.get(pkg);
        return ps == null ? null : new InstalledAppInfo(ps.packageName, ps.packageInfo.applicationInfo);
    }

    public boolean isPackageEnabled(String pkg) {
        return isAppInstalled(pkg);
    }

    public boolean isPluginPackage(String pkg) {
        PackageSetting ps = getPackageSetting(pkg);
        return ps != null && ps.isPlugin;
    }

    /**
     * True when the clone uses the APK installed on the host.
     */
    public boolean isPackageShared(String pkg) {
        PackageSetting ps = getPackageSetting(pkg);
        return ps != null && ps.appMode == 1;
    }

    /**
     * The host's launch intent for the package, else ACTION_MAIN bound to the package; null when
     * the user has no such clone.
     */
    public Intent getLaunchIntent(String pkg, int userId) {
        if (!isAppInstalled(userId, pkg)) {
            return null;
        }
        Intent intent = getHostPackageManager().getLaunchIntentForPackage(pkg);
        if (intent == null) {
            intent = new Intent(Intent.ACTION_MAIN);
        }
        intent.setPackage(pkg);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * An intent for the host's shortcut screen, which reads these extras back.
     */
    public Intent buildShortcutIntent(Intent launchIntent, Intent extraIntent, String pkg, int userId) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setClassName(getContext().getPackageName(), SHORTCUT_ACTIVITY);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("_VA_|_user_id_", userId);
        intent.putExtra("_VA_|_uri_", launchIntent.toUri(0));
        if (extraIntent != null) {
            intent.putExtra("_VA_|_splash_", extraIntent.toUri(0));
        }
        return intent;
    }

    public boolean removeShortcut(int userId, String pkg, Intent extraIntent, ShortcutCustomizer customizer) {
        Intent launchIntent = getLaunchIntent(pkg, userId);
        InstalledAppInfo appInfo = getInstalledAppInfo(pkg, 0);
        if (launchIntent == null || appInfo == null) {
            return false;
        }
        String name = appInfo.getApplicationInfo(userId).loadLabel(getHostPackageManager()).toString();
        String customName = customizer != null ? customizer.getName(name) : null;
        if (customName != null) {
            name = customName;
        }
        Intent removeIntent = new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT");
        removeIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
        removeIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, buildShortcutIntent(launchIntent, extraIntent, pkg, userId));
        getContext().sendBroadcast(removeIntent);
        return true;
    }

    public synchronized Map<String, Integer> getVappSolutionMap(int userId) {
        return new HashMap<>(vappSolutions);
    }

    public synchronized void setVappSolution(String pkg, int value) {
        vappSolutions.put(pkg, value);
    }

    private File getDataDir(int userId, String pkg) {
        return new File(getContext().getFilesDir(), "virtual/user/" + userId + "/" + pkg);
    }

    private static void deleteDir(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteDir(child);
            }
        }
        file.delete();
    }

    private void sendPackageBroadcast(String action, String pkg) {
        getContext().sendBroadcast(new Intent(action, Uri.fromParts("package", pkg, null)));
    }
}
