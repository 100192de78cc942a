package com.weldevia.android.util.pref;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.weldevia.framework.utils.AppContext;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * SharedPreferences 封装，参数顺序为 (key, value, file)；不带文件名的方法读写默认文件
 */
public class PrefStore {

    /**
     * 默认配置文件
     */
    public static final String DEFAULT_FILE = "app_config.cfg";

    private static SharedPreferences prefs(String file) {
        return AppContext.getContext().getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    /**
     * 按默认值的类型读取，支持 Boolean/Integer/Long/Float/String
     */
    @SuppressWarnings("unchecked")
    public static <T> T get(String key, T defValue, String file) {
        SharedPreferences sp = prefs(file);
        Object value;
        if (defValue instanceof Boolean) {
            value = sp.getBoolean(key, (Boolean) defValue);
        } else if (defValue instanceof Integer) {
            value = sp.getInt(key, (Integer) defValue);
        } else if (defValue instanceof Long) {
            value = sp.getLong(key, (Long) defValue);
        } else if (defValue instanceof Float) {
            value = sp.getFloat(key, (Float) defValue);
        } else {
            value = sp.getString(key, (String) defValue);
        }
        return (T) value;
    }

    /**
     * 按值的类型写入，支持 Boolean/Integer/Long/Float/String
     */
    public static void put(String key, Object value, String file) {
        SharedPreferences.Editor editor = prefs(file).edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            editor.putString(key, (String) value);
        }
        editor.apply();
    }

    public static String getString(String key, String defValue) {
        return getString(key, defValue, DEFAULT_FILE);
    }

    public static String getString(String key, String defValue, String file) {
        return prefs(file).getString(key, defValue);
    }

    public static void putString(String key, String value) {
        putString(key, value, DEFAULT_FILE);
    }

    public static void putString(String key, String value, String file) {
        prefs(file).edit().putString(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return getBoolean(key, defValue, DEFAULT_FILE);
    }

    public static boolean getBoolean(String key, boolean defValue, String file) {
        return prefs(file).getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        putBoolean(key, value, DEFAULT_FILE);
    }

    public static void putBoolean(String key, boolean value, String file) {
        prefs(file).edit().putBoolean(key, value).apply();
    }

    public static int getInt(String key, int defValue) {
        return getInt(key, defValue, DEFAULT_FILE);
    }

    public static int getInt(String key, int defValue, String file) {
        return prefs(file).getInt(key, defValue);
    }

    public static void putInt(String key, int value) {
        putInt(key, value, DEFAULT_FILE);
    }

    public static void putInt(String key, int value, String file) {
        prefs(file).edit().putInt(key, value).apply();
    }

    public static long getLong(String key, long defValue) {
        return getLong(key, defValue, DEFAULT_FILE);
    }

    public static long getLong(String key, long defValue, String file) {
        return prefs(file).getLong(key, defValue);
    }

    public static void putLong(String key, long value) {
        putLong(key, value, DEFAULT_FILE);
    }

    public static void putLong(String key, long value, String file) {
        prefs(file).edit().putLong(key, value).apply();
    }

    /**
     * 返回可修改的副本，没有记录时为空集合
     */
    public static Set<String> getStringSet(String file, String key) {
        Set<String> set = prefs(file).getStringSet(key, null);
        return set == null ? new HashSet<String>() : new HashSet<>(set);
    }

    public static void putStringSet(String file, String key, HashSet<String> value) {
        prefs(file).edit().putStringSet(key, value).apply();
    }

    /**
     * Map以JSON文本存储在默认文件，没有记录或解析失败时返回null
     */
    public static HashMap<String, String> getMap(String key) {
        String json = getString(key, "");
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(json);
            HashMap<String, String> map = new HashMap<>();
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String name = keys.next();
                map.put(name, object.getString(name));
            }
            return map;
        } catch (JSONException e) {
            return null;
        }
    }

    public static void putMap(String key, HashMap<String, String> value) {
        putString(key, new JSONObject(value).toString());
    }
}
