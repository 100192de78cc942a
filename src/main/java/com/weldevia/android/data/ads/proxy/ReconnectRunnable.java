/*
 * Calls scheduleReconnect with the callback's client and package, so ProxyLoadCallback can run
 * that work on a background thread.
 */
package com.weldevia.android.data.ads.proxy;

class ReconnectRunnable implements Runnable {
    final ProxyLoadCallback callback;

    ReconnectRunnable(ProxyLoadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.client.scheduleReconnect(callback.packageName);
    }
}
