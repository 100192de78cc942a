package com.weldevia.android.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.weldevia.framework.utils.PackageChecker;
import com.weldevia.virtual.client.ipc.ActivityManagerProxy;

public class PlayStoreLauncher {
    private static final String PLAY_STORE_PACKAGE = "com.android.vending";

    private static final String HUAWEI_BRAND = "huawei";

    public static final String HUAWEI_APP_MARKET_PACKAGE = "com.huawei.appmarket";

    /**
     * 以带 utm_source referrer 的链接唤起 play store
     *
     * @param context
     * @param packageName
     */
    public static void openPlayStoreWithReferrer(Context context, String packageName, String utm) {
        // %%3D emits a literal %3D, the encoded '=', so packageName "com.example.app" and utm
        // "banner" give ...details?id=com.example.app&referrer=utm_source%3Dbanner.
        String url = String.format("https://play.google.com/store/apps/details?id=%s&referrer=utm_source%%3D%s", packageName, utm);
        openUrlInPlayStore(context, url);
    }

    public static void openHuaweiAppMarket(Context context, String packageName) {
        // Does nothing when that market package is not installed.
        if (PackageChecker.isInstalled(HUAWEI_APP_MARKET_PACKAGE)) {
            startMarketActivity(context, packageName, HUAWEI_APP_MARKET_PACKAGE);
        }
    }

    public static void openUrlInPlayStore(Context context, String url) {
        try {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // Pinning the package limits the first attempt to the store app; the
            // ActivityNotFoundException handler repeats the intent unpinned so any handler for the
            // URL can open it.
            intent.setPackage(PLAY_STORE_PACKAGE);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ActivityManagerProxy.getInstance().startActivity(intent, 0);
        } catch (android.content.ActivityNotFoundException ex) {
            // 如果play store activity没有找到，使用外部浏览器打开
            try {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ActivityManagerProxy.getInstance().startActivity(intent, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 获取market的activity
     *
     * @param marketPackage
     * @return
     */
    private static Intent buildMarketIntent(String packageName, String marketPackage) {
        Uri uri = Uri.parse("market://details?id=" + packageName);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setPackage(marketPackage);
        // FLAG_ACTIVITY_NEW_TASK lets startActivity succeed even when the caller's context is not
        // an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * 处理应用在指定市场的详情页
     *
     * @param packageName
     * @param marketPackage
     */
    private static void startMarketActivity(Context context, String packageName, String marketPackage) {
        // A null or empty package name launches nothing; a missing market activity or any other
        // exception is only printed.
        if (!TextUtils.isEmpty(packageName))
            try {
                Intent intent = buildMarketIntent(packageName, marketPackage);
                context.startActivity(intent);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
    }

    public static void openMarketDetails(String packageName) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=" + packageName));
            intent.setPackage(PLAY_STORE_PACKAGE);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ActivityManagerProxy.getInstance().startActivity(intent, 0);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
