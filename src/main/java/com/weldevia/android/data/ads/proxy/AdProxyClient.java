/*
 * Connects the host to an ad service in a separately loaded proxy app and forwards ad preload,
 * show and readiness calls to it over Binder. switchProxyApp decides on a background thread
 * whether the proxy app must be loaded again. Loading ends in ProxyLoadCallback, and like the
 * no-update path it calls scheduleReconnect. connectProxy gets the remote binder through
 * ActivityManagerClient, stores it in proxyManager, and calls init with the inherited callbacks,
 * which sets initialized. Every ad call first checks initialized and that the binder answers a
 * ping, and reports failure to its caller when a check or the remote call fails.
 */
package com.weldevia.android.data.ads.proxy;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import android.text.TextUtils;

import com.weldevia.android.data.ads.AdListeners;
import com.weldevia.framework.utils.MainHandler;
import com.weldevia.framework.utils.log.LogUtils;
import com.weldevia.virtual.client.ipc.ActivityManagerClient;
import com.weldevia.virtual.client.ad.IAdProxyManager;
import com.weldevia.virtual.remote.ClientConfig;

import java.util.Timer;
import java.util.TimerTask;

public class AdProxyClient extends AdProxyBase {
    /**
     * Lazily created singleton; volatile so the double-checked lock in getInstance publishes a
     * fully built object.
     */
    private static volatile AdProxyClient sInstance;
    /**
     * Written by connectProxy and cleared to null by the death recipient when the remote process
     * dies, so each caller re-checks it with isBinderAlive2 before use.
     */
    private volatile IAdProxyManager proxyManager;
    /**
     * Set only from the result of proxyManager.init and not reset when the binder dies, which is
     * why the ad methods also check liveness.
     */
    private boolean initialized = false;

    private AdProxyClient() {
    }

    /**
     * Asks the app manager to load the proxy app; on success ProxyLoadCallback records the package
     * and starts reconnecting.
     */
    private void bindProxyApp(final String packageName) {
        com.weldevia.android.apps.AppManager.getInstance().load(com.weldevia.android.net.task.app.AppTaskFactory.create(ProxyAppInfo.PROXY_APP), new ProxyLoadCallback(this, packageName));
    }

    /**
     * Returns 1 if already connected, without reconnecting. Returns 0 after a successful init, 2
     * when init returns false, 3 when no binder comes back, and 4 on any exception, which is
     * logged first.
     */
    public int connectProxy(final String packageName) {
        if (isBinderAlive2(proxyManager)) {
            return 1;
        }
        try {
            ActivityManagerClient virtualCore = ActivityManagerClient.get();
            ClientConfig config = virtualCore.initProcess(packageName, packageName, 0);
            if (config != null && config.binder != null) {
                proxyManager = IAdProxyManager.Stub.asInterface(config.binder);
                // When the remote process dies, the recipient unlinks itself and drops
                // proxyManager, so the next periodic connectProxy call binds again instead of
                // returning 1.
                config.binder.linkToDeath(new IBinder.DeathRecipient() {
                    @Override
                    public void binderDied() {
                        config.binder.unlinkToDeath(this, 0);
                        proxyManager = null;
                    }
                }, 0);
                // Registers the inherited interstitial and reward callbacks with the remote side;
                // a false result leaves initialized false, and then every ad method reports
                // failure.
                initialized = proxyManager.init(interAdCallback, rewardAdCallback);

                if (!initialized) {
                    return 2;
                }
            } else {
                return 3;
            }
        } catch (Throwable e) {
            e.printStackTrace();
            com.weldevia.android.util.crash.CrashHandler.getInstance().logCrash(e, 10000, "com.weldevia.android", "25", com.weldevia.virtual.client.env.AbiHelper.is64Bit() ? "64" : "32");
            return 4;
        }
        return 0;
    }

    /**
     * Connects once right away, then again every 60000 ms (1000 * 60) on a Timer thread. Each call
     * starts its own Timer. Repeats cost little while connected, because connectProxy returns 1 as
     * soon as the binder is alive.
     */
    public void scheduleReconnect(final String packageName) {
        connectProxy(packageName);
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                connectProxy(packageName);
            }
        }, 1000 * 60, 1000 * 60);
    }


    /**
     * 切换到指定的代理app
     */
    public void switchProxyApp(final String packageName) {
        MainHandler.runInBackground(new Runnable() {
            @Override
            public void run() {
                // The proxy app is loaded only when ProxyAppInfo reports that it needs an update
                // for VERSION; otherwise the existing install is connected directly.
                if (ProxyAppInfo.needsUpdate(packageName, ProxyAppInfo.VERSION)) {
                    //如果之前有绑定过其他的代理app，先解绑定
                    if (com.weldevia.android.data.ads.AdPrefs.getCurrentProxyPkg() != null
                            && !com.weldevia.android.data.ads.AdPrefs.getCurrentProxyPkg().equals(packageName)) {
                        // A different previously recorded proxy package is unloaded before the new
                        // one loads; a null or identical recorded package skips this.
                        com.weldevia.android.apps.AppManager.getInstance().unload(com.weldevia.android.data.ads.AdPrefs.getCurrentProxyPkg());
                    }
                    //转到代理app
                    bindProxyApp(packageName);
                } else {
                    scheduleReconnect(packageName);
                }
            }
        });
    }

    /**
     * The synchronized block runs only while sInstance is still null, and the inner check stops
     * two racing threads from each creating an instance.
     */
    public static AdProxyClient getInstance() {
        if (sInstance == null) {
            synchronized (AdProxyClient.class) {
                if (sInstance == null) {
                    sInstance = new AdProxyClient();
                }
            }
        }
        return sInstance;
    }

    /**
     * True only for a non-null interface whose binder is alive and also answers a ping, which is a
     * round trip to the remote process.
     */
    public boolean isBinderAlive2(IInterface iInterface) {
        if (iInterface == null) {
            return false;
        }
        return iInterface.asBinder().isBinderAlive() && iInterface.asBinder().pingBinder();
    }

    /**
     * 预加载广告，需要在代理初始化成功后调用
     */
    public void preloadInsert(String type, String appid, String softid, final AdListeners.PreloadListener adListener) {
        // Without a successful init the listener gets the -1 failure result at once, and no Binder
        // call is made.
        if (!initialized) {
            AdListeners.dispatchResult(adListener, null, -1, "");
            LogUtils.d("AdMgr", "代理app没初始化，不加载代理广告");
            return;
        }
        LogUtils.d("AdMgr", "preLoadInsert", type, softid, appid);
        if (isBinderAlive2(proxyManager)) {
            // Stored under appid before the remote call so that the inherited callbacks can find
            // the listener when the result arrives later.
            preloadListeners.put(appid, adListener);
            try {
                if (!proxyManager.preLoad(type, appid, softid)) {//开始预加载
                    AdListeners.dispatchResult(adListener, null, -1, "");
                    LogUtils.d("AdMgr", "代理广告,加载失败");
                }
            } catch (Throwable e) {
                e.printStackTrace();
                com.weldevia.android.util.crash.CrashHandler.getInstance().logCrash(e, 10000, "com.weldevia.android", "25", com.weldevia.virtual.client.env.AbiHelper.is64Bit() ? "64" : "32");
                AdListeners.dispatchResult(adListener, null, -1, "");
                // After a remote exception the failure also goes to the local callbacks. Type
                // "1007" goes to interAdCallback with code 9999 (1111 * 9), and "1009" goes to
                // rewardAdCallback with 9998. Other types get only the listener result.
                try {
                    if (TextUtils.equals(type, "1007")) {
                        interAdCallback.onAdFailedToLoad(appid, softid, 1111 * 9);
                    } else if (TextUtils.equals(type, "1009")) {
                        rewardAdCallback.onError(appid, softid, 1111 * 9 - 1, "call exception");
                    }
                } catch (RemoteException e1) {
                    e1.printStackTrace();
                }
            }
        } else {
            AdListeners.dispatchResult(adListener, null, -1, "");
        }
    }

    /**
     * 展示插页广告
     */
    public void showInsert(final String type, final String appId, final String softId, final boolean b, final AdListeners.ShowCallback callback) {
        if (!initialized) {
            callback.onShowFailed();
            return;
        }
        LogUtils.d("AdMgr", "showInsert", type, softId, appId);
        // Posted with a 1 ms delay through MainHandler, so the liveness check and the show happen
        // later rather than on the caller's stack. The callback is registered under appId before
        // the show so the remote result can reach it.
        MainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isBinderAlive2(proxyManager)) {
                    showCallbacks.put(appId, callback);
                    try {
                        boolean succ = proxyManager.show(type, appId, softId, b);
                        if (!succ) {
                            LogUtils.w("AdMgr", "show " + type + " " + softId + "fail");
                            callback.onShowFailed();
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                        com.weldevia.android.util.crash.CrashHandler.getInstance().logCrash(e, 10000, "com.weldevia.android", "25", com.weldevia.virtual.client.env.AbiHelper.is64Bit() ? "64" : "32");
                        callback.onShowFailed();
                    }
                } else {
                    callback.onShowFailed();
                }
            }
        }, 1);
    }

    /**
     * 插页广告是否就绪
     */
    public boolean isInsertEnable(String type, String appId, String softId) {
        // Returns false when not initialized, when the binder is not alive, or when the remote
        // call throws; otherwise it returns the remote answer.
        if (!initialized) {
            return false;
        }
        if (isBinderAlive2(proxyManager)) {
            try {
                return proxyManager.isInsertEnable(type, appId, softId);
            } catch (Throwable e) {
                e.printStackTrace();
                com.weldevia.android.util.crash.CrashHandler.getInstance().logCrash(e, 10000, "com.weldevia.android", "25", com.weldevia.virtual.client.env.AbiHelper.is64Bit() ? "64" : "32");
                return false;
            }
        } else {
            return false;
        }
    }


}
