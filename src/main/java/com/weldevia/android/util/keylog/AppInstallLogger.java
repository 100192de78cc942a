/*
 * Builds one-line records of app install, update and virtual-app events and passes each to
 * writeLog. writeLog stamps the record through LogFormatter and queues it on LogWriter, which
 * appends it to the file that LogFilePaths prepares. logInstallEvent and logAppAction pick a text
 * shape from their flag or action string. describeApp adds details read from VirtualCore and
 * VirtualPackageManager to virtual-app lines. The logFilePaths and formatter statics are created
 * on first use and then shared by every later write.
 */
package com.weldevia.android.util.keylog;

import android.content.pm.PackageInfo;
import android.os.Build;
import android.text.TextUtils;

import com.weldevia.android.appinstall.InstalledAppManager;
import com.weldevia.android.data.model.AppItemModel;
import com.weldevia.framework.utils.log.Logger2;
import com.weldevia.virtual.client.ipc.VirtualPackageManager;
import com.weldevia.virtual.client.core.VirtualCore;
import com.weldevia.virtual.remote.InstalledAppInfo;
import com.weldevia.virtual.server.pm.PackageSetting;

import java.util.ArrayList;
import java.util.List;

/**
 * Writes key behaviour lines (app installs, updates, virtual app actions) to keylog/weldevia.log
 * through LogWriter.
 */
public class AppInstallLogger {
    public static final String UPDATE_TYPE = "update";
    public static final String INSTALL_TYPE = "install";
    public static final String APP_CONFIG_TYPE = "app_config";
    public static final String VA_UPDATE_ACTION = "vapp update";
    public static final String VA_UNINSTALL_ACTION = "vapp uninstall";
    public static final String VA_SYS_UNINSTALL_ACTION = "vapp sys uninstall";

    public static final String VA_INSTALL_ACTION = "vapp install";
    public static final String LOG_TAG = "KeyLogUtil";
    /** 1M */
    public static final int LOG_SIZE_LIMIT_BYTES = 1 * 1024 * 1024;
    /**
     * Also the line count given to logcat -t by LogcatUtil and to FileReader.readTail when
     * LogWriter shrinks a full log.
     */
    public static final int LOGCAT_LINE_COUNT = 5000;

    private static LogFilePaths logFilePaths = null;

    private static LogFormatter formatter = null;

    /**
     * Creates the shared logFilePaths on first use and returns the prepared log path, which
     * LogUploader sends as its first upload path.
     */
    public static String getLogFilePath() {
        if (logFilePaths == null) {
            logFilePaths = new LogFilePaths();
        }
        return logFilePaths.prepareLogFile();
    }

    /**
     * Synchronized so both statics are created once and the formatter's SimpleDateFormat is used
     * by one thread at a time; the file write itself happens later on LogWriter's executor thread.
     */
    public static synchronized void writeLog(String logStr) {
        if (TextUtils.isEmpty(logStr)) {
            return;
        }
        if (logFilePaths == null) {
            logFilePaths = new LogFilePaths();
        }
        if (formatter == null) {
            formatter = new LogFormatter.DefaultLogFormatter();
        }
        LogWriter.appendLine(logFilePaths.prepareLogFile(), formatter.format(logStr));
    }

    /**
     * With T the version tag: install gives "install com.a T" ("install T" for an empty name),
     * update gives "update T com.a" plus a second app-list record, and app_config gives
     * "app_config com.a ". Any other flag writes nothing.
     */
    public static void logInstallEvent(String flag, String appName) {
        switch (flag) {
            case INSTALL_TYPE:
                writeLog(appendPackage(flag, appName) + getVersionTag());
                break;
            case UPDATE_TYPE:
                writeLog(flag + getVersionTag() + " " + appName);
                logLauncherAndInstalledApps();
                break;
            case APP_CONFIG_TYPE:
                writeLog(appendPackage(flag, appName));
                break;
        }
    }

    public static String withInstalledAppList(String preText) {
        StringBuffer sb = new StringBuffer();
        sb.append(preText).append("\nVA installed app list:").append(getInstalledAppsDescription());
        return sb.toString();
    }

    /**
     * Both branches end in a space, so an appended suffix stays separated: ("install", "com.a")
     * gives "install com.a ".
     */
    private static String appendPackage(String content, String pkgName) {
        return TextUtils.isEmpty(pkgName) ? (content + " ") : (content + " " + pkgName + " ");
    }

    /**
     * The four known actions map to codes 0 to 3 and each writes one describeApp line; any other
     * action leaves type at -1 and logs nothing.
     */
    public static void logAppAction(String action, String pkgName, int userId, int oldVersionCode) {
        int type = -1;
        switch (action) {
            case VA_INSTALL_ACTION:
                type = 0;
                break;
            case VA_UPDATE_ACTION:
                type = 1;
                break;
            case VA_UNINSTALL_ACTION:
                type = 2;
                break;
            case VA_SYS_UNINSTALL_ACTION:
                type = 3;
                break;
        }
        switch (type) {
            case 0:
            case 1:
            case 2:
            case 3:
                writeLog(describeApp(action, pkgName, userId, oldVersionCode));
                break;
        }
    }

    /**
     * Lists packages from getInstalledAppsAsUser(0, 0), each tagged "(0)". Any exception returns a fixed
     * error text instead of a partial list.
     */
    public static String getInstalledAppsDescription() {
        StringBuffer sb = new StringBuffer();
        try {
            List<InstalledAppInfo> apps = VirtualCore.get().getInstalledAppsAsUser(0, 0);
            // A null or empty list yields an empty string, not the error text.
            if (apps != null && !apps.isEmpty()) {
                for (InstalledAppInfo app : apps) {
                    sb.append(app.packageName + "(0) ");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "get va install list error:va process did not start or binder died";
        }
        return sb.toString();
    }

    /**
     * Starts from "action pkg(userId)" and appends copy or clone mode (appMode 0 is copy), ABI,
     * the old version for updates, then version, APK path and split state. Example: an update of
     * com.a, user 0, clone mode, 32-bit, old 5, new 6 gives "vapp update com.a(0) clone apk run
     * 32bit old ver:5 ver:6 path:<apk> is not split". Without a PackageSetting only the prefix is
     * returned; any exception replaces the whole text with appendError.
     */
    private static String describeApp(String content, String pkgName, int userId, int oldVersionCode) {
        String id = content + " " + pkgName + "(" + userId + ")";
        try {
            PackageSetting setting = VirtualCore.get().getPackageSetting(pkgName);
            if (setting == null) {
                Logger2.info(LOG_TAG, "setting == null");
                return id;
            }
            id = id + (setting.appMode == 0 ? " copy apk" : " clone apk");
            String apkPath;
            // abiType 2 is checked before isPlugin, so a 64-bit entry is never labelled plugin.
            if (setting.abiType == 2) {
                id += " run 64bit";
                apkPath = setting.getApkPath(false);
            } else if (setting.isPlugin) {
                id += " run 32bit plugin";
                apkPath = setting.getApkPath(true);
            } else {
                id += " run 32bit";
                apkPath = setting.getApkPath(false);
            }
            if (TextUtils.equals(content, VA_UPDATE_ACTION)) {
                id += " old ver:" + oldVersionCode;
            }
            PackageInfo info = VirtualPackageManager.get().getPackageInfo(pkgName, 0, userId);
            if (info != null) {
                id += " ver:" + info.versionCode + " path:" + apkPath;
                // splitNames is read only on API 21 and later; older devices always get "is not
                // split".
                if (Build.VERSION.SDK_INT >= 21 && info.splitNames != null && info.splitNames.length > 0) {
                    id += " is split";
                } else {
                    id += " is not split";
                }
            } else {
                id += " PackageInfo is null";
            }
        } catch (Exception e) {
            e.printStackTrace();
            return appendError(content);
        }
        return id;
    }

    private static String appendError(String content) {
        return content + " Error: va process did not start or binder died";
    }

    private static String getVersionTag() {
        return String.format("%s_%s", "2.3.2", 51);
    }

    /**
     * Records the virtual install list, then each launcher entry that is installed and not
     * isAddSymbol as package(userId). The loop runs over an ArrayList copy, so changes to the
     * returned list during the loop do not reach it. The text goes to Logger2 and to the key log.
     */
    public static void logLauncherAndInstalledApps() {
        StringBuffer sb = new StringBuffer();
        sb.append("VA installed app list:\n");
        sb.append(getInstalledAppsDescription());
        List<AppItemModel> datas = InstalledAppManager.getInstance().getLauncherAppsBlocking();
        ArrayList<AppItemModel> dataCopy = new ArrayList<>(datas);
        sb.append("\nlauncher list:\n");
        for (AppItemModel data : dataCopy) {
            if (data.isAddSymbol || !data.installed) {
                continue;
            }
            sb.append(data.getPackageName() + "(" + data.userId + ")" + " ");
        }
        Logger2.info(LOG_TAG, "附加VA安装类表和主界面应用列表：" + sb.toString());
        writeLog(sb.toString());
    }
}
