package com.weldevia.android.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.weldevia.android.appinstall.InstalledAppManager;

/**
 * 本机与分身空间的应用安装/卸载广播，更新应用列表
 */
public class AppUninstallReceiver extends BroadcastReceiver {

    private static final String VIRTUAL_PACKAGE_ADDED = "com.weldevia.virtual.client.pm.PACKAGE_ADDED";
    private static final String VIRTUAL_PACKAGE_REMOVED = "com.weldevia.virtual.client.pm.PACKAGE_REMOVED";

    @Override
    public void onReceive(Context context, Intent intent) {
        Uri data = intent.getData();
        if (data == null) {
            return;
        }
        String packageName = data.getSchemeSpecificPart();
        // 覆盖安装的卸载/安装成对出现，只按更新处理
        boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
        String action = intent.getAction();
        if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
            if (!replacing) {
                // 本机卸载：同时删除本机应用缓存
                InstalledAppManager.getInstance().onPackageRemoved(packageName, true);
            }
        } else if (VIRTUAL_PACKAGE_REMOVED.equals(action)) {
            // 分身卸载：本机应用仍在，保留缓存
            InstalledAppManager.getInstance().onPackageRemoved(packageName, false);
        } else if (Intent.ACTION_PACKAGE_ADDED.equals(action) || VIRTUAL_PACKAGE_ADDED.equals(action)) {
            InstalledAppManager.getInstance().addPackage(packageName);
        }
    }
}
