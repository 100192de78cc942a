package com.weldevia.android.skin.config;

/**
 * 保存的皮肤状态：皮肤名（""为默认，"black"为深色）与是否跟随系统夜间模式
 */
public class SkinConfig {

    public String skinName = "";

    public boolean nightMode;

    /**
     * 旧数据中缺失的皮肤名按默认皮肤处理
     */
    public void normalize() {
        if (skinName == null) {
            skinName = "";
        }
    }
}
