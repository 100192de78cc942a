/*
 * Lists the installed apps that accept an image send, orders them by a fixed preference table and
 * starts a share to the chosen app with a bundled picture and promotional text. The singleton
 * queries the package manager once at construction; getOrderedChannels merges that result with
 * buildDefaultChannels, and shareTo makes sure the picture file exists before launchShare fires
 * the intent. shouldPromptShare and ShareConfigModule read and write the AppConfig values that
 * decide when a share prompt is due.
 */
package com.weldevia.android.share;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.weldevia.android.WeldeViaApplication;
import com.weldevia.android.R;
import com.weldevia.android.autoupdate.AppConfig;
import com.weldevia.android.config.remote.ReportModule;
import com.weldevia.android.util.StoragePaths;
import com.weldevia.android.util.StorageUtils;
import com.weldevia.android.util.statistics.StatisticsSender;
import com.weldevia.framework.utils.FileReader;
import com.weldevia.framework.utils.MainHandler;
import com.weldevia.framework.utils.PackageChecker;
import com.weldevia.framework.utils.log.Logger2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class ShareManager {
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile ShareManager instance;
    private static final String LOG_TAG = "ShareManager";
    private static final String IMAGE_AUTHORITY = "com.weldevia.android.fileprovider.share.img";
    private static final String SHARE_IMAGE_NAME = "weldevia.jpg";
    private static final String SHARE_URL = "https://play.google.com/store/apps/details?id=com.weldevia.android&referrer=utm_source%3DSHARE";
    private List<ShareTarget> sortedChannels = new ArrayList();
    /**
     * Filled once by queryShareTargets and never refreshed, so apps installed later do not appear.
     */
    private List<ShareTarget> resolvedTargets = new ArrayList();

    /**
     * Sends no request data and, on a successful response with errno 0, copies the prompt
     * threshold and the day interval into AppConfig; it returns true whether or not the response
     * was usable.
     */
    public static class ShareConfigModule implements ReportModule {
        public static final String API_NAME = "getGuojiShareConfig";

        @Override
        public boolean onResult(boolean isSuccess, JSONObject response) {
            if (isSuccess && response != null && response.optInt("errno") == 0) {
                try {
                    JSONObject data = response.optJSONObject("data");
                    if (data != null) {
                        // A missing field reads as 0 through optInt, so a zero interval removes
                        // the waiting time in shouldPromptShare.
                        AppConfig.setShareOpenAppNum(data.optInt("pop_threshold"));
                        AppConfig.setShareOpenIntervalTime(data.optInt("open_interval_days"));
                    }
                } catch (Throwable tr) {
                    Logger2.error(ShareManager.LOG_TAG, tr);
                }
            }
            return true;
        }

        @Override
        public String getModuleName() {
            return API_NAME;
        }

        @Override
        public JSONObject getModuleData() {
            return new JSONObject();
        }
    }

    private ShareManager() {
        queryShareTargets();
    }

    private void queryShareTargets() {
        // Each activity that handles ACTION_SEND with an image type becomes one ShareTarget, so an
        // app with several such activities yields several targets, each at the default order of
        // 100 until ordering.
        PackageManager pm = WeldeViaApplication.getInstance().getPackageManager();
        Intent intent = new Intent("android.intent.action.SEND", null);
        intent.setType("image/*");
        List<ResolveInfo> ris = pm.queryIntentActivities(intent, 0);
        for (int i = 0; i < ris.size(); i++) {
            ShareTarget channel = new ShareTarget();
            ResolveInfo ri = ris.get(i);
            channel.label = ri.loadLabel(pm).toString();
            channel.icon = ri.loadIcon(pm);
            channel.packageName = ri.activityInfo.packageName;
            channel.activityName = ri.activityInfo.name;
            this.resolvedTargets.add(channel);
        }
    }

    /**
     * Uses the image folder under the app root while that volume reports free space, otherwise the
     * internal files directory; a plain file with the folder's name is deleted first so the folder
     * can be created.
     */
    private static String getShareImageDir() {
        String dir;
        if (StorageUtils.getAvailableSpace(StoragePaths.appRootDir) > 0) {
            dir = StoragePaths.appRootDir + "/image";
        } else {
            dir = new File(WeldeViaApplication.getInstance().getFilesDir(), "image").getAbsolutePath();
        }
        File f = new File(dir);
        if (f.isFile()) {
            FileReader.deleteFile(f);
        }
        FileReader.makeDirs(dir);
        return dir;
    }

    /**
     * A prompt is due only when no flag blocks it, the launch count has reached the threshold, and
     * the interval has passed since the last prompt.
     */
    public static boolean shouldPromptShare() {
        if (AppConfig.isOverrideFlag() || AppConfig.isShareDialogShow() || AppConfig.getEnterAppCountShare() < AppConfig.getShareOpenAppNum()) {
            return false;
        }
        long lastTime = AppConfig.getShareOpenLastTime();
        // For example, with an interval of 7 days (604800000 ms) and a last prompt 8 days ago the
        // result is true; at 6 days it is false.
        return System.currentTimeMillis() - lastTime >= TimeUnit.DAYS.toMillis(AppConfig.getShareOpenIntervalTime());
    }

    public static ShareManager getInstance() {
        if (instance == null) {
            synchronized (ShareManager.class) {
                if (instance == null) {
                    instance = new ShareManager();
                }
            }
        }
        return instance;
    }

    /**
     * Writes the picture on every call until the version flag is stored, which happens only after
     * a successful save; after that it rewrites the picture only if the file is gone.
     */
    private void ensureShareImage() {
        if (!AppConfig.isAppVersion232()) {
            if (saveDrawableAsImage(R.drawable.share_pic, SHARE_IMAGE_NAME, Bitmap.CompressFormat.JPEG)) {
                AppConfig.setAppVersion232();
            }
        } else if (!new File(getShareImageDir(), SHARE_IMAGE_NAME).exists()) {
            saveDrawableAsImage(R.drawable.share_pic, SHARE_IMAGE_NAME, Bitmap.CompressFormat.JPEG);
        }
    }

    /**
     * Returns preferred targets first in table order, then every other installed target at order
     * 100. For example, installed targets matching the order-1 entry, the order-2 entry and no
     * entry come out as 1, 2, 100. The returned list is this object's field, so the next call
     * rewrites it.
     */
    public List<ShareTarget> getOrderedChannels() {
        List<ShareTarget> channels = buildDefaultChannels();
        List<ShareTarget> buffer = new ArrayList(this.resolvedTargets);
        this.sortedChannels.clear();
        // Give installed targets that match a preferred channel that channel's order
        for (int i = 0; i < channels.size(); i++) {
            for (int j = 0; j < buffer.size(); j++) {
                if (channels.get(i).packageName.equals(buffer.get(j).packageName)) {
                    // An entry without an activity name claims only the first installed target of
                    // its package, and break ends the scan for that entry.
                    if (TextUtils.isEmpty(channels.get(i).activityName)) {
                        buffer.get(j).sortOrder = channels.get(i).sortOrder;
                        this.sortedChannels.add(buffer.get(j));
                        break;
                    } else if (channels.get(i).activityName.equals(buffer.get(j).activityName)) {
                        buffer.get(j).sortOrder = channels.get(i).sortOrder;
                        this.sortedChannels.add(buffer.get(j));
                    }
                }
            }
        }
        // removeAll compares with equals, which ShareTarget does not override, so exactly the
        // claimed objects are removed before the rest are appended.
        buffer.removeAll(this.sortedChannels);
        this.sortedChannels.addAll(buffer);
        // Collections.sort is stable, so targets with equal order, including all those at 100,
        // keep their query order.
        Collections.sort(this.sortedChannels, new Comparator<ShareTarget>() {
            @Override
            public int compare(ShareTarget shareChannel, ShareTarget t1) {
                return Integer.compare(shareChannel.sortOrder, t1.sortOrder);
            }
        });
        return this.sortedChannels;
    }

    /**
     * If the picture is still missing after ensureShareImage, it is written on a background thread
     * and the share starts on the main thread only when that write succeeds; a failed write ends
     * the share silently.
     */
    public void shareTo(final ShareTarget target) {
        ensureShareImage();
        final File img = new File(getShareImageDir(), SHARE_IMAGE_NAME);
        if (img.exists()) {
            launchShare(target, img);
        } else {
            MainHandler.runInBackground(new Runnable() {
                @Override
                public void run() {
                    if (!saveDrawableAsImage(R.drawable.share_pic, ShareManager.SHARE_IMAGE_NAME, Bitmap.CompressFormat.JPEG)) {
                        return;
                    }
                    MainHandler.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            launchShare(target, img);
                        }
                    });
                }
            });
        }
    }

    public void launchShare(ShareTarget target, File img) {
        // Nothing happens if the target package is not installed at the moment of sharing.
        if (PackageChecker.isInstalled(target.packageName)) {
            String shareText = WeldeViaApplication.getInstance().getResources().getString(R.string.share_text_content) + SHARE_URL;
            try {
                Intent shareIntent = new Intent("android.intent.action.SEND");
                // From API 24 the file goes out as a FileProvider content URI under the image
                // authority, since newer Android versions can reject file URIs passed to other
                // apps; older versions get a plain file URI.
                Uri imgUri = Build.VERSION.SDK_INT >= 24 ? FileProvider.getUriForFile(WeldeViaApplication.getAppContext(), "com.weldevia.android.fileprovider.share.img", img) : Uri.fromFile(img);
                shareIntent.setType("image/*");
                shareIntent.setComponent(new ComponentName(target.packageName, target.activityName));
                shareIntent.setClassName(target.packageName, target.activityName);
                shareIntent.putExtra("android.intent.extra.STREAM", imgUri);
                shareIntent.putExtra("android.intent.extra.TEXT", shareText);
                shareIntent.putExtra("Kdescription", shareText);
                shareIntent.putExtra("sms_body", shareText);
                // This is FLAG_ACTIVITY_NEW_TASK, needed because the activity is started from the
                // application context rather than from an activity.
                shareIntent.setFlags(268435456);
                String channel = target.packageName;
                StatisticsSender.getInstance().sendStatistics("SHARE", "share_channel_" + channel, false);
                WeldeViaApplication.getInstance().startActivity(shareIntent);
                // Once set, this flag makes shouldPromptShare return false.
                AppConfig.setShareDialogShow(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Lower sortOrder ranks higher; an entry with only a package matches the first resolved target
     * of that package, while one with an activity name matches that activity alone, so one package
     * can appear at several orders.
     */
    public List<ShareTarget> buildDefaultChannels() {
        List<ShareTarget> shareChannels = new ArrayList();
        shareChannels.add(new ShareTarget("com.whatsapp", 1));
        shareChannels.add(new ShareTarget("com.facebook.katana", 2, "com.facebook.composer.shareintent.ImplicitShareIntentHandlerDefaultAlias"));
        shareChannels.add(new ShareTarget("com.facebook.orca", 3));
        shareChannels.add(new ShareTarget("com.instagram.android", 4));
        shareChannels.add(new ShareTarget("com.facebook.lite", 5));
        shareChannels.add(new ShareTarget("com.twitter.android", 6));
        shareChannels.add(new ShareTarget("com.facebook.mlite", 7));
        shareChannels.add(new ShareTarget("jp.naver.line.android", 8, "jp.naver.line.android.activity.selectchat.SelectChatActivityLaunchActivity"));
        shareChannels.add(new ShareTarget("jp.naver.line.android", 8, "jp.naver.line.android.activity.selectchat.SelectChatActivity"));
        shareChannels.add(new ShareTarget("com.facebook.katana", 9, "com.facebook.inspiration.shortcut.InspirationCameraExternalShareActivity"));
        shareChannels.add(new ShareTarget("com.facebook.katana", 10, "com.facebook.timeline.stagingground.Fb4aProfilePictureShareActivityAlias"));
        shareChannels.add(new ShareTarget("jp.naver.line.android", 11, "com.linecorp.linekeep.ui.KeepSaveActivity"));
        shareChannels.add(new ShareTarget("com.snapchat.android", 12));
        shareChannels.add(new ShareTarget("com.kakao.talk", 13));
        shareChannels.add(new ShareTarget("com.imo.android.imoim", 14));
        return shareChannels;
    }

    public boolean saveDrawableAsImage(int drawable, String imageName, Bitmap.CompressFormat format) {
        Bitmap result = toBitmap(loadDrawable(drawable));
        if (result == null) {
            return false;
        }
        return saveBitmap(result, imageName, format);
    }

    public Drawable loadDrawable(int drawableId) {
        return WeldeViaApplication.getInstance().getResources().getDrawable(drawableId);
    }

    public Bitmap toBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        // The drawable must be a BitmapDrawable, otherwise the cast throws ClassCastException.
        return ((BitmapDrawable) drawable).getBitmap();
    }

    public boolean saveBitmap(Bitmap bm, String destFileName, Bitmap.CompressFormat format) {
        // Overwrites any file of that name in the share image folder at quality 100; an
        // IOException yields false.
        File f = new File(getShareImageDir(), destFileName);
        try {
            FileOutputStream out = new FileOutputStream(f);
            bm.compress(format, 100, out);
            out.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
