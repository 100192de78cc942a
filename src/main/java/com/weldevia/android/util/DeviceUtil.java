package com.weldevia.android.util;

import android.os.Build;
import android.text.TextUtils;

import com.weldevia.android.WeldeViaConfig;
import com.weldevia.android.autoupdate.AppConfig;
import com.weldevia.android.autoupdate.DeviceSimulator;
import com.weldevia.android.util.statistics.StatisticsSender;
import com.weldevia.framework.utils.AppContext;

import java.util.Map;

/**
 * 设备与应用状态判断
 */
public class DeviceUtil {

    /**
     * 记录一次真实机型与当前模拟设备配置（安装或升级后各一次）
     */
    public static void reportDeviceInfo() {
        if (!DeviceSimulator.isSimulationEnabled() || !AppConfig.isRecordSimulateDevInfo()) {
            return;
        }
        int configId = DeviceSimulator.getSavedConfigId();
        // 还没有下发模拟配置时不记录，等下次启动
        if (configId == 0) {
            return;
        }
        StatisticsSender.getInstance().sendStatisticsWithEx1("model_sim", DeviceInfo.getDeviceModelName(),
                String.valueOf(configId), false);
        AppConfig.setRecordSimulateDevInfo(false);
    }

    /**
     * 被改包名重新打包的应用视为无效
     */
    public static boolean isAppInvalid() {
        return !TextUtils.equals(AppContext.getContext().getPackageName(), WeldeViaConfig.packageName);
    }

    /**
     * 无效的应用不允许启动分身
     */
    public static boolean isLaunchBlocked() {
        return isAppInvalid();
    }

    public static boolean isEmulator() {
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.startsWith("unknown")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for")
                || Build.MANUFACTURER.contains("Genymotion")
                || Build.HARDWARE.contains("goldfish")
                || Build.HARDWARE.contains("ranchu")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"));
    }

    /**
     * 按值反查第一个对应的key，没有时返回null
     */
    public static <K, V> K getKeyByValue(Map<K, V> map, V value) {
        for (Map.Entry<K, V> entry : map.entrySet()) {
            if (entry.getValue() == value || (value != null && value.equals(entry.getValue()))) {
                return entry.getKey();
            }
        }
        return null;
    }
}
