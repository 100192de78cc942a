/*
 * Keeps an in-memory catalogue of device apps that can be cloned into the virtual environment,
 * plus the ordered launcher list of cloned and recommended apps, and tells registered listeners on
 * the main thread when that list changes. Two one-shot FutureTasks fill this state in the
 * background. The launcher task rebuilds the list from the clone manager's saved list, the Play
 * Store entry and recommendations. The all-apps task scans device packages into a map keyed by
 * package name, merges cloned ones into the launcher list and rebuilds the list of apps not yet
 * cloned. launcherApps and appsByPackage are each guarded by their own monitor, and several
 * methods first lock the manager itself. Saving is skipped until the launcher task has set
 * launcherAppsReady.
 */
package com.weldevia.android.appinstall;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.weldevia.android.WeldeViaApplication;
import com.weldevia.android.autoupdate.AppConfig;
import com.weldevia.android.data.model.AppItemModel;
import com.weldevia.android.data.model.AppsCloneGroup;
import com.weldevia.android.greendaohelper.table.App;
import com.weldevia.android.util.AppDatabaseHelper;
import com.weldevia.android.util.keylog.AppInstallLogger;
import com.weldevia.android.util.statistics.StatisticsSender;
import com.weldevia.android.vappsolution.VappHelper;
import com.weldevia.framework.utils.log.Logger2;
import com.weldevia.framework.utils.MainHandler;
import com.weldevia.framework.utils.PackageChecker;
import com.weldevia.virtual.client.ipc.VirtualPackageManager;
import com.weldevia.virtual.client.core.VirtualCore;
import com.weldevia.virtual.remote.InstallResult;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class InstalledAppManager {
    private static final String TAG = "VaPkgMgr";
    /**
     * Packages in this list enter the catalogue during a scan even when isValidApp would reject
     * them, for example as system apps; addAppInfo can still drop them when they have no source
     * directory.
     */
    private static final List<String> SOCIAL_PACKAGES = new ArrayList<>();
    /**
     * Volatile so the double-checked locking in getInstance never publishes a half-built manager
     * to another thread.
     */
    private static volatile InstalledAppManager instance = null;

    /**
     * Set only after loadLauncherApps finishes inside the launcher task; saveToLocal and
     * updateStoreEntry do nothing while it is false.
     */
    public volatile boolean launcherAppsReady;
    /**
     * Set only after all three steps of the all-apps task have completed.
     */
    public volatile boolean allAppsReady;

    /**
     * Null listeners are refused by addListener, yet every notification loop still checks for
     * null.
     */
    private List<AppListListener> listeners;
    private PackageManager packageManager;
    private Context context;
    /**
     * One model per package name, covering every scanned or added app whether cloned or not; a
     * later put for the same name replaces the earlier model.
     */
    private final Map<String, AppItemModel> appsByPackage = new HashMap<>();
    /**
     * Rebuilt on each getUninstalledApps call, with recommended apps first, and handed out as the
     * live list.
     */
    private final ArrayList<AppItemModel> allAppItems = new ArrayList<>();
    /**
     * Duplicates here are judged by AppItemModel.equals through indexOf, contains and remove, not
     * by object identity.
     */
    private final ArrayList<AppItemModel> launcherApps = new ArrayList<>();
    static {
        SOCIAL_PACKAGES.add("com.tencent.mobileqq");
        SOCIAL_PACKAGES.add("com.tencent.qqlite");
        SOCIAL_PACKAGES.add("com.tencent.mm");
        SOCIAL_PACKAGES.add("com.facebook.katana");
        SOCIAL_PACKAGES.add("com.facebook.lite");
        SOCIAL_PACKAGES.add("com.facebook.orca");
        SOCIAL_PACKAGES.add("com.facebook.mlite");
        SOCIAL_PACKAGES.add("com.instagram.android");
        SOCIAL_PACKAGES.add("com.whatsapp");
        SOCIAL_PACKAGES.add("com.immomo.momo");
        SOCIAL_PACKAGES.add("com.twitter.android");
        SOCIAL_PACKAGES.add("com.kakao.talk");
        SOCIAL_PACKAGES.add("com.snapchat.android");
        SOCIAL_PACKAGES.add("jp.naver.line.android");
        SOCIAL_PACKAGES.add("com.google.android.youtube");
        SOCIAL_PACKAGES.add("com.google.android.gm");
        SOCIAL_PACKAGES.add("com.android.chrome");
        SOCIAL_PACKAGES.add("com.google.android.apps.plus");
        SOCIAL_PACKAGES.add("com.google.android.apps.photos");
        SOCIAL_PACKAGES.add("com.zing.zalo");
    }

    private static final String WELDEVIA_PACKAGE_PREFIX = "com.weldevia.";

    /**
     * A FutureTask runs its callable at most once, so later startLoadLauncherApps calls leave this
     * result unchanged.
     */
    private FutureTask<List<AppItemModel>> launcherAppsTask = new FutureTask<>(new Callable<List<AppItemModel>>() {

        @Override
        public List<AppItemModel> call() throws Exception {
            long t = System.currentTimeMillis();
            loadLauncherApps();
            launcherAppsReady = true;

            Logger2.debug("WeldeViaApplication", "preloadLaunchAppsTask time : " + (System.currentTimeMillis() - t));
            // Returns the live launcherApps list, so later edits are visible to whoever holds the
            // result.
            return launcherApps;
        }
    });

    /**
     * The steps must run in this order: the scan fills appsByPackage, syncLauncherApps reads it,
     * and getUninstalledApps rebuilds allAppItems from it.
     */
    private FutureTask<List<AppItemModel>> allAppsTask = new FutureTask<>(new Callable<List<AppItemModel>>() {
        @Override
        public List<AppItemModel> call() throws Exception {
            long t = System.currentTimeMillis();
            scanInstalledPackages();
            syncLauncherApps();
            getUninstalledApps();
            allAppsReady = true;
            Logger2.debug("WeldeViaApplication", "preloadAllInstalledAppsTask time : " + (System.currentTimeMillis() - t));
            return allAppItems;
        }
    });

    /**
     * Uses the application instance as context, so the singleton holds no activity.
     */
    private InstalledAppManager() {
        listeners = new ArrayList<>();
        context = WeldeViaApplication.getInstance();
        packageManager = context.getPackageManager();

    }

    private void scanInstalledPackages() {
        Intent mainIntent = new Intent("android.intent.action.MAIN", null);
        mainIntent.addCategory("android.intent.category.LAUNCHER");

        // Each package's applicationInfo is read afterwards for flags, source paths and the icon.
        List<PackageInfo> packageInfos = packageManager.getInstalledPackages(PackageManager.GET_PERMISSIONS);
        if (packageInfos != null && !packageInfos.isEmpty()) {
            for (PackageInfo packageInfo : packageInfos) {
                String packageName = packageInfo.packageName;
                if (SOCIAL_PACKAGES.contains(packageName)){
                    addAppInfo(packageInfo);
                } else if(isValidApp(packageInfo)) {
                    addAppInfo(packageInfo);
                }
            }
            // Writes the map to the database on another thread after the loop; when the device
            // reports no packages, nothing is written.
            MainHandler.runInBackground(new Runnable() {
                @Override
                public void run() {
                    List<App> apps = new ArrayList<>();
                    for (AppItemModel item : appsByPackage.values()) {
                        apps.add(App.create(item));
                    }
                    AppDatabaseHelper.saveApps(context, apps);
                }
            });
        }
    }

    /**
     * Double-checked locking: the class lock is taken only while no instance exists yet.
     */
    public static InstalledAppManager getInstance(){
        if (instance == null) {
            synchronized (InstalledAppManager.class) {
                if (instance == null) {
                    instance = new InstalledAppManager();
                }
            }
        }
        return instance;
    }

    /**
     * Reconciles the Play Store tile with the current settings. When Play is disabled, an existing
     * tile is removed through removeLauncherApp, which also saves. Otherwise a tile is added once
     * Play is installed in the virtual space.
     */
    private void updateStoreEntry() {
        if (!launcherAppsReady) {
            return;
        }

        AppItemModel store = findLauncherApp("com.android.vending");
        boolean sGoogDisabled = AppConfig.isGooglePlayDisabled();
        boolean isInstalledInVirtual = VappHelper.getInstance().isInstalledInVirtual("com.android.vending");
        if (sGoogDisabled) {
            if (store != null) {
                removeLauncherApp(store);
            }
        } else {
            if (isInstalledInVirtual) {
                if (store == null) {
                    synchronized (launcherApps) {
                        // addVendingEntry checks both conditions and the tile's absence again, and
                        // it needs the list lock held by its caller.
                        addVendingEntry();
                    }
                }
            }
        }
    }

    /**
     * Merges every cloned app from the map into the launcher list, sorts installed apps first,
     * saves and notifies. For example, if the list holds recommended, uncloned A and the map has A
     * cloned, A's slot receives the map's model with isRecommend copied over, then A moves ahead
     * of uncloned entries.
     */
    private void syncLauncherApps() {
        Logger2.debug("SuperBoostApplicatoin", "updateItemModel");
        synchronized (launcherApps) {
            for (Map.Entry<String, AppItemModel> entry : appsByPackage.entrySet()) {
                AppItemModel item = entry.getValue();
                if (item.installed) {
                    int i = launcherApps.indexOf(item);
                    if (i < 0) {
                        launcherApps.add(entry.getValue());
                        continue;
                    }
                    // The map model comes fresh from addAppInfo with no recommend flag, so the old
                    // entry's flag is carried over.
                    item.isRecommend = launcherApps.get(i).isRecommend;
                    launcherApps.set(i, item);
                }
            }
        }
        // Sorting works on a copy outside the lock, and the list is then swapped in under a second
        // lock.
        ArrayList<AppItemModel> sortedApps = new ArrayList<>(launcherApps);
        sortInstalledFirst(sortedApps);

        synchronized (launcherApps) {
            launcherApps.clear();
            launcherApps.addAll(sortedApps);
        }
        // Does nothing if the launcher task has not finished yet.
        saveToLocal();
        MainHandler.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                for (AppListListener listener : listeners) {
                    if (listener != null) {
                        listener.onAppsChanged(launcherApps);
                    }
                }
            }
        });
    }

    /**
     * Posts to the main thread, so listeners run later and receive the live list rather than a
     * snapshot.
     */
    private void notifyListeners() {
        MainHandler.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                for (AppListListener listener : listeners) {
                    if (listener != null) {
                        listener.onAppsChanged(launcherApps);
                    }
                }
            }
        });
    }

    /**
     * Rebuilds the list from scratch: saved clones first, then the Play Store tile at index 0,
     * then recommendations.
     */
    private void loadLauncherApps() {
        synchronized (launcherApps) {
            if (!launcherApps.isEmpty()) {
                launcherApps.clear();
            }
            List<AppItemModel> recommendApps = RecommendAppManager.getInstance().getRecommendApps(false);
            // loadAppList must come before getAppList so the clone manager returns the stored
            // list.
            ClonePackageManager.getInstance().loadAppList();

            List<AppItemModel> clonedApps = ClonePackageManager.getInstance().getAppList();
            launcherApps.addAll(clonedApps);
            addVendingEntry();

            // When Play is not installed in the virtual space, only recommendations already on the
            // device are kept. The rest need the app on the device or an icon URL, and must not be
            // present already.
            for (AppItemModel recApp: recommendApps) {
                if (!VappHelper.getInstance().isInstalledInVirtual("com.android.vending")
                        && !PackageChecker.isInstalled(recApp.pkgName)) {
                    continue;
                }
                if ((PackageChecker.isInstalled(recApp.pkgName) || !TextUtils.isEmpty(recApp.iconUrl)) && (!launcherApps.contains(recApp))) {
                    launcherApps.add(recApp);
                }
            }
        }
    }

    /**
     * Runs the all-apps task in the background; after it has completed, later calls have no
     * effect.
     */
    public void startLoadAllApps() {
        MainHandler.runInBackground(allAppsTask);
    }

    public void startLoadLauncherApps() {
        MainHandler.runInBackground(launcherAppsTask);
    }

    /**
     * Recomputes recommendations in the background while holding the list lock throughout, then
     * saves and notifies. A recommendation already present is queued both for removal and for
     * addition. The old equal entry is therefore replaced by the fresh model, whose installed flag
     * comes from the virtual core.
     */
    public void refreshAppStates() {
        MainHandler.runInBackground(new Runnable() {
            @Override
            public void run() {
                synchronized (launcherApps) {
                    List<AppItemModel> wantAdds = new ArrayList<>();
                    List<AppItemModel> wantRemoves = new ArrayList<>();

                    List<AppItemModel> recommends = RecommendAppManager.getInstance().getRecommendApps(true);
                    for (AppItemModel recApp: recommends) {
                        if (!VirtualCore.get().isAppInstalled("com.android.vending")
                                && !PackageChecker.isInstalled(recApp.pkgName)) continue;
                        // Dismissed recommendations, including those set by uninstallApp, are
                        // never re-added here.
                        if (RecommendAppManager.getInstance().isDismissed(recApp.pkgName)) continue;
                        if (!PackageChecker.isInstalled(recApp.pkgName) && TextUtils.isEmpty(recApp.iconUrl)) continue;

                        if (launcherApps.contains(recApp)) {
                            recApp.installed = VirtualCore.get().isAppInstalled(recApp.pkgName);
                            wantRemoves.add(recApp);
                        }
                        wantAdds.add(recApp);
                    }
                    // Entries flagged as recommended that are no longer recommended keep their
                    // tile once cloned but lose the flag; uncloned ones are dropped.
                    for (AppItemModel appItem: launcherApps) {
                        if (!appItem.isRecommend) continue;
                        if (RecommendAppManager.getInstance().isRecommended(appItem.pkgName)) continue;
                        if (appItem.installed) {
                            appItem.isRecommend = false;
                        } else {
                            wantRemoves.add(appItem);
                        }
                    }
                    // Removal must come before addition: removeAll drops every equal element, so
                    // adding first would also remove the fresh models.
                    if (!wantRemoves.isEmpty()) {
                        launcherApps.removeAll(wantRemoves);
                    }
                    if (!wantAdds.isEmpty()) {
                        launcherApps.addAll(wantAdds);
                    }
                    addVendingEntry();
                    sortInstalledFirst(launcherApps);
                }
                saveToLocal();
                MainHandler.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        for (AppListListener listener : listeners) {
                            if (listener != null) {
                                listener.onAppsChanged(launcherApps);
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Sorts a copy, then clears and refills the live list with it through updateLauncherList.
     */
    public void sortAndNotify() {
        synchronized (this) {
            ArrayList<AppItemModel> launcherApps = new ArrayList<>(this.launcherApps);
            sortInstalledFirst(launcherApps);
            updateLauncherList(launcherApps, true, false);
            notifyListeners();
        }
    }

    /**
     * Rejects this app itself, the Play Store, excluded packages and anything under the own
     * package prefixes. A package installed on the device must also have a launch intent. Anything
     * else passes if it is not yet in the virtual core, or if the core allows another clone.
     */
    public static boolean isCloneable(String packageName) {

        if (TextUtils.equals(packageName, WeldeViaApplication.getInstance().getPackageName())) {
            return false;
        }

        if (TextUtils.equals(packageName, "com.android.vending")) {
            return false;
        }
        if(com.weldevia.virtual.VirtualConfig.EXCLUDED_PACKAGES.contains(packageName)) {
            return false;
        }

        if (packageName.startsWith("com.weldevia.android")) {
            return false;
        }

        if (packageName.startsWith(WELDEVIA_PACKAGE_PREFIX)) {
            return false;
        }
        // A package missing from the device skips the launch-intent test and goes straight to the
        // virtual-core check.
        if (PackageChecker.isInstalled(packageName)) {
            if (WeldeViaApplication.getAppContext().getPackageManager().getLaunchIntentForPackage(packageName) == null) {
                return false;
            }
        }
        return !VirtualCore.get().isAppInstalled(packageName) || VirtualCore.get().canCloneAgain(packageName);
    }

    /**
     * Prefers publicSourceDir and falls back to sourceDir; a package with neither is skipped. The
     * model's installed flag means cloned into the virtual core, not present on the device.
     */
    private void addAppInfo(PackageInfo packageInfo) {
        String srcDir = packageInfo.applicationInfo.publicSourceDir;
        if (srcDir == null) {
            srcDir = packageInfo.applicationInfo.sourceDir;
        }
        if (srcDir == null) {
            return;
        }

        AppItemModel item = new AppItemModel(packageInfo.packageName, VirtualCore.get().isAppInstalled(packageInfo.packageName));
        // If loading the icon fails, the failure is logged and the model is still stored without a
        // drawable.
        try {
            item.drawable = packageInfo.applicationInfo.loadIcon(packageManager);
        } catch (Exception e) {
            e.printStackTrace();
            Logger2.error(TAG  + "1103" + e.toString());
        }
        synchronized (appsByPackage) {
            appsByPackage.put(packageInfo.packageName, item);
        }
    }

    /**
     * Removes the package from the map and from the database; a null name does nothing.
     */
    private void removeAppFromCache(final String pkgId) {
        synchronized (this) {
            if (pkgId != null) {
                synchronized (appsByPackage) {
                    appsByPackage.remove(pkgId);
                }
                AppDatabaseHelper.deleteApp(context, pkgId);
            }
        }
    }

    /**
     * Reconciles the Play Store tile first, then returns the live list, not a copy.
     */
    public List<AppItemModel> getLauncherApps() {
        updateStoreEntry();
        return launcherApps;
    }

    /**
     * Only asks the recommendation manager to persist its dismissed set.
     */
    public void resetRecommendations() {
        RecommendAppManager.getInstance().persistDismissed();
    }

    /**
     * Linear scan that returns the first entry with a matching name, or null.
     */
    public AppItemModel findLauncherApp(String pkgName) {
        for (AppItemModel appItem: launcherApps) {
            if (TextUtils.equals(pkgName, appItem.pkgName)) {
                return appItem;
            }
        }
        return null;
    }

    /**
     * Blocks up to 30 seconds. Failure, interruption and timeout are only printed. If the task was
     * never started, the call waits the full timeout.
     */
    public void waitForAllApps() {
        try {
            allAppsTask.get(30, TimeUnit.SECONDS);
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (TimeoutException e) {
            e.printStackTrace();
        }
    }

    /**
     * The list is loaded from the clone manager and saved back to it, so saving before the
     * launcher task finishes could overwrite stored data with a partial list. Serial data is
     * gathered under the lock, and the write happens outside it.
     */
    public void saveToLocal(){
        if (!launcherAppsReady) {
            AppInstallLogger.writeLog("saveData2Local data not init done, app size=" + launcherApps.size());
            return;
        }
        List<AppItemModel.SerialInfo> apps = new ArrayList<>();
        synchronized (launcherApps) {
            for(int i = 0 ; i < launcherApps.size() ; i ++){
                AppItemModel itemModel = launcherApps.get(i);
                Logger2.debug("jdoe", "saveInstalledPkgInfo=" + itemModel.pkgName);
                apps.add(itemModel.getSerialInfo());
            }
        }

        ClonePackageManager.getInstance().saveAppList(apps);
    }

    /**
     * Waits up to 30 seconds for the launcher task. On failure or timeout it logs the cause and
     * returns the live list, which may still be incomplete.
     */
    public List<AppItemModel> getLauncherAppsBlocking() {
        try {
            return launcherAppsTask.get(30, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            AppInstallLogger.writeLog("getLauncherAppsMayWait InterruptedException " + e.getMessage());
            e.printStackTrace();
        } catch (ExecutionException e) {
            AppInstallLogger.writeLog("getLauncherAppsMayWait ExecutionException " + e.getMessage());
            e.printStackTrace();
        } catch (TimeoutException e) {
            AppInstallLogger.writeLog("getLauncherAppsMayWait TimeoutException " + e.getMessage());
            e.printStackTrace();
        }

        return launcherApps;
    }

    /**
     * Inserts the Play Store tile at index 0 only if Play is installed in the virtual space, is
     * not disabled and has no tile yet. This method takes no lock itself.
     */
    public void addVendingEntry() {
        if (VappHelper.getInstance().isInstalledInVirtual("com.android.vending") && !AppConfig.isGooglePlayDisabled()) {
            if (findLauncherApp("com.android.vending") == null) {
                AppItemModel item = new AppItemModel("com.android.vending", true);
                launcherApps.add(0, item);
            }
        }
    }

    /**
     * Collects apps not yet cloned and clears each one's checked flag. Recommended apps are
     * flagged and placed first. Within each group the order follows HashMap iteration and is
     * unspecified.
     */
    public List<AppItemModel> getUninstalledApps() {
        synchronized (this) {
            final List<AppItemModel> recommendApps = new ArrayList<>();
            final List<AppItemModel> otherApps = new ArrayList<>();

            for (AppItemModel app: appsByPackage.values()) {
                if (app.installed) continue;

                app.checked = false;
                if (RecommendAppManager.getInstance().isRecommended(app.pkgName)) {
                    app.isRecommend = true;
                    recommendApps.add(app);
                } else {
                    otherApps.add(app);
                }
            }

            allAppItems.clear();
            allAppItems.addAll(recommendApps);
            allAppItems.addAll(otherApps);
            return allAppItems;
        }
    }

    /**
     * Locks the manager, then the list. With reset the list is emptied first. Each incoming model
     * replaces an equal entry in place or is appended. needSort applies only when addList is
     * non-null.
     */
    private void updateLauncherList(List<AppItemModel> addList, boolean reset, boolean needSort) {
        synchronized (this) {
            synchronized (launcherApps) {
                if (reset) {
                    launcherApps.clear();
                }
                if (addList != null) {
                    for (AppItemModel app: addList) {
                        int i = launcherApps.indexOf(app);
                        if (i != -1) {
                            launcherApps.set(i, app);
                        } else {
                            launcherApps.add(app);
                        }
                    }

                    if (needSort) {
                        ArrayList<AppItemModel> copy = new ArrayList<>(launcherApps);
                        sortInstalledFirst(copy);
                        launcherApps.clear();
                        launcherApps.addAll(copy);
                    }
                }
            }
        }
    }

    /**
     * Group 0 follows the order of the recommendation list and includes only recommended apps that
     * are in the map and not yet cloned. Group 1 holds the other uncloned apps, sorted by name
     * with a US collator. Empty groups are left out, so the result may be empty but never null.
     */
    @NonNull
    public List<AppsCloneGroup> getCloneGroups() {
        synchronized (this) {
            final List<AppsCloneGroup> groups = new ArrayList<>();
            // group 0 holds recommended apps, group 1 all others
            AppsCloneGroup subGroup0 = new AppsCloneGroup(0);
            AppsCloneGroup subGroup1 = new AppsCloneGroup(1);

            List<AppItemModel> recommenders = RecommendAppManager.getInstance().getRecommendApps(false);
            for (AppItemModel app: recommenders) {
                AppItemModel item = appsByPackage.get(app.getPackageName());
                if (item != null && !item.installed) {
                    item.isRecommend = true;
                    item.checked = false;
                    subGroup0.addItem(item);
                }
            }

            for (AppItemModel app: appsByPackage.values()) {
                if (!app.installed) {
                    app.checked = false;
                    if (!RecommendAppManager.getInstance().isRecommended(app.pkgName)) {
                        app.isRecommend = false;
                        subGroup1.addItem(app);
                    }
                }
            }

            if (subGroup0.size() > 0) {
                groups.add(subGroup0);
            }

            if (subGroup1.size() > 0) {
                subGroup1.sort(new Comparator<AppItemModel>() {
                    @Override
                    public int compare(AppItemModel o1, AppItemModel o2) {
                        if (o1 != null && o2 != null) {
                            return Collator.getInstance(Locale.US).compare(o1.getAppName(), o2.getAppName());
                        }
                        return 0;
                    }
                });
                groups.add(subGroup1);
            }
            return groups;
        }
    }

    /**
     * When the package has a tile, that model's installed flag is refreshed in place. Otherwise a
     * new model is returned without being added to any list.
     */
    public AppItemModel getOrCreateAppModel(String pkgName) {
        final AppItemModel model = findLauncherApp(pkgName);
        if (model == null) {
            AppItemModel appItem = new AppItemModel(pkgName, VirtualCore.get().isAppInstalled(pkgName));
            appItem.isRecommend = RecommendAppManager.getInstance().isRecommended(pkgName);
            return appItem;
        } else {
            model.installed = VirtualCore.get().isAppInstalled(pkgName);
            return model;
        }
    }

    /**
     * Removes the tile, marks the map entry as not cloned and saves. It locks the manager first,
     * then each collection in turn.
     */
    private void removeLauncherApp(AppItemModel appItem){
        synchronized (this) {
            if (appItem != null) {
                synchronized (launcherApps) {
                    launcherApps.remove(appItem);
                }
                synchronized (appsByPackage) {
                    AppItemModel item = appsByPackage.get(appItem.pkgName);
                    if (item != null) item.installed = false;
                }
                saveToLocal();
            }
        }
    }

    /**
     * Orders only by the installed flag. Collections.sort is stable, so, for example, A(no) B(yes)
     * C(no) D(yes) becomes B D A C.
     */
    private void sortInstalledFirst(ArrayList<AppItemModel> appItems) {
        Collections.sort(appItems, new Comparator<AppItemModel>() {
            @Override
            public int compare(AppItemModel o1, AppItemModel o2) {
                boolean i1 = o1.installed;
                boolean i2 = o2.installed;
                if (i1 != i2) return i1 ? -1 : 1;
                return 0;
            }
        });
    }

    /**
     * Optionally drops the package from the map and the database. Then the first matching tile is
     * marked not cloned and removed. Listeners are notified only when a tile was found.
     */
    public void onPackageRemoved(String packageName, boolean removeCache) {
        if (removeCache) {
            removeAppFromCache(packageName);
        }

        AppItemModel model = null;
        for (AppItemModel m : launcherApps) {
            if (TextUtils.equals(m.getPackageName(), packageName)) {
                m.installed = false;
                model = m;
                break;
            }
        }

        if (model != null) {
            removeLauncherApp(model);
            notifyListeners();
        }
    }

    /**
     * Null is ignored; the same listener may be added more than once.
     */
    public void addListener(AppListListener listener) {
        if (listener == null) return;
        listeners.add(listener);
    }


    /**
     * Runs on the main thread. It marks matching map entries as cloned, merges the models into the
     * list with sorting, posts a notification and saves. Every listener then gets onLoadFinished,
     * even for a null or empty list.
     */
    public void addInstalledApps(final List<AppItemModel> installedApps) {

        MainHandler.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // mark installed flag
                if (installedApps != null && !installedApps.isEmpty()) {
                    synchronized (appsByPackage) {
                        for (AppItemModel model: installedApps) {
                            AppItemModel localModel = appsByPackage.get(model.pkgName);
                            if (localModel != null)
                                localModel.installed = true;
                        }
                    }
                }

                updateLauncherList(installedApps, false, true);
                notifyListeners();
                saveToLocal();

                for (AppListListener listener : listeners) {
                    if (listener != null) {
                        listener.onLoadFinished();
                    }
                }
            }
        });
    }

    public void removeListener(AppListListener listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }

    /**
     * System and updated system apps are rejected before the cloneability check.
     */
    public boolean isValidApp(PackageInfo packageInfo) {
        if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) return false;
        if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) return false;

        if (!isCloneable(packageInfo.packageName)) return false;
        return true;
    }

    /**
     * Runs in the background. Models already flagged as installed pass straight through. The
     * others are installed from their source directory. A success flags the model and sends a
     * statistic with the virtual version code, which is 0 when the lookup fails. Failures are left
     * out of the list handed to addInstalledApps.
     */
    public void installApps(final List<AppItemModel> addItems) {
        MainHandler.runInBackground(new Runnable() {
            @Override
            public void run() {
                ArrayList<AppItemModel> installModels = new ArrayList<>();
                for (AppItemModel item: addItems) {
                    if (item.installed) {
                        installModels.add(item);
                    } else {
                        // 40: install flags passed to the virtual core
                        InstallResult result = VirtualCore.get().installPackage(item.getSourceDir(), 40);
                        if (result != null && result.isSuccess) {
                            item.installed = true;

                            PackageInfo packageInfo = VirtualPackageManager.get().getPackageInfo(item.getPackageName(), 0, 0);
                            int vc = 0;
                            if (packageInfo != null) {
                                vc = packageInfo.versionCode;
                            }
                            StatisticsSender.getInstance().sendStatisticsWithExpands("install_vapp_new", "clone_apk", new String[]{item.getPackageName(), String.valueOf(vc)}, false);

                            installModels.add(item);
                        }
                    }
                }

                addInstalledApps(installModels);
            }
        });
    }

    /**
     * Does not call the virtual core; it only merges the single model into the lists and notifies,
     * as addInstalledApps does.
     */
    public void installApp(AppItemModel appItem) {
        List<AppItemModel> list = new ArrayList<>();
        list.add(appItem);
        addInstalledApps(list);
    }

    /**
     * Returns null for any position outside the list.
     */
    public AppItemModel getLauncherApp(int position){
        if (position < 0 || position >= launcherApps.size()) return null;
        return launcherApps.get(position);
    }

    /**
     * Moves one tile by swapping neighbours, so the tiles in between shift by one. Moving from 1
     * to 3 in A B C D gives A C D B. Both positions must be valid indices, or get throws on the
     * main thread.
     */
    public void moveLauncherApp(final int fromPosition, final int toPosition){
        MainHandler.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                AppItemModel model = launcherApps.get(fromPosition);
                if(fromPosition < toPosition){
                    for(int i = fromPosition ; i < toPosition ; i ++){
                        Collections.swap(launcherApps, i, i + 1);
                    }
                }else if(fromPosition > toPosition){
                    for(int i = fromPosition ; i > toPosition ; i --){
                        Collections.swap(launcherApps, i, i - 1);
                    }
                }
                // The swaps have already placed the model at toPosition, so this write leaves the
                // same model there.
                launcherApps.set(toPosition, model);

                saveToLocal();
            }
            });
    }

    /**
     * On the main thread, clears the tile at this position. The map and database entry are removed
     * only when the app is no longer on the device, so a device app stays available for cloning. A
     * recommended tile is dismissed so that refreshAppStates does not bring it back. Then the
     * virtual copy is uninstalled.
     */
    public void uninstallApp(final int position) {
        MainHandler.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                AppItemModel item = getLauncherApp(position);
                if (item != null) {
                    item.installed = false;
                    if (!PackageChecker.isInstalled(item.pkgName)) {
                        removeAppFromCache(item.pkgName);
                    }
                    removeLauncherApp(item);
                    if (item.isRecommend) {
                        RecommendAppManager.getInstance().dismiss(item.pkgName);
                    }
                    AppInstallLogger.logAppAction("vapp uninstall", item.getPackageName(), 0, 0);
                    VappHelper.getInstance().uninstallPackage(item.getPackageName());
                    notifyListeners();
                }
            }
        });
    }

    /**
     * onAppsChanged receives the live launcher list; onLoadFinished follows each addInstalledApps
     * pass.
     */
    public interface AppListListener {
        void onAppsChanged(List<AppItemModel> apps);
        void onLoadFinished();
    }

    /**
     * Adds a single device package to the map and the database. An unknown name returns quietly.
     * Unlike a scan, no icon is loaded, and the social list does not bypass isValidApp here.
     */
    public void addPackage(String packageName) {
        synchronized (this) {
            PackageInfo packageInfo;
            try {
                packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            } catch (PackageManager.NameNotFoundException e) {
                return;
            }
            if (isValidApp(packageInfo)) {
                AppItemModel item = new AppItemModel(packageInfo.packageName, VirtualCore.get().isAppInstalled(packageInfo.packageName));
                synchronized (appsByPackage) {
                    appsByPackage.put(packageInfo.packageName, item);
                }
                AppDatabaseHelper.saveApp(context, App.create(item));
            }
        }
    }
}
