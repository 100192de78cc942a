/*
 * Resolves file paths inside a single image cache directory, which is chosen and created on first
 * use and then reused for the process. It also deletes cache files that are not in a keep set.
 */
package com.weldevia.android.download.cache;

import android.text.TextUtils;

import com.weldevia.android.WeldeViaApplication;
import com.weldevia.android.util.StorageUtils;
import com.weldevia.android.util.StoragePaths;
import com.weldevia.framework.utils.FileReader;
import com.weldevia.framework.utils.StringEncoder;
import com.weldevia.framework.utils.permission.PermissionChecker;

import java.io.File;
import java.util.HashSet;

public class ImageCache {
    /**
     * Set by the first call that needs it and never recomputed, even if the storage permission or
     * free space later changes.
     */
    private static String cacheDir;

    /**
     * @param url url
     * @return .../image/encode(url)
     */
    public static String getHashedFilePath(String url) {
        // An empty url returns an empty string without creating the directory.
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        String fileName = StringEncoder.encode(url);
        if (cacheDir == null)
            cacheDir = getOrCreateCacheDir();
        File file = new File(cacheDir, fileName);
        return file.getAbsolutePath();
    }

    /**
     * @param fileName 文件名
     * @return .../image/fileName
     */
    public static String getFilePath(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return "";
        }
        if (cacheDir == null)
            cacheDir = getOrCreateCacheDir();
        File file = new File(cacheDir, fileName);
        return file.getAbsolutePath();
    }

    private static String getOrCreateCacheDir() {
        String sdcardDir;
        // External storage is used only with permission and positive free space; otherwise the
        // app's internal files directory is used.
        if (PermissionChecker.hasStoragePermission()
                && StorageUtils.getAvailableSpace(StoragePaths.appRootDir) > 0) {
            sdcardDir = StoragePaths.appRootDir + "/image";
        } else {
            File file = new File(WeldeViaApplication.getInstance().getFilesDir(), "image");
            sdcardDir = file.getAbsolutePath();
        }
        File file = new File(sdcardDir);
        // A plain file sitting at the directory path is deleted so makeDirs can create the
        // directory.
        if (file.isFile()) {
            FileReader.deleteFile(file);
        }
        FileReader.makeDirs(sdcardDir);
        return sdcardDir;
    }

    /**
     * avoidFiles is matched against each entry's getPath, meaning cacheDir joined with the file
     * name. It must therefore hold paths in the same form the path getters return. Names ending in
     * .tmp are always kept, and an unreadable directory returns with nothing deleted.
     */
    public static void cleanup(HashSet avoidFiles) {
        if (cacheDir == null)
            cacheDir = getOrCreateCacheDir();

        File cache = new File(cacheDir);
        File[] images = cache.listFiles();
        if (images == null) {
            return;
        }
        for (File file : images) {
            String name = file.getPath();
            if (name.endsWith(".tmp")) {
                continue;
            }
            if (!avoidFiles.contains(name)) {
                file.delete();
            }
        }
    }

    public static String getJpgPath(String id) {
        if (TextUtils.isEmpty(id)) {
            return "";
        }
        if (cacheDir == null)
            cacheDir = getOrCreateCacheDir();
        // The id is used as given, not hashed, with .jpg appended.
        File file = new File(cacheDir, id + ".jpg");
        return file.getAbsolutePath();
    }
}
