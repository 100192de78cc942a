/*
 * Downloads recommendation icons to ImageCache's hashed file path for each URL, and that path also
 * serves as the cache check. downloadingUrls holds the URLs with a download in flight. download
 * adds a URL under its lock before posting task creation to the main handler, and the error and
 * success callbacks remove it, which allows a later retry.
 */
package com.weldevia.android.recommend;

import android.text.TextUtils;

import com.weldevia.android.download.DownloadItem;
import com.weldevia.android.download.cache.DownloadManager;
import com.weldevia.android.download.cache.ImageCache;
import com.weldevia.framework.utils.log.Logger2;
import com.weldevia.framework.utils.MainHandler;

import java.io.File;
import java.util.HashSet;

public class IconDownloader
{
    private static final String TAG = "DownloadUnity";

    /**
     * Guarded by its own monitor wherever it is touched. A URL stays here from the moment download
     * claims it until the task reports an error or success.
     */
    public static final HashSet<String> downloadingUrls = new HashSet<>();

    public static boolean isCached(String iconUrl){
        if(TextUtils.isEmpty(iconUrl)) return false;
        String cacheFilePath = ImageCache.getHashedFilePath(iconUrl);
        File file = new File(cacheFilePath);
        return file.exists();
    }

    public static void download(String url){
        if(TextUtils.isEmpty(url)) return;

        // A file already at the hashed path counts as done, so a URL is not fetched again while
        // that file exists.
        if(isCached(url)) return;

        // The check and the insert happen under one lock, so two concurrent calls for the same URL
        // cannot both start a task.
        synchronized (downloadingUrls){
            if(downloadingUrls.contains(url)){
                Logger2.log(RecommendHelper.TAG,"downloading " + url);
                return;
            }
            else{
                downloadingUrls.add(url);
            }
        }

        MainHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                DownloadItem item =
                        DownloadManager.getInstance().createFileTaskWithSize(url, url, null,
                                ImageCache.getHashedFilePath(url), false, new DownloadManager.DownloadCallback()
                        {
                            @Override
                            public void onStart(String host)
                            {
                                Logger2.log(RecommendHelper.TAG ,"start down url:" + url);
                            }

                            // Nothing happens here; the in-flight entry is released only in
                            // onError and onSuccess.
                            @Override
                            public void onFinish(String host, String apkPath) {}

                            @Override
                            public void onError(String host)
                            {
                                synchronized (downloadingUrls){
                                    if(downloadingUrls.contains(url)){
                                        downloadingUrls.remove(url);
                                    }
                                }
                                // A partial file is deleted so that isCached does not later treat
                                // a failed download as cached.
                                String cacheFilePath = ImageCache.getHashedFilePath(url);
                                File file = new File(cacheFilePath);
                                if(file.exists())
                                {
                                    file.delete();
                                }
                            }

                            @Override
                            public void onSuccess(String host, String filePath, boolean isSizeMatched)
                            {
                                Logger2.log(RecommendHelper.TAG,"down finish url:" + url);
                                synchronized (downloadingUrls){
                                    if(downloadingUrls.contains(url)){
                                        downloadingUrls.remove(url);
                                    }
                                }
                            }
                        });
                DownloadManager.getInstance().prepareDownload(item);
            }
        });
    }
}
