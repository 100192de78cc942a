package com.weldevia.android;

import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;

import com.weldevia.android.base.AppConfig;
import com.weldevia.android.autoupdate.DeviceSimulator;
import com.weldevia.android.config.remote.ServiceConfigLoader;
import com.weldevia.android.data.ads.InsertAdManager;
import com.weldevia.android.report.ReportManager;
import com.weldevia.android.skin.SkinManager;
import com.weldevia.android.util.DeviceInfo;
import com.weldevia.android.util.DeviceUtil;
import com.weldevia.android.util.ProcessRole;
import com.weldevia.android.util.crash.CrashHandler;
import com.weldevia.android.util.keylog.AppInstallLogger;
import com.weldevia.android.util.pref.PrefStore;
import com.weldevia.android.util.statistics.ReportBundler;
import com.weldevia.android.util.statistics.StatisticsSender;
import com.weldevia.android.vappsolution.VappHelper;
import com.weldevia.android.appinstall.GooglePkgManager;
import com.weldevia.android.appinstall.InstalledAppManager;
import com.weldevia.android.update.UpdateHelper;
import com.weldevia.android.versionlink.VersionLinkStoreImpl;
import com.weldevia.framework.utils.AppContext;
import com.weldevia.framework.utils.log.Logger2;
import com.weldevia.framework.utils.Logger2.file.FilePrinter;
import com.weldevia.framework.utils.Logger2.level.LevelPrinter;
import com.weldevia.framework.utils.Logger2.logcat.LogcatPrinter;
import com.weldevia.framework.utils.MainHandler;
import com.weldevia.framework.utils.PackageChecker;
import com.weldevia.virtual.client.NativeEngine;
import com.weldevia.virtual.client.core.VirtualCore;
import com.weldevia.watchdog.WatchDog;
import com.weldevia.watchdog.WatchEventCallback;
import com.weldevia.watchdog.info.Global;
import com.sadfxg.fasg.App;

public class WeldeViaApplication extends App {

    private static WeldeViaApplication instance;
    private String processName;

    public WeldeViaApplication() {
        super(0);
    }

    private void initHostEnvironment() {
        if (ProcessRole.isMainProcess()) {
            InstalledAppManager.getInstance().startLoadLauncherApps();
            InstalledAppManager.getInstance().startLoadAllApps();
        }
    }

    private void recordInstallAndUpdate() {
        if (!ProcessRole.isMainProcess()) {
            return;
        }
        if (!PrefStore.getBoolean("sp_app_new_install", false, "sp_app_file")) {
            ReportBundler.getInstance().addEmpty();
            StatisticsSender.getInstance().sendStatistics("app_env", "app_new_install", true);
            StatisticsSender.getInstance().sendStatisticsWithEx1("weldevia_app_info", "app_new_install_referrer", PackageChecker.getInstallReferrer(), false);
            StatisticsSender.getInstance().sendStatisticsWithEx1("weldevia_app_info", "app_new_install_pkgname", PackageChecker.getPackageName(), false);
            StatisticsSender.getInstance().sendStatisticsWithEx1("weldevia_app_info", "app_new_install_signature", PackageChecker.getSignature(), false);
            StatisticsSender.getInstance().sendStatisticsWithExpands("mid_stat", DeviceInfo.getUid(), new String[]{DeviceInfo.getUid2(), DeviceInfo.getUid3()}, false);

            PrefStore.putBoolean("sp_app_new_install", true, "sp_app_file");
            PrefStore.putInt("sp_app_update", WeldeViaConfig.versionCode, "sp_app_file");
            PrefStore.putLong("sp_app_install_time", System.currentTimeMillis(), "sp_app_file");
            VersionLinkStoreImpl.getInstance().addLink(VersionLinkStoreImpl.getInstance().getLink("install"));
            AppInstallLogger.logInstallEvent("install", "");
        }
        int oldVer = PrefStore.getInt("sp_app_update", 0, "sp_app_file");
        if (oldVer < WeldeViaConfig.versionCode) {
            ReportBundler.getInstance().addOldVersion();
            StatisticsSender.getInstance().sendStatistics("app_env", "app_update", true);
            PrefStore.putInt("sp_app_update", WeldeViaConfig.versionCode, "sp_app_file");
            PrefStore.putLong("sp_app_last_update_time", System.currentTimeMillis(), "sp_app_file");
            UpdateHelper.setUpdateShownRed(false);
            com.weldevia.android.autoupdate.AppConfig.setLastHttpReqTime(0L);
            com.weldevia.android.autoupdate.AppConfig.setRecordSimulateDevInfo(true);
            VersionLinkStoreImpl.getInstance().addLink(VersionLinkStoreImpl.getInstance().getLink("update"));
            AppInstallLogger.logInstallEvent("update", "oldVersion" + ":" + oldVer);
        }
    }

    private void bypassHiddenApiIfNeeded() {
        if (!ProcessRole.isMainProcess()) {
            return;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return;
        }
        //仅在装有谷歌应用时实施这干预
       if(GooglePkgManager.getInstance().areGoogleAppsInstalled()){
           DeviceSimulator.applySimulation();
       }

    }

    public static Context getAppContext() {
        return instance;
    }

    private void initLogger() {
        if (!ProcessRole.isMainProcess()) {
            return;
        }
        Logger2.setEnabled(WeldeViaConfig.isDebug);
        Logger2.setTag("weldevia");
        Logger2.addPrinter(new LogcatPrinter());
        Logger2.init();
        Logger2.addPrinter(new FilePrinter());
        if (!WeldeViaConfig.isDebug) {
            Logger2.addPrinter(new LevelPrinter(Logger2.LogLevel.ERROR));
        }
        Logger2.setConsoleEnabled(WeldeViaConfig.isDebug);
        Logger2.setFileEnabled(WeldeViaConfig.isDebug);
    }

    public static WeldeViaApplication getInstance() {
        return instance;
    }

    public String getAppName() {
        return getString(R.string.app_name);
    }

    private void initRuntimeHelpers() {
        if (!ProcessRole.isMainProcess()) {
            return;
        }
        ServiceConfigLoader.loadConfig();
    }

    private void startWatchDog() {
        new WatchDog.Builder(this)
                .enableAliveService()
                .enableJobSchedule()
                .enableDualProcessDaemon()
                .enableAccountSync("android.daemon", "weldevia")
                .build()
                .startWatch();
    }

    private void postBackgroundInit() {
        MainHandler.post(new Runnable() {
            @Override
            public void run() {
                CrashHandler.checkAndReportCrash();
            }
        });
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        instance = this;
        AppContext.init(this);
        ProcessRole.init(base);
        VappHelper.getInstance().init(base);

        if (ProcessRole.isArm32Process()) {
            return;
        }
        initHostEnvironment();

        if (!ProcessRole.isVaProcess()) {
            Global.init(
                    WeldeViaConfig.versionCode,
                    WeldeViaConfig.versionName,
                    WeldeViaConfig.packageName,
                    AppConfig.appDirName,
                    getString(R.string.app_name),
                    R.mipmap.ic_launcher
            );
            new WatchDog.Builder(this)
                    .registerEventHandler(new WatchEventCallback() {
                        @Override
                        public boolean startOwnAliveService() {
                            return false;
                        }

                        @Override
                        public void makeSureReflectHideApiAfterP() {
                            NativeEngine.bypassHiddenAPIEnforcementPolicyIfNeeded();
                        }

                        @Override
                        public void stat(@NonNull String event, @NonNull String msg) {
                            Logger2.log("WatchDog", "waked:" + msg);
                            StatisticsSender.getInstance().sendStatistics("service_alive_record", msg, false);
                        }
                    })
                    .build();
        }

        if (ProcessRole.isVaProcess()) {
            processName = DeviceInfo.getDeviceModelName();
        }
    }

    public String getVaProcessName() {
        return processName == null ? "" : processName;
    }

    @Override public void onCreate() {
        super.onCreate();

        if (ProcessRole.isArm32Process() || ProcessRole.isArm64Process()) {
            VirtualCore.get().onApplicationCreate();
            return;
        }
        Logger2.log("WeldeViaApplication", "onCreate start");
        long start = System.currentTimeMillis();

        CrashHandler.getInstance().register();
        VappHelper.getInstance().initCrashReporting();
        initLogger();

        recordInstallAndUpdate();

        me.yokeyword.fragmentation.Fragmentation.builder().install();

        initRuntimeHelpers();

        InsertAdManager.getInstance().init(this);

        bypassHiddenApiIfNeeded();

        if (!ProcessRole.isVaProcess()) {
            startWatchDog();
        }
        if (ProcessRole.isMainProcess()) {
            ReportManager.getInstance().reportAll();
            postBackgroundInit();
            SkinManager.init(this);
            DeviceUtil.reportDeviceInfo();
        }
        long end = System.currentTimeMillis();
        Logger2.log("WeldeViaApplication", "onCreate end " + (end - start));
    }
}
