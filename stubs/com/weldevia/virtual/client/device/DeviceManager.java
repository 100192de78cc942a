// Stand-in for the app-virtualisation engine, not a rebuild: the device each virtual user sees. It
// keeps the profile handed to it per user; a user without one sees the host's.
package com.weldevia.virtual.client.device;

import android.os.Build;

import com.weldevia.virtual.os.VUserInfo;
import com.weldevia.virtual.os.VUserManager;
import com.weldevia.virtual.remote.VDeviceConfig;

import java.util.HashMap;
import java.util.Map;

public class DeviceManager {
    private static final DeviceManager instance = new DeviceManager();

    private final Map<Integer, VDeviceConfig> configs = new HashMap<>();

    public static DeviceManager getInstance() {
        return instance;
    }

    /**
     * Null for a user the space does not have.
     */
    public VDeviceConfig getDeviceConfig(int userId) {
        for (VUserInfo user : VUserManager.get().getUsers()) {
            if (user.id == userId) {
                if (configs.containsKey(userId)) {
                    return configs.get(userId);
                }
                Map<String, String> props = new HashMap<>();
                props.put("DEVICE_NAME", Build.MODEL);
                return new VDeviceConfig(props);
            }
        }
        return null;
    }

    public void updateDeviceConfig(int userId, VDeviceConfig config) {
        configs.put(userId, config);
    }
}
