/*
 * Holds the logic behind recommendation entries shown at the title bar and main floating
 * positions. Each entry is stored as JSON in the custom_rec_config preferences, validated before
 * display, and dispatched on click by its type. Icons live at ImageCache's hashed path for the
 * icon URL; when a position's icon URL changes, the old URL is queued and later deleted on the
 * main handler. The same preferences also keep the floating view's last position and the screen
 * orientation.
 */
package com.weldevia.android.recommend;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.weldevia.android.data.appwall.AppUrlChecker;
import com.weldevia.android.data.appwall.model.AppWallPrefs;
import com.weldevia.android.data.appwall.model.DeviceInfo;
import com.weldevia.android.download.cache.ImageCache;
import com.weldevia.android.hwpay.VipManager;
import com.weldevia.android.ui.activity.WebActivity;
import com.weldevia.android.util.JsonUtils;
import com.weldevia.android.util.PlayStoreLauncher;
import com.weldevia.android.util.pref.PrefStore;
import com.weldevia.framework.utils.AppContext;
import com.weldevia.framework.utils.log.Logger2;
import com.weldevia.framework.utils.MainHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RecommendHelper
{
    public static final String POS_TITLE_BAR = "pos_title_bar";

    public static final String POS_MAIN_FLOATING = "pos_main_floating";

    private static final String PREF_NAME = "custom_rec_config";

    public static final String TAG =  "RecommendFunc";

    private static final String KEY_FLOAT_LAST_X = "key_main_float_last_x";

    private static final String KEY_FLOAT_LAST_Y = "key_main_float_last_y";

    public static final int TYPE_INSTALL_APK = 1001 ;

    public static final int TYPE_BROWSER = 1002 ;

    public static final int TYPE_APPWALL = 1003 ;
    public static final int TYPE_WEB_ACTIVITY = 1004 ;

    private static final String KEY_LAST_SCREEN_LAND = "key_last_screen_is_land";

    /**
     * URLs of superseded icons waiting for deletePendingFiles; scheduleOldIconDelete fills the
     * list, and it is emptied after each deletion pass.
     */
    private static final List<String> pendingDeleteUrls = new ArrayList<>();

    /**
     * Checks run in order and stop at the first failure, logging it with reason (the position key)
     * as a prefix. An entry passes only when it is enabled and has an icon URL, when it is allowed
     * for VIP users if the user has VIP access, and when its icon file is already cached.
     */
    private static boolean validateItem(String reason,RecommendItem item){
        if(item == null)
        {
            Logger2.log(TAG, reason + " data model is null");
            return false;
        }
        if(!item.switchEnabled)
        {
            Logger2.log(TAG, reason + " cloud is closed");
            return false;
        }
        if(TextUtils.isEmpty(item.iconUrl))
        {
            Logger2.log(TAG, reason + " iconUrl is empty");
            return false;
        }
        if(VipManager.getInstance().hasVipAccess() && !item.vipShow)
        {
            Logger2.log(TAG, reason + " vip not show");
            return false;
        }
        String filePath = ImageCache.getHashedFilePath(item.iconUrl);

        boolean exists = new File(filePath).exists();

        if(!exists) Logger2.log(TAG, reason + " cache img file not exists");

        return exists;
    }

    public static boolean canShowTitleBar(RecommendItem item){
        return validateItem(POS_TITLE_BAR,item);
    }

    public static boolean canShowMainFloating(RecommendItem item){
        return validateItem(POS_MAIN_FLOATING,item);
    }

    private static File getIconFile(String url){
        if(TextUtils.isEmpty(url)) return null;

        String filePath = ImageCache.getHashedFilePath(url);
        if(TextUtils.isEmpty(filePath)) return null;

        return new File(filePath);
    }

    public static File getIconFileFor(RecommendItem item){
        if(item == null) {
            Logger2.log(TAG, "data model is null");
            return null;
        }
        return getIconFile(item.iconUrl);
    }

    public static void onItemClick(Activity context, RecommendItem data)
    {
        if(data == null) return;

        // Every type except TYPE_INSTALL_APK needs jumpUrl, so this check is done once before the
        // switch.
        if(data.type != TYPE_INSTALL_APK && TextUtils.isEmpty(data.jumpUrl))
        {
            Logger2.log(TAG, "jump url is empty!");
            return;
        }

        switch (data.type){
            case TYPE_INSTALL_APK :
                if(TextUtils.isEmpty(data.packageName)){
                    Logger2.log(TAG, "package name is empty!");
                    return;
                }

                PlayStoreLauncher.openPlayStoreWithReferrer(AppContext.getContext(),data.packageName,"com.weldevia.android");
                break;
            case TYPE_BROWSER :
                // startActivity throws when no app handles the URL; the exception is printed and
                // the click does nothing.
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(data.jumpUrl));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    AppContext.getContext().startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case TYPE_APPWALL:
                String url = data.jumpUrl;

                // gaid and androidId hold parameter names. For example, jumpUrl "x?a=1" with gaid
                // "g" becomes "x?a=1&g=<ad id>&channel=com.weldevia.android". Parameters are
                // joined with '&', so jumpUrl is expected to already carry a query.
                if (!TextUtils.isEmpty(data.gaid)) {
                    url += "&" + data.gaid + "=" + AppWallPrefs.getGoogleAdId();
                }
                if (!TextUtils.isEmpty(data.androidId)) {
                    url += "&" + data.androidId + "=" + DeviceInfo.getDeviceId();
                }

                url += "&channel=com.weldevia.android";

                AppUrlChecker.checkUrl(context,data.packageName,url,null);
                break;
            case TYPE_WEB_ACTIVITY:
                Intent intent = WebActivity.newIntent(data.jumpUrl, "");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                AppContext.getContext().startActivity(intent);
                break;
            // Unknown types are ignored.
            default:
        }
    }

    public static RecommendItem loadItem(String posKey){
        String jsonStr = PrefStore.get(posKey, "",PREF_NAME);
        // When no JSON is stored, this returns a default item whose switchEnabled is false, so
        // validateItem rejects it.
        if(TextUtils.isEmpty(jsonStr)){
            return new RecommendItem();
        }
        return JsonUtils.fromJson(jsonStr, RecommendItem.class);
    }

    public static float getMainFloatLastX()
    {
        // The large constant is what callers get when no X position has been saved yet.
        return PrefStore.get(KEY_FLOAT_LAST_X,2.1474836E09F,PREF_NAME);
    }

    public static float getMainFloatLastY()
    {
        return PrefStore.get(KEY_FLOAT_LAST_Y,2.1474836E09F,PREF_NAME);
    }

    public static void deletePendingFiles(){
        MainHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                // Runs on the main handler, and the list is cleared after the pass. A URL queued
                // twice does no harm, because the second lookup finds no file.
                for(String url:pendingDeleteUrls){
                    if(TextUtils.isEmpty(url)) continue;

                    Logger2.log(TAG,"delete file url:" + url);
                    String filePath = ImageCache.getHashedFilePath(url);
                    File file = new File(filePath);
                    if(file.exists()){
                        file.delete();
                    }
                }
                pendingDeleteUrls.clear();
            }
        });
    }

    public static void scheduleOldIconDelete(String posPrefKey,String newIconUrl){
        // Reads the item currently stored under posPrefKey, so this must run before the new item
        // is written there; otherwise the old URL is already lost.
        RecommendItem oldData = RecommendHelper.loadItem(posPrefKey);

        if(oldData == null) return;

        // Nothing is queued when either URL is empty or the icon did not change, so an unchanged
        // icon stays in the cache.
        if(TextUtils.isEmpty(oldData.iconUrl) ||
                TextUtils.isEmpty(newIconUrl) ||
                TextUtils.equals(oldData.iconUrl,newIconUrl))
        {
            return;
        }

        pendingDeleteUrls.add(oldData.iconUrl);
    }

    public static void setMainFloatLastX(float xPos)
    {
        PrefStore.put(KEY_FLOAT_LAST_X,xPos,PREF_NAME);
    }

    public static void setMainFloatLastY(float yPos)
    {
        PrefStore.put(KEY_FLOAT_LAST_Y,yPos,PREF_NAME);
    }

    public static void setLastScreenLandscape(boolean isLandscape){
        PrefStore.put(KEY_LAST_SCREEN_LAND,isLandscape,PREF_NAME);
    }

    public static boolean isLastScreenLandscape()
    {
        return PrefStore.get(KEY_LAST_SCREEN_LAND,false,PREF_NAME);
    }

    /**
     * Writes into the same preferences file that loadItem reads, so storing an item's JSON under
     * its position key makes it the item loadItem returns.
     */
    public static void putCustomString(String key, String value) {
        PrefStore.put(key, value, PREF_NAME);
    }
}
