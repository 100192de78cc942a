/*
 * Updates apps cloned into the virtual environment, one package per pass, when auto update is
 * enabled. refreshUpdateAppSet rebuilds the shared static updateAppSet from the package list
 * stored under AUTO_UPDATE_KEY. It keeps only packages installed virtually, whose setting has
 * appMode 1 and that report an available update. performUpdate holds the instance lock, records
 * the caller's callback, installs the first pending package from its host copy, then calls itself
 * with retry=true for the next one. updateState and lastCallback are static state shared by every
 * pass, and callbacks receive onFinish or onCancel on the main handler.
 */
package com.weldevia.android.vappsolution;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.weldevia.android.WeldeViaApplication;
import com.weldevia.android.appinstall.InstalledAppManager;
import com.weldevia.android.autoupdate.AppConfig;
import com.weldevia.android.data.model.AppItemModel;
import com.weldevia.android.util.statistics.StatisticsSender;
import com.weldevia.framework.utils.log.Logger2;
import com.weldevia.framework.utils.MainHandler;
import com.weldevia.virtual.client.ipc.VirtualPackageManager;
import com.weldevia.virtual.client.core.VirtualCore;
import com.weldevia.virtual.server.pm.PackageSetting;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArraySet;

public class VAppUpdateHelper {

    public static final String TAG = "VAppUpdateHelper";
    public static final String AUTO_UPDATE_KEY = "auto_update_vapp_file";

    /** 没有更新或者更新已经完成 */
    private static final int STATE_IDLE = 0;
    /** 正在安装vapp */
    private static final int STATE_INSTALLING = 1;
    /** 当前安装的更新状态 */
    public static int updateState = 0;
    /* 有更新包的列表 */
    public static CopyOnWriteArraySet<String> updateAppSet = new CopyOnWriteArraySet<>();

    /** 更新的回调列表 */
    public static Map<Integer, UpdateCallback> callbacks = new Hashtable<>();

    /** 更新结束的回调 */
    private static UpdateCallback lastCallback;
    /** 准备阶段编码 */
    public static final int CODE_PREPARE = 101;
    /** 安装vapp编码 */
    public static final int CODE_INSTALL = 102;
    /** 结束准备阶段的编码 */
    public static final int CODE_FINISH = 103;

    // 单例模式
    private volatile static VAppUpdateHelper instance = null;

    /**
     * Double-checked locking on a volatile field, so the constructor runs once even under
     * concurrent first calls.
     */
    public static VAppUpdateHelper getInstance() {
        if (instance == null) {
            synchronized (VAppUpdateHelper.class) {
                if (instance == null) {
                    instance = new VAppUpdateHelper();
                }
            }
        }
        return instance;
    }

    private VAppUpdateHelper() {
    }

    /**
     * 获取真机app的版本
     */
    private int getHostVersionCode(String pkg) {
        try {
            PackageInfo info = WeldeViaApplication.getInstance().getPackageManager().getPackageInfo(pkg, 0);
            // Host version of the package; it is used only in the statistics label and is 0 when
            // the package isn't installed on the device.
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 检查是否有需要更新的vapp
     */
    public boolean needsUpdate() {
        if(!AppConfig.isAutoUpdateSelf()) {
            Logger2.logInfo("vAppNeedUpdate1:false");
            return false;
        }
        // Refreshes the shared set as a side effect, so calling this also changes what
        // performUpdate will install.
        refreshUpdateAppSet();
        if (updateAppSet == null || updateAppSet.isEmpty()) {
            Logger2.logInfo("vAppNeedUpdate2:false");
            return false;
        }
        Logger2.logInfo("vAppNeedUpdate:true");
        return true;
    }

    /**
     * 刷新需要更新的应用列表
     */
    public void refreshUpdateAppSet() {
        // The old entries are cleared only when a stored list exists, and the set is then rebuilt
        // from that list.
        if(AppConfig.getAutoUpdateValue(AUTO_UPDATE_KEY) != null) {
            updateAppSet.clear();
            Logger2.logInfo(TAG,"updateAppSet clear");
        }
        ArrayList<String> list = new ArrayList<>(AppConfig.getAutoUpdateValue(AUTO_UPDATE_KEY));
        for (String pkg : list) {
            if(!VappHelper.getInstance().isInstalledInVirtual(pkg)) {
                continue;
            }
            try {
                PackageSetting setting = VirtualCore.get().getPackageSetting(pkg);
                // Only packages whose virtual setting has appMode 1 are updated; an exception for
                // one package skips it and moves on to the next.
                if(setting == null || setting.appMode != 1 ) {
                    continue;
                }
                if (VappHelper.getInstance().isUpdateAvailable(pkg)) {
                    updateAppSet.add(pkg);
                    Logger2.logInfo(TAG,"updateAppSet add pkg:" + pkg);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 取消所有的对外回调
     */
    public void cancelAllCallbacks() {
        MainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callbacks == null || callbacks.isEmpty()) {
                    return;
                }
                // Removing through the iterator after each onCancel makes sure every callback is
                // cancelled once and then forgotten.
                Iterator<Integer> it = callbacks.keySet().iterator();
                while (it.hasNext()){
                    UpdateCallback callback = callbacks.get(it.next());
                    callback.onCancel();
                    // 防止触发多次回调
                    it.remove();
                }
            }
        });
    }

    public void notifyCallback(UpdateCallback callback) {
        MainHandler.post(new Runnable() {
            @Override
            public void run() {
                // lastCallback can still be null here, for example when every call so far passed a
                // null callback.
                if (callback != null) {
                    callback.onFinish();
                }
            }
        });
    }

    /**
     * 执行虚拟引擎安装vapp
     */
    public void performUpdate(UpdateCallback callback , boolean retry) {
        synchronized (this) {
            try {
                // With auto update turned off, every pending callback is cancelled, including any
                // registered earlier.
                if(!AppConfig.isAutoUpdateSelf()) {
                    Logger2.logInfo(TAG,"getKeyAutoUpdateSelf is false");
                    cancelAllCallbacks();
                    return;
                } else {
                    if ( callback != null) {
                        // Retry passes don't register again, so one caller's callback enters the
                        // map once.
                        if (!retry) {
                            lastCallback = callback;
                            callbacks.put(callback.getCallbackId(), callback);
                        }
                    }
                }
                // A new caller that arrives while an install is in progress only gets an onFinish
                // notice for lastCallback and does not start a second install.
                if(updateState == VAppUpdateHelper.STATE_INSTALLING && !retry) {
                    notifyCallback(lastCallback);
                    return;
                }
                refreshUpdateAppSet();
                if (updateAppSet == null || updateAppSet.isEmpty()) {
                    cancelAllCallbacks();
                    Logger2.logInfo(TAG,"forceUpdate updateAppSet isEmpty");
                    updateState = VAppUpdateHelper.STATE_IDLE;
                    return;
                }
                ArrayList<String> tmp = new ArrayList<>(updateAppSet);
                // Takes the first pending package in insertion order; the rest are handled by the
                // recursive passes.
                String pkg = tmp.get(0);
                AppItemModel app = InstalledAppManager.getInstance().findLauncherApp(pkg);
                // If the package has left the virtual environment since the refresh, a retry pass
                // starts over with a fresh set.
                if (!VappHelper.getInstance().isInstalledInVirtual(pkg)) {
                    performUpdate(lastCallback,true);
                    return;
                }
                Logger2.logInfo(TAG,"installPackage" + " name:" + app.pkgName);
                // Logs a statistics event whose label is "virtualVersion-hostVersion", for example
                // "120-125".
                StatisticsSender.getInstance().sendStatisticsWithEx1("clone_app_auto_update", app.pkgName, getVirtualVersionCode(pkg) + "-" + getHostVersionCode(pkg), false);
                // Set before the blocking install. It returns to idle when a later pass finds the
                // set empty, an install leaves its update pending, or the pass fails.
                updateState = STATE_INSTALLING;
                // onFinish for lastCallback is posted before the blocking install begins.
                notifyCallback(lastCallback);
                // Installs from the host app's source directory, so the clone takes the version
                // already installed on the device.
                VirtualCore.get().installPackage(app.getSourceDir(), 44);
                // If the update is still reported after installing, the whole chain stops and
                // every callback is cancelled.
                if (VappHelper.getInstance().isUpdateAvailable(pkg)) {
                    cancelAllCallbacks();
                    updateState = VAppUpdateHelper.STATE_IDLE;
                    return;
                }
                // Each install recurses with retry=true to take the next package. Recursion depth
                // grows with the number of pending packages, and the chain ends on an empty set
                // or on a package that still reports an update, which cancels all callbacks.
                if( lastCallback != null) {
                    performUpdate(lastCallback,true);
                }
            } catch (Exception e) {
                // Any failure in a pass cancels every callback and returns the state to idle, so
                // later calls can start over.
                cancelAllCallbacks();
                updateState = VAppUpdateHelper.STATE_IDLE;
                Logger2.logInfo(TAG,"forceUpdate is error");
                e.printStackTrace();
            }
        }
    }

    private int getVirtualVersionCode(String pkg) {
        try {
            // Reads the version inside the virtual environment; it is 0 when no info is found or
            // the lookup throws.
            PackageInfo info = VirtualPackageManager.get().getPackageInfo(pkg, 0, 0);
            if (info != null) {
                return info.versionCode;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 后台线程安装vapp
     */
    public void postPerformUpdate(UpdateCallback callback ,boolean retry) {
        // Runs performUpdate on a background thread, so the install sequence holds the lock there.
        MainHandler.runInBackground(new Runnable() {
            @Override
            public void run() {
                performUpdate(callback, retry);
            }
        });
    }

    /**
     * Implemented by callers of performUpdate; getCallbackId is the key under which the callback
     * is kept in callbacks.
     */
    public interface UpdateCallback {
        /** 安装结束的回调 */
        void onFinish();
        /** 取消安装时候的回调 */
        void onCancel();

        int getCallbackId();
    }

}
