package com.weldevia.android.util;

import android.os.Build;
import android.text.TextUtils;

import com.weldevia.framework.utils.SystemPropertyReader;

/**
 * 厂商ROM判断
 */
public class RomUtils {

    public static boolean isHuawei() {
        return !TextUtils.isEmpty(SystemPropertyReader.get("ro.build.version.emui"));
    }

    public static boolean isMiui() {
        return !TextUtils.isEmpty(SystemPropertyReader.get("ro.miui.ui.version.name"));
    }

    public static boolean isOppo() {
        return !TextUtils.isEmpty(SystemPropertyReader.get("ro.build.version.opporom"));
    }

    public static boolean isVivo() {
        return !TextUtils.isEmpty(SystemPropertyReader.get("ro.vivo.os.version"));
    }

    public static boolean isMeizu() {
        return Build.DISPLAY != null && Build.DISPLAY.toLowerCase().contains("flyme");
    }

    /**
     * ROM名称：EMUI、MIUI、ColorOS、Funtouch、Flyme，其他为空串
     */
    public static String getRomName() {
        if (isHuawei()) {
            return "EMUI";
        } else if (isMiui()) {
            return "MIUI";
        } else if (isOppo()) {
            return "ColorOS";
        } else if (isVivo()) {
            return "Funtouch";
        } else if (isMeizu()) {
            return "Flyme";
        }
        return "";
    }
}
