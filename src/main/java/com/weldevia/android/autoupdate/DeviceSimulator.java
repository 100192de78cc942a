package com.weldevia.android.autoupdate;

import android.text.TextUtils;

import com.weldevia.android.util.pref.PrefStore;
import com.weldevia.framework.utils.log.Logger2;
import com.weldevia.virtual.client.device.DeviceManager;
import com.weldevia.virtual.remote.VDeviceConfig;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 华为设备上的机型模拟：保存服务端下发的设备配置，并交给分身引擎的设备伪装
 */
public class DeviceSimulator {

    private static final String TAG = "SimulateHuaWei";

    private static final String simulatorConfigKey = "key_simulator_config";

    /**
     * 只在华为设备上模拟（华为设备缺少谷歌服务认证）
     */
    public static boolean isSimulationEnabled() {
        return com.weldevia.android.base.AppConfig.isHuaweiDevice();
    }

    public static void saveConfig(String json) {
        PrefStore.putString(simulatorConfigKey, json);
    }

    private static JSONObject loadConfig() {
        String json = PrefStore.getString(simulatorConfigKey, "");
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            Logger2.error(TAG, e);
            return null;
        }
    }

    /**
     * 已保存配置的ID，没有配置时为0
     */
    public static int getSavedConfigId() {
        JSONObject config = loadConfig();
        return config == null ? 0 : config.optInt("int_id");
    }

    /**
     * 把保存的设备配置的各项属性应用到分身空间（用户0）
     */
    public static void applySimulation() {
        if (!isSimulationEnabled()) {
            return;
        }
        JSONObject config = loadConfig();
        if (config == null) {
            Logger2.debug(TAG, "no simulator config");
            return;
        }
        Map<String, String> props = new HashMap<>();
        Iterator<String> keys = config.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            props.put(key, config.optString(key));
        }
        DeviceManager.getInstance().updateDeviceConfig(0, new VDeviceConfig(props));
        Logger2.debug(TAG, "apply simulator config id=" + config.optInt("int_id"));
    }
}
