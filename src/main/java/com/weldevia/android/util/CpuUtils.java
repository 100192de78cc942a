package com.weldevia.android.util;

import android.text.TextUtils;

import com.weldevia.framework.utils.FileReader;

/**
 * CPU信息
 */
public class CpuUtils {

    /**
     * /proc/cpuinfo 中的 Serial 字段，没有时为空串
     */
    public static String getCpuId() {
        String line = FileReader.readMatchingLine("/proc/cpuinfo", "Serial");
        if (TextUtils.isEmpty(line) || line.indexOf(':') < 0) {
            return "";
        }
        return line.substring(line.indexOf(':') + 1).trim();
    }
}
