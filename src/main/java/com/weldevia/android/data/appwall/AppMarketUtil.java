package com.weldevia.android.data.appwall;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.weldevia.framework.utils.log.Logger2;
import com.weldevia.virtual.client.ipc.ActivityManagerProxy;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * Google play 打开详情页的帮助类
 * 
 */
public class AppMarketUtil {

    //google_play的包名
    private static final String GOOGLE_PLAY_PACKAGE = "com.android.vending";

    private static final String MARKET_DETAILS_PREFIX = "market://details";

    /**
     * Filled once by the static block with five entries and checked in insertion order by
     * isPlayStoreUrl.
     */
    private static final List<String> PLAY_URL_PREFIXES = new ArrayList<>(5);

    static {
        PLAY_URL_PREFIXES.add(MARKET_DETAILS_PREFIX);
        PLAY_URL_PREFIXES.add("http://market.android.com");
        PLAY_URL_PREFIXES.add("https://market.android.com");
        PLAY_URL_PREFIXES.add("http://play.google.com/store/apps");
        PLAY_URL_PREFIXES.add("https://play.google.com/store/apps");
    }

    /**
     * 打开应用的详细页面
     */
    public static void openAppDetail(String packageName) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(MARKET_DETAILS_PREFIX + "?id=" + packageName));
            //设置google的包名
            intent.setPackage(GOOGLE_PLAY_PACKAGE);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ActivityManagerProxy.getInstance().startActivity(intent, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void openPlayStoreUrl(String url) {
        // The Play package is tried first; only ActivityNotFoundException leads to the fallback,
        // while any other exception is just printed.
        try {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setPackage(GOOGLE_PLAY_PACKAGE);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ActivityManagerProxy.getInstance().startActivity(intent, 0);
        } catch (ActivityNotFoundException ae) {
            // Play 没有安装，用户直接通过浏览器打开
            try {
                // Same URL and flags, but without setPackage, so the system can pick any activity
                // that views it.
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ActivityManagerProxy.getInstance().startActivity(intent, 0);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean isPlayStoreUrl(String url) {
        // A null or empty url returns false before startsWith is called.
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        for (String prefix : PLAY_URL_PREFIXES) {
            if (url.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判定 url 中的 id 是否与 包名一致
     */
    public static boolean isPackageIdMatch(String url, String pkgName) {
        // URLs that are not Play links are rejected before any parsing.
        if (!isPlayStoreUrl(url)) {
            return false;
        }

        Uri uri = Uri.parse(url);
        if (uri == null) {
            return false;
        }

        // 是否包含参数id
        String id = uri.getQueryParameter("id");
        // The comparison is exact and case-sensitive. A missing id parses as null and fails
        // isEmpty, so for example "...?id=com.a" matches only "com.a".
        if (!TextUtils.isEmpty(id) && TextUtils.equals(id, pkgName)) {
            return true;
        }

        Logger2.warn("AppWallGooglePlayUtil", new Object[]{"id is empty or id not equals pkgName id : " + id + " pkgName "+pkgName});
        return false;
    }
}
