/*
 * Receives the outcome of a silent install started by an InstallTask. In both outcomes it clears
 * the package's in-progress mark and deletes the extracted files through the owning
 * ProxyAppTransfer.
 */
package com.weldevia.android.ui.proxyapp;

import com.weldevia.android.vappsolution.VappHelper;
import com.weldevia.framework.utils.log.Logger2;

class InstallCallback implements VappHelper.Callback {

    final InstallTask task;

    InstallCallback(InstallTask task) {
        this.task = task;
    }

    @Override
    public void onSuccess() {
        long endTime = System.currentTimeMillis();
        Logger2.info("ProxyAppTransfer", "end install " + task.model.getAppName() + " suc. used time:" + (endTime - task.startTime));
        ProxyAppTransfer.installingPackages.remove(task.model.getRealPackageName());
        // After a successful install the app is launched before the extracted cache is deleted. A
        // failed install only hides progress.
        task.outer.startProxyApp(task.model);
        task.outer.clearApkCache(task.model);
    }

    @Override
    public void onFailure() {
        Logger2.error("ProxyAppTransfer", "install " + task.model.getAppName() + " failed");
        task.outer.finishTransfer();
        task.outer.clearApkCache(task.model);
        ProxyAppTransfer.installingPackages.remove(task.model.getRealPackageName());
    }
}
