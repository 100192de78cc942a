// Stand-in for the app-virtualisation engine, not a rebuild: the device properties a virtual user sees.
package com.weldevia.virtual.remote;

import java.util.HashMap;
import java.util.Map;

public class VDeviceConfig {
    private final Map<String, String> props = new HashMap<>();

    public VDeviceConfig(Map<String, String> props) {
        this.props.putAll(props);
    }

    public String getProp(String key) {
        return props.get(key);
    }
}
