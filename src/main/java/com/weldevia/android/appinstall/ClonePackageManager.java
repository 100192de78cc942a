/*
 * Builds the list of apps offered for cloning by merging a list stored through SerialStore with
 * the apps installed in the virtual environment. loadAppList clears appList, reads the stored
 * SerialInfo list, refreshes virtualInstalled from every virtual user, filters the stored entries
 * into savedAppMap, and then calls reconcileAppList to fill appList. If no usable stored list
 * exists, appList is filled with the virtual installs alone. getAppList hands out the same appList
 * object each time, so callers see the result of the latest loadAppList. saveAppList writes to the
 * file that loadAppList reads.
 */
package com.weldevia.android.appinstall;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.weldevia.android.data.model.AppItemModel;
import com.weldevia.android.util.SerialStore;
import com.weldevia.android.util.keylog.AppInstallLogger;
import com.weldevia.android.vappsolution.VappHelper;
import com.weldevia.framework.utils.AppContext;
import com.weldevia.framework.utils.PackageChecker;
import com.weldevia.framework.utils.log.Logger2;
import com.weldevia.virtual.client.ipc.VirtualPackageManager;
import com.weldevia.virtual.client.core.VirtualCore;
import com.weldevia.virtual.os.VUserManager;
import com.weldevia.virtual.os.VUserInfo;
import com.weldevia.virtual.remote.InstalledAppInfo;
import com.weldevia.virtual.server.pm.PackageSetting;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 可克隆列表管理
 */
public class ClonePackageManager {

    /**
     * saveAppList writes this file and loadAppList reads it, so both must use the same name.
     */
    private static final String SERIAL_FILE_NAME = "va_pkg_info_serial.cfg";
    //所有应用列表
    private List<AppItemModel> appList = new ArrayList<>();
    //虚拟机中安装的应用
    private List<AppItemModel> virtualInstalled = new ArrayList<>();
    //已经保存到应用可克隆列表的应用
    private LinkedHashMap<String, AppItemModel> savedAppMap = new LinkedHashMap<>();

    private Context context;
    private PackageManager packageManager;

    /**
     * The context and PackageManager are captured once; getPackageInfoSafe queries this host
     * PackageManager first.
     */
    private ClonePackageManager() {
        this.context = AppContext.getContext();
        this.packageManager = context.getPackageManager();
    }

    //合并应用列表
    private void reconcileAppList() {
        // appList was just cleared by loadAppList, so it starts as the saved entries in saved
        // order. The early return below keeps only those entries when the counts match and none is
        // uninstalled; e.g. 3 virtual installs and 3 saved entries all marked installed leave
        // appList with the 3 saved entries.
        appList.addAll(savedAppMap.values());
        boolean hasUninstalledItem = false;
        for (AppItemModel item : appList) {
            if (!item.installed) {
                hasUninstalledItem = true;
                break;
            }
        }
        //如果没有缓存的应用未安装、且虚拟机中应用与缓存中数量一致则不用更新应用列表
        if (virtualInstalled.size() == savedAppMap.size() && !hasUninstalledItem) {
            return;
        }
        ArrayList<AppItemModel> vaList = new ArrayList<>();
        //筛选出缓存数据没有的应用
        for (AppItemModel virtualApp : virtualInstalled) {
            // This is the same "package|user" key form used by savedAppMap. Virtual apps without a
            // saved entry are appended, except Play Store, which is inserted at index 0 so it
            // heads the list.
            String check_key = virtualApp.getPackageName() + "|" + virtualApp.userId;
            if (savedAppMap.get(check_key) == null) {
                vaList.add(virtualApp);
                AppInstallLogger.writeLog(virtualApp.getPackageName() + "(" + virtualApp.userId + ") client app disappear");
            }
        }
        if (!vaList.isEmpty()) {
            for (AppItemModel vaItem : vaList) {
                if (TextUtils.equals(vaItem.pkgName, "com.android.vending")) {
                    appList.add(0, vaItem);
                } else {
                    appList.add(vaItem);
                }
            }
        }
    }

    //判断是否可以添加到可克隆列表
    private boolean isPkgAvailable(String packageName) {
        // loadAppList uses this to drop saved entries that are neither set up in mode 0 in the
        // virtual core nor present on the host.
        int status = getInstallStatus(packageName);
        // Status 0 means a package setting exists with appMode 0. Any other status falls back
        // to PackageChecker.
        if (status == 0) {
            return true;
        }
        return PackageChecker.isInstalled(packageName);
    }

    //获取虚拟用户 id 列表
    private int[] getUserIds() {
        // The ids follow VUserManager order. An empty array makes loadVirtualInstalledApps log and
        // leave virtualInstalled empty.
        List<VUserInfo> virtualUsers = VUserManager.get().getUsers();
        int[] userIds = new int[virtualUsers.size()];
        for (int index = 0; index < virtualUsers.size(); index++) {
            userIds[index] = virtualUsers.get(index).id;
        }
        return userIds;
    }

    //单例
    private static volatile ClonePackageManager instance = null;

    /**
     * Double-checked lazy creation. The volatile field makes the constructed instance visible to
     * threads that skip the lock.
     */
    public static ClonePackageManager getInstance() {
        if (instance == null) {
            synchronized (InstalledAppManager.class) {
                if (instance == null) {
                    instance = new ClonePackageManager();
                }
            }
        }
        return instance;
    }

    //添加到已保存的应用列表
    private void addSavedApp(AppItemModel.SerialInfo serialInfo, boolean installed) {
        // Saved entries are always keyed for user 0, so the map holds at most one per package. A
        // repeated package replaces the earlier value but keeps its first position in the
        // LinkedHashMap. isRecommend is copied from the stored info, not recomputed.
        AppItemModel appModel = new AppItemModel(serialInfo.pkgName, installed);
        appModel.isRecommend = serialInfo.isRecommend;
        String check_key = serialInfo.pkgName + "|" + 0;
        savedAppMap.put(check_key, appModel);
    }

    //读取本地存储过的应用可克隆列表默认会更新一次列表
    public void loadAppList(){
        // appList is cleared in place rather than replaced, so a list already returned by
        // getAppList sees the reload.
        if(appList != null && !appList.isEmpty()) {
            appList.clear();
        }
        List<AppItemModel.SerialInfo> appsSerialList = null;
        Object serialObj = SerialStore.read(context, SERIAL_FILE_NAME);
        // Only a non-empty List whose first element is a SerialInfo is used. Anything else takes
        // the else branch, which fills appList from the virtual installs.
        if (isSerialInfoList(serialObj)) {
            appsSerialList = (ArrayList<AppItemModel.SerialInfo>) serialObj;
        }
        // virtualInstalled must be refreshed before filtering, because both reconcileAppList and
        // the fallback branch read it.
        loadVirtualInstalledApps();
        if (appsSerialList != null) {
            savedAppMap.clear();
            for (int index = 0; index < appsSerialList.size(); index++) {
                AppItemModel.SerialInfo serialInfo = appsSerialList.get(index);
                if (serialInfo == null) {
                    AppInstallLogger.writeLog("get item save serialInfo is null");
                    continue;
                }
                String pkgName = serialInfo.pkgName;
                // Each stored entry is checked in this order. It is dropped if it is recommended
                // now but missing from the virtual core, if it was recommended before but is not
                // now and is missing, if it is Play Store and missing, or if isPkgAvailable fails.
                // Otherwise it is handled by the not-installed branch, or kept with its stored
                // installed flag.
                boolean isRecommend = RecommendAppManager.getInstance().isRecommended(pkgName);
                if (isRecommend && !isInstalledInVirtual(pkgName)) {
                    AppInstallLogger.writeLog("recommend app:" + pkgName + " va not install");
                    continue;
                }
                if(!isRecommend && serialInfo.isRecommend && !isInstalledInVirtual(pkgName)){
                    AppInstallLogger.writeLog("local is recommend server is not recommend");
                    continue;
                }
                if (TextUtils.equals(pkgName, "com.android.vending") && !isInstalledInVirtual(pkgName)) {
                    AppInstallLogger.writeLog("google play va not install");
                    continue;
                }
                if (!isPkgAvailable(pkgName)) {
                    AppInstallLogger.writeLog("clone " + pkgName + " sys uninstall");
                    continue;
                }
                if (!isInstalledInVirtual(pkgName)) {
                    Logger2.warn(pkgName + "(0)  isRecommend:" + serialInfo.isRecommend);
                    if(serialInfo.isRecommend){
                        AppInstallLogger.writeLog(pkgName + "(0)is Recommend, va maybe is removed");
                    }else {
                        AppInstallLogger.writeLog(pkgName + "(0) va is removed");
                    }
                    // An entry kept here has installed=false. That makes hasUninstalledItem true
                    // in reconcileAppList and forces the merge with virtual installs.
                    if (getInstallStatus(pkgName) == 1 && getPackageInfoSafe(pkgName) != null) {
                        addSavedApp(serialInfo, false);
                        continue;
                    }
                    AppInstallLogger.writeLog(pkgName + "(0) is copy apk");
                    continue;
                }
                if (getPackageInfoSafe(pkgName) != null || isInstalledInVirtual(pkgName)) {
                    addSavedApp(serialInfo, serialInfo.installed);
                }
            }
            // Runs only on the stored-list path, after savedAppMap is rebuilt from scratch.
            reconcileAppList();
        } else {
            AppInstallLogger.writeLog("get save all serialInfo is null");
            if (!virtualInstalled.isEmpty()) {
                appList.addAll(virtualInstalled);
                AppInstallLogger.writeLog("set installed app from va");
            }else{
                AppInstallLogger.writeLog("get installed app from va is empty");
            }
        }
    }

    //读取虚拟机中已经安装的应用
    private void loadVirtualInstalledApps() {
        // Any exception from the virtual services ends the whole scan and is only logged. Apps
        // collected before the failure stay in virtualInstalled.
        try {
            virtualInstalled.clear();
            int[] userIds = getUserIds();
            if (userIds.length > 0) {
                for (int index = 0; index < userIds.length; index++) {
                    int userId = userIds[index];
                    // Packages are listed per user, and package info is looked up for that same
                    // user.
                    List<InstalledAppInfo> vAppList = VirtualCore.get().getInstalledAppsAsUser(userId, 0);
                    if (vAppList != null && !vAppList.isEmpty()) {
                        for (InstalledAppInfo appInfo : vAppList) {
                            // An app is added only if its PackageInfo resolves for that same user
                            // and isAllowedPkg accepts it. Each added model is marked installed,
                            // and contains skips a package already collected for an earlier user.
                            PackageInfo virtualPackage = VirtualPackageManager.get().getPackageInfo(appInfo.packageName, 0, userId);
                            if (virtualPackage != null && isAllowedPkg(virtualPackage.packageName)) {
                                AppItemModel appModel = new AppItemModel(appInfo.packageName, true);
                                if (!virtualInstalled.contains(appModel)) {
                                    virtualInstalled.add(appModel);
                                }
                            }
                        }
                    }
                }
            } else {
                AppInstallLogger.writeLog("userIds length == 0");
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppInstallLogger.writeLog("get installed app list from va exception");
        }
    }

    //安全获取应用的 PackageInfo
    private PackageInfo getPackageInfoSafe(String packageName) {
        // The host lookup runs first, and any failure there leaves null. Virtual user 0 is tried
        // only when VappHelper reports the package installed in the virtual environment.
        PackageInfo appInfo = null;
        try {
            appInfo = packageManager.getPackageInfo(packageName, 0);
        } catch (Exception ignore) {
        }
        if (appInfo == null && VappHelper.getInstance().isInstalledInVirtual(packageName)) {
            try {
                appInfo = VirtualPackageManager.get().getPackageInfo(packageName, 0, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return appInfo;
    }

    //是否可克隆类型应用
    private boolean isAllowedPkg(String packageName) {
        // Play Store and Play Games are accepted directly; every other package is decided by
        // InstalledAppManager.isCloneable.
        if (TextUtils.equals(packageName, "com.android.vending")) {
            return true;
        }
        if (TextUtils.equals(packageName, "com.google.android.play.games")) {
            return true;
        }
        return InstalledAppManager.getInstance().isCloneable(packageName);
    }

    //检查虚拟机是否已经安装
    private boolean isInstalledInVirtual(String pkgName) {
        try {
            // An exception counts as installed (true), so a failing query does not by itself drop
            // entries in loadAppList.
            return VirtualCore.get().isAppInstalled(pkgName);
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }

    //获取可克隆列表
    public List<AppItemModel> getAppList() {
        // Returns the internal list itself, which each loadAppList clears and refills.
        return appList;
    }

    //检查对象是否为应用存储列表
    @SuppressWarnings("unchecked")
    private boolean isSerialInfoList(Object obj) {
        // Only the type of the first element is checked.
        if (obj != null) {
            if (obj instanceof List) {
                List<?> list = (List<?>) obj;
                if (list.isEmpty()) {
                    return false;
                }
                if (list.get(0) instanceof AppItemModel.SerialInfo) {
                    return true;
                }
            }
        }
        return false;
    }

    //保存可克隆列表
    public void saveAppList(List<AppItemModel.SerialInfo> list) {
        // The installed and isRecommend flags stored here feed the filters in the next
        // loadAppList.
        SerialStore.write(context, SERIAL_FILE_NAME, list);
    }

    //获取应用在虚拟机中的安装状态
    private int getInstallStatus(String packageName) {
        // A failed lookup is treated like a missing setting. Status 1 covers both no setting and
        // any appMode other than 0.
        PackageSetting ps = null;
        try {
            ps = VirtualCore.get().getPackageSetting(packageName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (ps != null && ps.appMode == 0) {
            return 0;
        }
        return 1;
    }
}
