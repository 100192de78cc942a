/*
 * Keeps one process-wide registry of download items and runs them on a fixed pool of three worker
 * threads. Callers first get an item from a create method, which reuses the stored item for a
 * known key and only swaps its callback. They then pass it to prepareDownload, checkApkAndDownload
 * or startDownload. The two check methods may answer from a file already on disk; otherwise
 * startDownload wraps the item in a DownloadTask, records it in runningTasks and queues it.
 * TaskCallback updates the item's status and progress on the worker thread, then posts listener
 * and callback notifications to the main thread.
 */
package com.weldevia.android.download.cache;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.weldevia.android.WeldeViaApplication;
import com.weldevia.android.R;
import com.weldevia.android.download.DownloadItem;
import com.weldevia.android.download.DownloadTask;
import com.weldevia.framework.utils.AppContext;
import com.weldevia.framework.utils.MainHandler;
import com.weldevia.framework.utils.NetworkUtils;
import com.weldevia.framework.utils.StringEncoder;
import com.weldevia.framework.utils.log.Logger2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 下载管理器-对DownloadTask的封装
 */
public class DownloadManager {
    public static final String TAG = "DownloadMgr";
    private static final int POOL_SIZE = 3;
    public static final String CODE_DOWNLOADING = "10001";
    public static final String CODE_VERSION_CHECK = "10002";
    public static final String CODE_FAILED = "10003";
    public static final String CODE_PAUSED = "10004";
    public static final String CODE_CANCELLED = "10099";
    public static final String CODE_NETWORK_ERROR = "20001";
    /**
     * Volatile is needed for the double-checked locking in getInstance, so another thread never
     * sees a half-built instance.
     */
    private static volatile DownloadManager instance;

    /**
     * createApkTask keys this map by url and createApkTaskWithMd5 keys it by id, so both kinds of
     * key share one map.
     */
    private final Map<String, DownloadItem.DownloadItemWithLength> fileTasks;
    private final Map<String, DownloadItem.DownloadItemWithTag> simpleTasks;
    /**
     * Holds tasks that are queued or running, keyed by item id, so cancelTask can abort them.
     * Entries leave through cancelTask, onDone and the generic branch of onError.
     */
    private final Map<String, DownloadTask> runningTasks;
    /**
     * Every status change reaches these observers through notifyListeners, always on the main
     * thread.
     */
    private List<DownloadListener> listeners = new ArrayList<>();
    private ExecutorService executor;
    private Handler mainHandler;


    private DownloadManager() {
        fileTasks = new ConcurrentHashMap<>();
        simpleTasks = new ConcurrentHashMap<>();
        runningTasks = new ConcurrentHashMap<>(POOL_SIZE);
        executor = Executors.newFixedThreadPool(POOL_SIZE);
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public static DownloadManager getInstance() {
        if (instance == null) {
            synchronized (DownloadManager.class) {
                if (instance == null) {
                    instance = new DownloadManager();
                }
            }
        }
        return instance;
    }

    public void addListener(DownloadListener listener) {
        listeners.add(listener);
    }

    public void removeListener(DownloadListener listener) {
        listeners.remove(listener);
    }

    /**
     * 创建APK任务
     *
     * @param id id
     */
    public DownloadItem createApkTask(String id, String url, long length, boolean resumable, DownloadCallback callback) {
        // Repeated urls reuse the stored item, so the file path is fixed by the first request.
        DownloadItem.DownloadItemWithLength existing = fileTasks.get(url);
        // The first request for a url stores a new item whose file path is derived from that url.
        if (existing == null) {
            String filePath = DownloadPaths.getDownloadFilePath(url);
            existing = new DownloadItem.DownloadItemWithLength(id, url, filePath, resumable, length, callback);
            fileTasks.put(url, existing);
        } else {
            // Only the callback is replaced; the stored id, length and resumable flag stay as
            // first given.
            existing.listener = callback;
        }
        return existing;
    }

    /**
     * 创建APK任务
     *
     * @param filePath 保存路径
     */
    public DownloadItem createApkTaskWithMd5(String url, String id, String filePath, long length, boolean resumable, DownloadCallback callback) {
        // Keyed by id, with the save path supplied by the caller instead of derived.
        DownloadItem.DownloadItemWithLength existing = fileTasks.get(id);
        if (existing == null) {
            existing = new DownloadItem.DownloadItemWithLength(url, id, filePath, resumable, length, callback);
            fileTasks.put(id, existing);
        } else {
            existing.listener = callback;
        }
        return existing;
    }

    /**
     * 创建一般文件下载任务，如图片
     *
     * @param resumable 断点续传
     * @param tag       MD5，可能为空
     */
    public DownloadItem createFileTask(String url, String id, String tag, boolean resumable, DownloadCallback callback) {
        DownloadItem.DownloadItemWithTag existing = simpleTasks.get(id);
        if (existing == null) {
            // The path is hashed from the id, not the url. An empty id yields an empty path, which
            // prepareDownload later rejects with onError.
            String downloadPath = ImageCache.getHashedFilePath(id);
            existing = new DownloadItem.DownloadItemWithTag(url, id, downloadPath, resumable, tag, callback);
            simpleTasks.put(id, existing);
        } else {
            // 更新回调
            existing.listener = callback;
        }
        return existing;
    }

    public DownloadItem createFileTaskWithSize(String url, String id, String tag, String downloadPath, boolean resumable, DownloadCallback callback) {
        DownloadItem.DownloadItemWithTag existing = simpleTasks.get(id);
        if (existing == null) {
            existing = new DownloadItem.DownloadItemWithTag(url, id, downloadPath, resumable, tag, callback);
            simpleTasks.put(id, existing);
        } else {
            // 更新回调
            existing.listener = callback;
        }
        return existing;
    }

    /**
     * Returns false for a null item or one with no entry in runningTasks. The finished flag is not
     * cleared here; only TaskCallback's onError or onDone resets it.
     */
    public synchronized boolean cancelTask(DownloadItem task) {
        if (task != null && runningTasks.containsKey(task.id)) {
            DownloadTask downloadTask = runningTasks.remove(task.id);
            downloadTask.abort();
            task.setStatus(2);
            return true;
        }
        return false;
    }

    protected void notifyListeners(DownloadItem task) {
        for (DownloadListener listener : listeners) {
            listener.onTaskUpdated(task);
        }
    }

    /**
     * 准备下载，如果已有文件则直接回调，如果需要下载则进入下载流程
     */
    public synchronized void prepareDownload(final DownloadItem task) {
        // The cast requires an item from createFileTask or createFileTaskWithSize; any other
        // DownloadItem type throws ClassCastException.
        DownloadItem.DownloadItemWithTag taggedItem = (DownloadItem.DownloadItemWithTag) task;
        if (TextUtils.isEmpty(task.url) || TextUtils.isEmpty(task.filePath)) {
            if (task.listener != null) {
                task.listener.onError(task.id);
            }
            return;
        }
        final File localFile = new File(task.filePath);
        // Resumable items always discard the old local file and download again.
        if (taggedItem.resumable) {
            if (localFile.exists()) {
                // 首先删除旧文件
                localFile.delete();
            }
        } else {
            // 非断点续传，判断文件是否存在且被缓存
            if (localFile.exists()) {
                // 验证MD5
                if (TextUtils.isEmpty(taggedItem.tag) ||
                        StringEncoder.md5(localFile).equals(taggedItem.tag)) {
                    // An empty tag accepts any existing file; otherwise the file's MD5 must equal
                    // the tag. isLocal true tells the callback that nothing was downloaded.
                    if (task.listener != null) {
                        task.listener.onSuccess(task.id, task.filePath, true);
                    }
                    return;
                } else {
                    // MD5不一致，需强制完全下载
                    localFile.delete();
                }
            }
        }
        startDownload(task);
    }

    public void checkApkAndDownload(final DownloadItem task) {
        synchronized (this) {
            // The cast requires an item created by createApkTask or createApkTaskWithMd5.
            DownloadItem.DownloadItemWithLength withLength = (DownloadItem.DownloadItemWithLength) task;
            if (TextUtils.isEmpty(task.url) || TextUtils.isEmpty(task.filePath)) {
                if (task.listener != null) {
                    task.listener.onError(task.id);
                }
                return;
            }
            // 通过本地APK的versionCode判断直接回调，还是重新下载
            final File localFile = new File(task.filePath);
            if (withLength.resumable) {
                if (localFile.exists()) {
                    // 首先删除旧文件
                    localFile.delete();
                }
            } else {
                if (localFile.exists()) {
                    PackageManager pm = AppContext.getContext().getPackageManager();
                    PackageInfo info = pm.getPackageArchiveInfo(task.filePath,
                            PackageManager.GET_ACTIVITIES);
                    // The local archive is kept when it parses as a package and its versionCode is
                    // at least totalLength. For example, 120 against 118 answers onSuccess with
                    // isLocal true, while 110 is deleted and downloaded again. An unparsable
                    // archive (null info) is deleted too.
                    if (info != null && info.versionCode >= withLength.totalLength) {
                        if (task.listener != null) {
                            task.listener.onSuccess(task.id, task.filePath, true);
                        }
                        return;
                    }
                    localFile.delete();
                }
            }
            startDownload(task);
        }
    }

    public void startDownload(DownloadItem task) {
        // finished blocks a second start while the item is queued or running; onError and onDone
        // reset it so the item can be started again.
        if (task.finished) {
            return;
        }
        // With no network, a toast is posted to the main thread but onError is called directly on
        // the calling thread, and finished stays false.
        if (!NetworkUtils.isNetworkAvailable()) {
            MainHandler.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(WeldeViaApplication.getInstance(), WeldeViaApplication.getInstance().getString(R.string.network_send_error), Toast.LENGTH_SHORT).show();

                }
            });
            if (task.listener != null) {
                task.listener.onError(task.id);
            }
            return;
        }
        // The task is registered before it is queued, so cancelTask can find it at once. finished
        // is set only after execute.
        final DownloadTask downloadTask = new DownloadTask(task);
        downloadTask.addListener(new TaskCallback(task));
        runningTasks.put(task.id, downloadTask);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                downloadTask.download();
            }
        });
        task.finished = true;
    }

    /**
     * Runs on a worker thread and changes the item's fields there, then posts notifications so
     * listeners and callbacks run on the main looper.
     */
    private class TaskCallback implements DownloadTask.DownloadListener {
        private final DownloadItem item;

        TaskCallback(DownloadItem item) {
            this.item = item;
        }

        @Override
        public void onStart() {
            this.item.setStatus(1);
            this.item.progress = 0.0f;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    notifyListeners(item);
                    if (item.listener != null) {
                        item.listener.onStart(item.id);
                    }
                }
            });
        }

        @Override
        public void onProgress(float progress) {
            this.item.setStatus(1);
            // oldProgress is taken before the update, but the posted runnable reads item.progress
            // when it runs. onFinish fires only when the integer part changes: 41.7 then 42.3
            // reports "42", while 42.3 then 42.9 reports nothing. notifyListeners fires on every
            // update.
            final int oldProgress = (int) this.item.progress;
            this.item.progress = progress;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    notifyListeners(item);
                    if (item.listener != null) {
                        int newProgress = (int) item.progress;
                        if (newProgress != oldProgress) {
                            item.listener.onFinish(item.id, String.valueOf(newProgress));
                        }
                    }
                }
            });
        }

        @Override
        public void onError(Throwable e) {
            Logger2.logError(TAG, e);
            // Only the last branch removes the entry from runningTasks; the abort, file-removed
            // and cellular-warning cases leave it in place. Every branch resets finished so the
            // item can be started again.
            if (e instanceof DownloadTask.AbortedException) {
                this.item.setStatus(2);
            } else if (e instanceof DownloadTask.FileRemovedException) {
                this.item.setStatus(0);
            } else if (e instanceof DownloadTask.CellularWarningException) {
                this.item.setStatus(2);
            } else {
                this.item.setStatus(-1);
                runningTasks.remove(item.id);
            }
            this.item.finished = false;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    notifyListeners(item);
                    if (item.listener != null) {
                        item.listener.onError(item.id);
                    }
                }
            });
        }

        @Override
        public void onDone() {
            // runningTasks is cleared after the post, so the main-thread notification may run
            // before or after the removal.
            this.item.setStatus(3);
            this.item.progress = 100;
            this.item.finished = false;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    notifyListeners(item);
                    if (item.listener != null) {
                        item.listener.onSuccess(item.id, item.filePath, false);
                    }
                }
            });
            runningTasks.remove(item.id);
        }
    }


    public interface DownloadListener {
        void onTaskUpdated(DownloadItem item);
    }

    /**
     * Every call in this class passes the item id as the first argument, whatever the parameter
     * names say.
     */
    public interface DownloadCallback {
        void onStart(String url);

        void onFinish(String url, String progress);

        void onSuccess(String url, String filepath, boolean isLocal);

        void onError(String url);
    }
}
