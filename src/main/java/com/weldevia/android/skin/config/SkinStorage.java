package com.weldevia.android.skin.config;

import com.weldevia.android.autoupdate.AppConfig;
import com.weldevia.android.util.JsonUtils;
import com.weldevia.android.util.pref.PrefStore;

/**
 * 皮肤状态的本地存储
 */
public class SkinStorage {

    /**
     * 没有保存过或数据损坏时返回默认配置
     */
    public static SkinConfig load() {
        SkinConfig config = JsonUtils.fromJson(PrefStore.getString(AppConfig.skinSaveConfigKey, ""), SkinConfig.class);
        if (config == null) {
            config = new SkinConfig();
        }
        return config;
    }

    public static void save(SkinConfig config) {
        PrefStore.putString(AppConfig.skinSaveConfigKey, JsonUtils.toJson(config));
    }
}
