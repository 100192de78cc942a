package com.weldevia.android.skin.config;

/**
 * 皮肤类型
 */
public class SkinTypes {

    public enum Mode {
        DEFAULT,
        BLACK
    }
}
