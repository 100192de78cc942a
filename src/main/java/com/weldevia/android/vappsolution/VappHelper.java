/*
 * Wraps the virtual app engine singleton in a process-wide helper that checks, installs, launches,
 * clears and uninstalls packages inside the virtual space. Queries run on the caller's thread, and
 * most of them turn engine exceptions into fixed fallback values. Install, clear and launch do
 * their engine work on a background thread through MainHandler and report through Callback on the
 * main thread. initCrashReporting sets up per-process behaviour: crash logging in engine server
 * and virtual-app processes, and a package-change receiver in the main process.
 */
package com.weldevia.android.vappsolution;

import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.weldevia.android.WeldeViaApplication;
import com.weldevia.android.autoupdate.AppConfig;
import com.weldevia.android.data.appwall.AppWallManager;
import com.weldevia.android.ui.AppUninstallReceiver;
import com.weldevia.android.util.ProcessRole;
import com.weldevia.android.util.crash.CrashHandler;
import com.weldevia.android.util.statistics.StatisticsSender;
import com.weldevia.framework.utils.MainHandler;
import com.weldevia.framework.utils.PackageChecker;
import com.weldevia.framework.utils.TextHelper;
import com.weldevia.virtual.client.ipc.ActivityManagerProxy;
import com.weldevia.virtual.client.ipc.VirtualPackageManager;
import com.weldevia.virtual.client.env.AbiHelper;
import com.weldevia.virtual.client.VirtualCore2;
import com.weldevia.virtual.client.core.ExceptionHandler;
import com.weldevia.virtual.client.core.VirtualCore;
import com.weldevia.virtual.remote.InstallResult;
import com.weldevia.virtual.server.pm.PackageSetting;

public class VappHelper {
    /**
     * Volatile is needed for the double-checked locking below; without it another thread could see
     * a non-null reference before construction finishes.
     */
    private static volatile VappHelper instance;

    private VappHelper() {}

    public static VappHelper getInstance() {
        if (instance == null) {
            synchronized (VappHelper.class) {
                // The second null check inside the lock stops two threads that both passed the
                // first check from each constructing an instance.
                if (instance == null) {
                    instance = new VappHelper();
                }
            }
        }
        return instance;
    }

    /**
     * 是否是受支持的包，插件不支持64位手机
     * On 64bit device, not support plugin
     */
    public boolean isSupportedPackage(String pkg) {
        // Null or empty names are rejected before reaching the engine.
        if (TextUtils.isEmpty(pkg)) {
            return false;
        }
        // Only plugin packages can be supported, and only on a 32-bit device; any other package
        // yields false.
        if (VirtualCore.get().isPluginPackage(pkg)) {
            return !VirtualCore.get().isDevice64Bit();
        }
        return false;
    }

    public PackageSetting getPackageSetting(String pkg) {
        try {
            // Returns the engine's stored setting, or null if the lookup throws, so callers must
            // handle null.
            return VirtualCore.get().getPackageSetting(pkg);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public boolean isInstalledInVirtual(String pkg) {
        try {
            return VirtualCore.get().isAppInstalled(pkg);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // On any exception the package is reported as installed, so a failed lookup reads as
        // present, not absent.
        return true;
    }

    public void init(Context context) {
        // The engine is not started in the service process; there this method does nothing.
        if (ProcessRole.isServiceProcess()) {
            return;
        }
        try {
            VirtualCore.get().startup(context);
        } catch (Throwable e) {
            e.printStackTrace();
            // Startup failures, including Errors, are caught and handed to the crash handler with
            // no thread, so init returns normally.
            CrashHandler.getInstance().uncaughtException(null, e);
        }
    }

    public void uninstallPackage(String pkg) {
        try {
            VirtualCore.get().uninstallPackage(pkg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void initCrashReporting() {
        if (ProcessRole.isServiceProcess()) {
            return;
        }
        VirtualCore virtualCore = VirtualCore.get();
        virtualCore.initialize();
        // Only engine server and virtual-app processes get this exception handler.
        if (virtualCore.isServerProcess() || virtualCore.isVAppProcess()) {
            virtualCore.setExceptionHandler(new ExceptionHandler() {

                @Override
                public void onUncaught(Thread t, Throwable e) {
                    // An uncaught crash is logged with the current virtual package, its version
                    // and the ABI width, then the process exits, so nothing after this handler
                    // runs in it.
                    CrashHandler.getInstance().logCrash(e,20000,VirtualCore2.get().getCurrentPackage(),VirtualCore2.get().getCurrentPackageVersion(),AbiHelper.is64Bit() ? "64":"32");
                    // For this one package the engine is also told to kill that app before the
                    // exit.
                    if (VirtualCore2.get() != null && "com.whatsapp".equals(VirtualCore2.get().getCurrentPackage())) {
                        VirtualCore.get().killApp("com.whatsapp", -1);
                    }
                    System.exit(0);
                }

                @Override
                public void onException(Throwable e) {
                    // Handled exceptions are logged with a different code from uncaught ones; in
                    // the server process the host's own package name and a fixed version string
                    // are logged instead of a virtual package.
                    if(virtualCore.isServerProcess()){
                        CrashHandler.getInstance().logCrash(e,10000,"com.weldevia.android","51",AbiHelper.is64Bit() ? "64":"32");
                    }else{
                        CrashHandler.getInstance().logCrash(e,10000,VirtualCore2.get().getCurrentPackage(),VirtualCore2.get().getCurrentPackageVersion(),AbiHelper.is64Bit() ? "64":"32");
                    }

                }
            });
            // The advertising ID is fetched only inside virtual-app processes.
            if (virtualCore.isVAppProcess()) {
                AppWallManager.getInstance().fetchGoogleAdId();
            }
        }
        // Package-change broadcasts are listened for only in the main process.
        if (virtualCore.isMainProcess()) {
            registerPackageReceiver();
        }
    }

    private void registerPackageReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.PACKAGE_ADDED");
        intentFilter.addAction("android.intent.action.PACKAGE_REMOVED");
        intentFilter.addAction("com.weldevia.virtual.client.pm.PACKAGE_ADDED");
        intentFilter.addAction("com.weldevia.virtual.client.pm.PACKAGE_REMOVED");
        // The package scheme is required: these broadcasts carry a package data URI, and a filter
        // with no scheme matches only intents without data.
        intentFilter.addDataScheme("package");
        // Registered on the engine's context, not on a caller's context.
        VirtualCore.get().getContext().registerReceiver(new AppUninstallReceiver(), intentFilter);
    }

    public boolean isUpdateAvailable(String pkg) {
        // A package not yet in the virtual space reports true.
        if (!VirtualCore.get().isAppInstalled(pkg)) {
            return true;
        }
        // This one package is never reported as updatable.
        if(TextUtils.equals(pkg, "com.android.vending")){
            return false;
        }
        PackageSetting ps = VirtualCore.get().getPackageSetting(pkg);
        // A package in app mode 0 or 1 without 64-bit support, running under a 64-bit ABI, reports
        // true whatever its update state.
        if (ps != null && ((ps.appMode == 0 || 1 == ps.appMode)) && !ps.support64Bit && AbiHelper.is64Bit()) {
            return true;
        }
        // An update state of 0 skips the version comparison below and reports false.
        if (ps != null && ps.updateState == 0) {
            return false;
        }
        PackageInfo pkgIn = null;
        try {
            pkgIn = WeldeViaApplication.getInstance().getPackageManager().getPackageInfo(pkg, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // A package missing from the host system reports false, since there is no host copy to
            // compare.
            return false;
        }
        if (pkgIn == null) {
            return false;
        }
        // Example: host versionCode 120 against virtual 110 gives true; equal codes, a lower host
        // code, or no virtual package info give false.
        PackageInfo pkgOut = VirtualPackageManager.get().getPackageInfo(pkg, 0,0);
        if (pkgOut == null || pkgIn.versionCode <= pkgOut.versionCode) {
            return false;
        }
        return true;
    }

    public boolean isEnabledPackage(String pkg) {
        // When the auto-upgrade config is on, every package reads as disabled whatever the engine
        // says.
        if (AppConfig.isGpAutoUpgrade()) {
            return false;
        }
        return VirtualCore.get().isPackageEnabled(pkg);
    }

    public void clearPackageData(final String pkg, final Callback callback) {
        MainHandler.runInBackground(new Runnable() {
            @Override
            public void run() {
                // The engine's boolean is held in a final one-element array that the main-thread
                // Runnable reads; with a null callback the result is dropped.
                final boolean[] result = {VirtualCore.get().clearPackage(pkg)};
                MainHandler.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            if (result[0]) {
                                callback.onSuccess();
                            } else {
                                callback.onFailure();
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * 当前app是否不存在
     * Whether the package is missing: neither cloned in the virtual space nor installed on the
     * device (an app only on the device can still be cloned)
     */
    public boolean isPackageMissing(String pkg) {
        // An empty name is treated as not missing.
        if (TextHelper.isEmpty(pkg)) {
            return false;
        }
        // Missing means absent in both places; presence in either gives false.
        return !VirtualCore.get().isAppInstalled(pkg) && !PackageChecker.isInstalled(pkg);
    }

    /**
     * 支持传参清除应用数据
     * @param pkg 包名
     * @param cleanData 是否清除数据
     * @param callback 返回结果
     */
    public void installPackage(final String pkg,boolean cleanData,final Callback callback) {
        int cleanDataMode = 0;
        if(cleanData){
            cleanDataMode = 4;
        }
        // Example: cleanData true makes installMode 40 | 4 = 44; false leaves it 40. The bit is
        // ORed in, so the bits of 40 are kept.
        final int installMode = 40 | cleanDataMode;
        MainHandler.runInBackground(new Runnable() {
            @Override
            public void run() {
                final InstallResult result = VirtualCore.get().installPackage(pkg,installMode);
                if (callback != null) {
                    MainHandler.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            // A null result counts as a failure, the same as an unsuccessful one.
                            if (result == null || !result.isSuccess) {
                                callback.onFailure();
                            } else {
                                callback.onSuccess();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Fails without background work when the package is not in the virtual space; otherwise it
     * reads its virtual package info, launches it through the activity manager proxy, and sends
     * launch statistics split by plugin and ABI width before reporting.
     */
    public void launchPackage(final String pkg,final Callback callback) {
        // This check runs on the caller's thread. Callbacks are posted to the main thread on every
        // path.
        if (!VirtualCore.get().isAppInstalled(pkg)) {
            MainHandler.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onFailure();
                    }
                }
            });
            return;
        }
        MainHandler.runInBackground(new Runnable() {
            @Override
            public void run() {
                PackageInfo currentPluginPkgInfo = VirtualPackageManager.get().getPackageInfo(pkg, 0, 0);
                if(currentPluginPkgInfo == null){
                    // Callbacks are posted to the main thread, as on the other paths.
                    MainHandler.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onFailure();
                            }
                        }
                    });
                    return;
                }
                final boolean result = ActivityManagerProxy.getInstance().launchApp(0, pkg, false);
                // Plugin launches send an outcome event plus a launch event; other launches send
                // only a launch event tagged 64-bit or 32-bit by the current ABI.
                if (VirtualCore.get().isPluginPackage(pkg)) {
                    StatisticsSender.getInstance().sendStatisticsWithEx1("32bit_plugin","32bit_plugin",result ? "launch_success" : "launch_failure",false);
                    StatisticsSender.getInstance().sendStatisticsWithEx1("launch_vapp","launch_32bit_plugin",pkg,false);
                } else {
                    if (AbiHelper.is64Bit()) {
                        StatisticsSender.getInstance().sendStatisticsWithEx1("launch_vapp","launch_64bit",pkg,false);
                    }
                    else {
                        StatisticsSender.getInstance().sendStatisticsWithEx1("launch_vapp","launch_32bit",pkg,false);
                    }
                }
                MainHandler.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            if (result) {
                                callback.onSuccess();
                            } else {
                                callback.onFailure();
                            }
                        }
                    }
                });
            }
        });
        // The enter-app count grows as soon as the launch is scheduled, before its outcome is
        // known and even if it later fails; only the not-installed early return skips it.
        AppConfig.incrementEnterAppCount();
    }

    /**
     * Same background install and main-thread reporting as installPackage, but passes 4 alone, the
     * value installPackage adds for cleanData, without the bits of 40.
     */
    public void installSilently(final String pkg, final Callback callback) {
        MainHandler.runInBackground(new Runnable() {
            @Override
            public void run() {
                final InstallResult result = VirtualCore.get().installPackage(pkg,4);
                if (callback != null) {
                    MainHandler.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            if (result == null || !result.isSuccess) {
                                callback.onFailure();
                            } else {
                                callback.onSuccess();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * The methods of this class call it only on the main thread, at most once per request.
     */
    public interface Callback {
        void onSuccess();
        void onFailure();
    }


}
