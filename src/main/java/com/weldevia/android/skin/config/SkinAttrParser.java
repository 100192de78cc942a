package com.weldevia.android.skin.config;

import android.content.Context;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 从布局属性中找出引用了颜色/图片资源的可换肤属性
 */
public class SkinAttrParser {

    public static final String BACKGROUND = "background";
    public static final String TEXT_COLOR = "textColor";
    public static final String SRC = "src";

    private static final List<String> SKIN_ATTRS = Arrays.asList(BACKGROUND, TEXT_COLOR, SRC);

    private static final List<String> SKIN_TYPES = Arrays.asList("color", "drawable", "mipmap");

    /**
     * 没有可换肤属性时返回空列表
     */
    public static List<SkinAttr> parse(AttributeSet attrs, Context context) {
        List<SkinAttr> skinAttrs = new ArrayList<>();
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            String attrName = attrs.getAttributeName(i);
            String value = attrs.getAttributeValue(i);
            if (!SKIN_ATTRS.contains(attrName) || value == null || !value.startsWith("@")) {
                continue;
            }
            try {
                // 编译后的资源引用形如 "@2131165184"
                int resId = Integer.parseInt(value.substring(1));
                if (resId != 0 && SKIN_TYPES.contains(context.getResources().getResourceTypeName(resId))) {
                    skinAttrs.add(new SkinAttr(attrName, resId));
                }
            } catch (Exception e) {
                // 不是资源id的引用，不参与换肤
            }
        }
        return skinAttrs;
    }
}
