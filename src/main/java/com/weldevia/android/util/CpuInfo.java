package com.weldevia.android.util;

import android.text.TextUtils;

import com.weldevia.framework.utils.FileReader;

/**
 * CPU details of x86 devices, whose /proc/cpuinfo names the processor in "model name" rather
 * than in the ARM "Hardware" line that CPUHelper reads.
 */
public class CpuInfo {

    private static final String CPU_INFO_PATH = "/proc/cpuinfo";

    public static String getHardwareName() {
        String line = FileReader.readMatchingLine(CPU_INFO_PATH, "model name");
        if (TextUtils.isEmpty(line) || !line.contains(":")) {
            return "";
        }
        return line.substring(line.indexOf(':') + 1).trim();
    }
}
