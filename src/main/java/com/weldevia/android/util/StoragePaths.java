/*
 * Picks the storage root once, when the class loads, creates the weldevia directory under it and
 * derives the APK download path from that directory.
 */
package com.weldevia.android.util;

import android.os.Environment;
import android.text.TextUtils;

import com.weldevia.framework.utils.FileReader;

import java.io.File;
import java.util.List;

public class StoragePaths {

    public static String storageRoot;
    public static String appRootDir;
    public static final String apkDownloadDir;
    private static final String SAVE_PIC_DIR_NAME = "SavePic";

    static {
        String path = "";
        // When external storage is not preferred, the first non-empty candidate with free space
        // wins; if none qualifies, the external storage directory is used instead.
        if (!StorageUtils.preferExternal()) {
            List<String> paths = StorageUtils.getStoragePaths();
            for (String p : paths) {
                if (!TextUtils.isEmpty(p) && StorageUtils.getAvailableSpace(p) > 0) {
                    path = p;
                    break;
                }
            }
        } else {
            path = Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        if (TextUtils.isEmpty(path)) {
            path = Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        storageRoot = path;
        appRootDir = storageRoot + File.separator + "weldevia" + "/";
        FileReader.makeDir(new File(appRootDir));

        // appRootDir already ends in a slash, giving for example
        // /storage/emulated/0/weldevia/apk_downloaded/; this subdirectory is not created here.
        apkDownloadDir = appRootDir + "apk_downloaded/";
    }
}
