/*
 * Keeps the upgrade chain as a list in memory, backed by the JSON file "app_version_link_file" in
 * the app files directory. The list starts empty; loadLinks (on a background task) and
 * getLinkString (on the caller's thread) fill it from the file, and later calls reuse it while it
 * is non-empty. addLink loads first, then appends and rewrites the whole file, while fetchLinkJson
 * loads and turns the list into newline-joined text. When the file content is empty, unparsable or
 * an empty list, the chain becomes a single "install" entry for the current version.
 */
package com.weldevia.android.versionlink;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.weldevia.android.WeldeViaApplication;
import com.weldevia.android.versionlink.VersionLinkStore.ListCallback;
import com.weldevia.android.versionlink.VersionLinkStore.StringCallback;
import com.weldevia.framework.function.CollectionUtils;
import com.weldevia.framework.utils.FileReader;
import com.weldevia.framework.utils.MainHandler;
import com.weldevia.framework.utils.log.Logger2;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * 升级链信息本地化存储的具体实现。
 */
public class VersionLinkManager {
    private static final Gson jsonHelper = new Gson();
    @NonNull
    private List<VersionLink> links = new CopyOnWriteArrayList<>();
    @NonNull
    private final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
    @NonNull
    private final UploadResultReporter reporter = new UploadResultReporter();

    /**
     * Replaces the list with a new one holding one "install" entry stamped with the current time
     * and version; this runs whenever the stored data cannot be used.
     */
    private void resetToDefault() {
        VersionLink firstItem = createLink(VersionLinkStore.INSTALL);
        links = new ArrayList<>();
        links.add(firstItem);
    }

    /**
     * Always yields "2.3.2_51" from fixed values.
     */
    private String getAppVersion() {
        return String.format("%s_%s", "2.3.2", 51);
    }

    @WorkerThread
    private void loadFromFile() {
        try {
            lock.readLock().lock();
            File file = new File(WeldeViaApplication.getInstance().getFilesDir(), "app_version_link_file");
            // ensureFileExists returns false when it had to create the file, so a new file is
            // never read and links is left as it was instead of being reset.
            if (ensureFileExists(file)) {
                String json = FileReader.readString(file);
                if (!TextUtils.isEmpty(json)) {
                    try {
                        // On success Gson returns a new list, which replaces the previous list
                        // object.
                        links = jsonHelper.fromJson(json,
                                new TypeToken<List<VersionLink>>() {
                                }.getType());
                    } catch (JsonParseException e) {
                        e.printStackTrace();
                        resetToDefault();
                    }
                }
                // Runs even after a successful parse, so file content of "[]" or "null", which
                // parses to an empty or null list, also falls back to the default entry.
                validateLinks(json, links);
            }
        } finally {
            lock.readLock().unlock();
        }
    }

    /**
     * Local timestamp with second precision in the pattern yyyy-MM-dd HH:mm:ss, built with a new
     * formatter on each call.
     */
    private String getCurrentTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)
                .format(System.currentTimeMillis());
    }

    /**
     * Serializes the whole in-memory list and overwrites the file with it; nothing is merged with
     * what is already on disk.
     */
    public void saveToFile() {
        try {
            lock.writeLock().lock();
            String json = jsonHelper.toJson(links);
            Logger2.log("version_link", "写入升级链到本地文件存储, json串 : " + json);

            File filePath = new File(WeldeViaApplication.getInstance().getFilesDir(), "app_version_link_file");
            // Creates the file and its parent directories if they are missing; the return value is
            // ignored because the write follows either way.
            ensureFileExists(filePath);

            Logger2.log("version_link", "开始写app_version_link_file文件，json : " + json);
            FileReader.writeString(json, filePath);
        } finally {
            lock.writeLock().unlock();
        }
    }

    /**
     * Loads the stored chain before appending, so the new entry joins the existing entries before
     * the whole list is written back. When the list is already non-empty, the append and the file
     * write run synchronously on the caller's thread.
     */
    public void addLink(@NonNull final VersionLink link) {
        loadLinks(new ListCallback() {
            @Override
            public void onSuccess(@NonNull List<VersionLink> list) {
                appendLink(link);
                saveToFile();
            }

            @Override
            public void onError(@UploadResultReporter.ResultCode int code) {
                // do nothing
            }
        });
    }

    /**
     * Builds an entry for the given type with the current time and version; it is not stored until
     * it is passed to addLink.
     */
    public VersionLink createLink(@NonNull @VersionLinkStore.UpgradeType String upgradeType) {
        return new VersionLink(getCurrentTime(), upgradeType, getAppVersion());
    }

    @WorkerThread
    public String getLinkString() {
        // A non-empty list means the chain is already in memory, so the file is read only while
        // the list is empty.
        if (!CollectionUtils.isNullOrEmpty(links)) {
            Logger2.log("version_link", "同步方法获取文件中的升级链数据，已加载到内存中， 不需要再进行io读文件，直接返回");
            return buildPayload(links);
        }

        Logger2.log("version_link", "同步方法获取文件中的升级链数据，未加载到内存中， 开始进行io读文件");
        // Reads synchronously on the calling thread, hence the worker-thread annotation. If the
        // file had to be created just now, the list stays empty and the result is an empty string.
        loadFromFile();
        return buildPayload(links);
    }

    private void appendLink(@NonNull VersionLink link) {
        links.add(link);
    }

    public void fetchLinkJson(@NonNull final StringCallback callback) {
        loadLinks(new ListCallback() {
            @Override
            public void onSuccess(@NonNull List<VersionLink> list) {
                callback.onSuccess(buildPayload(list));
            }

            @Override
            public void onError(@UploadResultReporter.ResultCode int code) {
                callback.onError(code);
                reporter.report(-2);
            }
        });
    }

    /**
     * Joins the toString of each non-null entry with "\n", skipping null entries; for example,
     * entries a and b give "a\nb" with no trailing newline.
     */
    private String buildPayload(@NonNull List<VersionLink> list) {
        StringBuilder builder = new StringBuilder();
        int size = list.size();
        for (int i = 0; i < size; i++) {
            VersionLink link = list.get(i);
            if (link == null) {
                continue;
            }
            builder.append(link.toString());
            if (size > 1 && i != size - 1) {
                builder.append("\n");
            }
        }
        Logger2.log("version_link", "构建升级链上报参数， 应用链的字符串为 : " + builder.toString());
        return builder.toString();
    }

    /**
     * When links is non-empty, answers at once on the caller's thread. Otherwise it loads inside a
     * MainHandler.runInBackground task and answers from there. onError is never called from here.
     */
    public void loadLinks(@NonNull final ListCallback callback) {
        // An empty list counts as not loaded, so a chain that stays empty starts a new background
        // read on every call.
        if (!CollectionUtils.isNullOrEmpty(links)) {
            Logger2.log("version_link", "升级链已预加载到内存中， 不需要再进行io读文件");
            callback.onSuccess(links);
            return;
        }

        MainHandler.runInBackground(new Runnable() {
            @Override
            public void run() {
                loadFromFile();
                Logger2.log("version_link", "预加载app_version_link_file文件到内存成功，升级链数量为 : " + links.size());
                if (callback != null) {
                    callback.onSuccess(links);
                }
            }
        });
    }

    /**
     * Treats empty JSON text or a null or empty parsed list as corrupt and resets the chain to the
     * single default entry.
     */
    private void validateLinks(String json, List<VersionLink> links) {
        if (TextUtils.isEmpty(json) || CollectionUtils.isNullOrEmpty(links)) {
            Logger2.log("version_link", "读取到升级链本地文件已损坏，app_version_link_file文件，写入当前版本默认数据");
            resetToDefault();
        }
    }

    /**
     * Returns true only if the file already existed. Otherwise it creates the parent directories
     * and an empty file, logs whether creation succeeded, and returns false even when it did; an
     * IOException is printed and not rethrown.
     */
    private boolean ensureFileExists(File file) {
        if (!file.exists()) {
            new File(file.getParent()).mkdirs();
            try {
                Logger2.log("version_link", "创建app_version_link_file文件，是否成功 : " + file.createNewFile());
            } catch (IOException e) {
                e.printStackTrace();
            }
            return false;
        }
        return true;
    }
}
