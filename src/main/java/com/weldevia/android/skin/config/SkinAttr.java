package com.weldevia.android.skin.config;

/**
 * 一个可换肤的控件属性：属性名与布局中引用的资源id
 */
public class SkinAttr {

    public final String attrName;

    public final int resId;

    public SkinAttr(String attrName, int resId) {
        this.attrName = attrName;
        this.resId = resId;
    }
}
