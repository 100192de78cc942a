package com.weldevia.android.util;

import android.app.ActivityManager;
import android.content.Context;

import com.weldevia.framework.utils.AppContext;
import com.weldevia.framework.utils.SizeUtils;

/**
 * 内存信息
 */
public class MemoryUtils {

    /**
     * 设备总内存，格式化后的大小
     */
    public static String getRamSize() {
        ActivityManager am = (ActivityManager) AppContext.getContext().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        return SizeUtils.formatSize(info.totalMem);
    }
}
