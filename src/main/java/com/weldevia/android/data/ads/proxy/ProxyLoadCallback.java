/*
 * Handles the end of a proxy app load. On success it records the package as the current proxy and
 * starts reconnecting, making sure scheduleReconnect's first connect, which makes Binder calls,
 * does not run on the main thread. Load failures are ignored.
 */
package com.weldevia.android.data.ads.proxy;

import android.content.pm.PackageInfo;
import android.os.Looper;

import com.weldevia.framework.utils.MainHandler;
import com.weldevia.framework.utils.log.LogUtils;
import com.weldevia.virtual.client.ipc.VirtualPackageManager;

class ProxyLoadCallback implements com.weldevia.android.apps.AppManager.LoadCallback {
    final AdProxyClient client;
    final String packageName;

    ProxyLoadCallback(AdProxyClient client, String packageName) {
        this.client = client;
        this.packageName = packageName;
    }

    @Override
    public void onFail() {

    }

    @Override
    public void onSuccess() {
        com.weldevia.android.data.ads.AdPrefs.setCurrentProxyPkg(packageName);
        // On the main looper the reconnect is handed to a background thread through
        // ReconnectRunnable; on any other thread it runs here directly.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            MainHandler.runInBackground(new ReconnectRunnable(this));
        } else {
            client.scheduleReconnect(packageName);
        }
        // Only logs the installed version code and name; a null package info is skipped.
        PackageInfo info = VirtualPackageManager.get().getPackageInfo(packageName, 0, 0);
        if (info != null) {
            LogUtils.d("FBManagerClient",
                    "after update--------fbPrxy versioncode: " + info.versionCode + "version name: " + info.versionName);
        }
    }
}
