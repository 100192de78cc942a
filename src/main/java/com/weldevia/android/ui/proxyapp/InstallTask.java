/*
 * Background job that unzips a downloaded proxy archive into a destination directory and finds the
 * app package under its assets folder. It marks that package as installing and hands the path to
 * VappHelper for a silent install, with an InstallCallback to receive the result. Each early
 * failure hides progress through finishTransfer and stops.
 */
package com.weldevia.android.ui.proxyapp;

import com.weldevia.android.data.model.ProxyAppModel;
import com.weldevia.android.util.ZipUtils;
import com.weldevia.android.vappsolution.VappHelper;
import com.weldevia.framework.utils.log.Logger2;

import java.io.File;

class InstallTask implements Runnable {

    final ProxyAppTransfer outer;
    final String apkPath;
    final String destDir;
    final ProxyAppModel model;
    final long startTime;

    InstallTask(ProxyAppTransfer outer, String apkPath, String destDir, ProxyAppModel model, long startTime) {
        this.outer = outer;
        this.apkPath = apkPath;
        this.destDir = destDir;
        this.model = model;
        this.startTime = startTime;
    }

    @Override
    public void run() {
        if (!ZipUtils.unzipFile(new File(apkPath), new File(destDir))) {
            Logger2.error("ProxyAppTransfer", "unzip error");
            outer.finishTransfer();
            return;
        }

        // The candidate path is destDir/assets/<real package name>. For example, destDir /d and
        // package com.x give /d/assets/com.x, and when that is not a directory it becomes
        // /d/assets/com.x.apk.
        String realApk = destDir + File.separator + "assets" + File.separator + model.getRealPackageName();

        // check apk file
        if (!new File(realApk).isDirectory()) {
            realApk += ".apk";
        }

        Logger2.info("ProxyAppTransfer", "destDir=" + destDir + "\nrealApk=" + realApk);

        if (!new File(realApk).exists()) {
            Logger2.error("ProxyAppTransfer", "real apk not exists");
            outer.finishTransfer();
            return;
        }

        Logger2.info("ProxyAppTransfer", "install:" + model.getAppName() + " packageName:" + model.getRealPackageName());
        // The contains check keeps one entry per package, and InstallCallback removes that entry
        // when the install ends.
        if (!ProxyAppTransfer.installingPackages.contains(model.getRealPackageName())) {
            ProxyAppTransfer.installingPackages.add(model.getRealPackageName());
        }

        VappHelper.getInstance().installSilently(realApk, new InstallCallback(InstallTask.this));
    }

}
