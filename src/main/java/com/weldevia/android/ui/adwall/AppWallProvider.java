package com.weldevia.android.ui.adwall;

import com.weldevia.android.appinstall.InstalledAppManager;
import com.weldevia.android.data.model.AppItemModel;
import com.weldevia.android.data.model.AppsCloneGroup;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app provider used when a search has none of its own: it finds the cloneable apps of
 * InstalledAppManager by package name and clones the chosen ones.
 */
public class AppWallProvider implements AppSearchFragment.AppProvider {

    private static volatile AppWallProvider instance;

    private final Map<String, AppItemModel> appsByPackage = new HashMap<>();

    /**
     * With reload, or while nothing is cached yet, the package map is built again from the
     * current clone groups. Callers must not be on the main thread the first time, because the
     * groups may still be loading.
     */
    public static AppWallProvider getInstance(boolean reload) {
        if (instance == null) {
            synchronized (AppWallProvider.class) {
                if (instance == null) {
                    instance = new AppWallProvider();
                }
            }
        }
        synchronized (instance.appsByPackage) {
            if (reload || instance.appsByPackage.isEmpty()) {
                instance.loadApps();
            }
        }
        return instance;
    }

    private void loadApps() {
        if (!InstalledAppManager.getInstance().allAppsReady) {
            InstalledAppManager.getInstance().waitForAllApps();
        }
        List<AppsCloneGroup> groups = InstalledAppManager.getInstance().getCloneGroups();
        appsByPackage.clear();
        for (AppsCloneGroup group : groups) {
            for (int i = 0; i < group.size(); i++) {
                AppItemModel app = group.getItem(i);
                if (app != null) {
                    appsByPackage.put(app.getPackageName(), app);
                }
            }
        }
    }

    @Override
    public AppItemModel findApp(String packageName) {
        synchronized (appsByPackage) {
            return appsByPackage.get(packageName);
        }
    }

    /**
     * Null or empty input is ignored.
     */
    @Override
    public void setApps(List<AppItemModel> models) {
        if (models != null && !models.isEmpty()) {
            InstalledAppManager.getInstance().installApps(models);
        }
    }
}
