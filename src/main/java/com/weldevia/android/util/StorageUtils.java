package com.weldevia.android.util;

import android.os.Environment;
import android.os.StatFs;

import com.weldevia.framework.utils.AppContext;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 存储空间相关
 */
public class StorageUtils {

    /**
     * 主外部存储已挂载时优先使用它
     */
    public static boolean preferExternal() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * 各存储卷的根目录（取自应用在每个卷上的外部文件目录）
     */
    public static List<String> getStoragePaths() {
        List<String> paths = new ArrayList<>();
        File[] dirs = AppContext.getContext().getExternalFilesDirs(null);
        for (File dir : dirs) {
            if (dir == null) {
                continue;
            }
            String path = dir.getAbsolutePath();
            int index = path.indexOf("/Android/data/");
            paths.add(index > 0 ? path.substring(0, index) : path);
        }
        return paths;
    }

    /**
     * 路径所在分区的可用字节数，路径不可用时为0
     */
    public static long getAvailableSpace(String path) {
        try {
            return new StatFs(path).getAvailableBytes();
        } catch (IllegalArgumentException e) {
            return 0;
        }
    }

    /**
     * 数据分区剩余空间是否不少于mb兆
     */
    public static boolean hasEnoughSpace(long mb) {
        return getAvailableSpace(Environment.getDataDirectory().getPath()) >= mb * 1024 * 1024;
    }

    /**
     * 数据分区总字节数
     */
    public static long getRomSize() {
        return new StatFs(Environment.getDataDirectory().getPath()).getTotalBytes();
    }
}
