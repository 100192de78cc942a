/*
 * Process-wide singleton that subscribes itself to DownloadManager on the first getInstance call
 * and passes each non-null task update on to its own listener list. It also forwards task creation
 * and enqueueing to DownloadManager, so callers can go through one object.
 */
package com.weldevia.android.download.cache;

import com.weldevia.android.download.DownloadItem;

import java.util.ArrayList;
import java.util.List;

public class DownloadListenerHub implements DownloadManager.DownloadListener
{
    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed hub to
     * other threads.
     */
    private static volatile DownloadListenerHub instance;
    private List<DownloadManager.DownloadListener> listeners = new ArrayList<>();

    DownloadListenerHub(){
        // Registration happens in the constructor, so only the single instance built by
        // getInstance receives manager updates.
        DownloadManager.getInstance().addListener(this);
    }

    public static DownloadListenerHub getInstance(){
        if(instance == null){
            synchronized (DownloadListenerHub.class){
                if(instance == null){
                    instance = new DownloadListenerHub();
                }
            }
        }
        return instance;
    }

    public DownloadItem createTask(String packageName, String downUrl, String filePath, int versionCode)
    {
       return DownloadManager.getInstance().createApkTaskWithMd5(packageName,downUrl,filePath,versionCode,false,null);
    }

    public void enqueueTask(DownloadItem item)
    {
        DownloadManager.getInstance().checkApkAndDownload(item);
    }

    public void addListener(DownloadManager.DownloadListener listener) {
        // Adding the same listener twice is ignored, so it is notified once per update.
        if(!listeners.contains(listener)){
            listeners.add(listener);
        }
    }

    public void removeListener(DownloadManager.DownloadListener listener) {
        listeners.remove(listener);
    }

    private void notifyListeners(DownloadItem item) {
        for(DownloadManager.DownloadListener listener : listeners){
            listener.onTaskUpdated(item);
        }
    }

    @Override
    public void onTaskUpdated(DownloadItem item)
    {
        if(item == null) return;

        notifyListeners(item);
    }
}
