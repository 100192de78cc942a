package com.weldevia.framework.utils;

import java.lang.reflect.Method;

/**
 * Reads Android system properties (android.os.SystemProperties, reached by reflection).
 */
public final class SystemPropertyReader {

    private SystemPropertyReader() {
    }

    /** The property's value, or "" when it is unset or cannot be read. */
    public static String get(String key) {
        return get(key, "");
    }

    public static String get(String key, String defaultValue) {
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method method = clazz.getMethod("get", String.class, String.class);
            String value = (String) method.invoke(null, key, defaultValue);
            return value == null ? defaultValue : value;
        } catch (Exception e) {
            e.printStackTrace();
            return defaultValue;
        }
    }

    /**
     * EMUI draws app icons edge to edge, unlike the rounded icons of other ROMs, so those icons
     * get padding in lists.
     */
    public static boolean isIconPaddingRequired() {
        return get("ro.build.version.emui").length() > 0;
    }
}
