package com.weldevia.android.skin.config;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldevia.android.skin.SkinManager;
import com.weldevia.android.skin.SkinResources;
import com.weldevia.android.skin.listener.SkinListener;

import java.util.List;

/**
 * 登记了可换肤属性的控件，皮肤变化时按当前皮肤重新设置这些属性
 */
public class SkinnableView implements SkinListener {

    private final View view;

    private final List<SkinAttr> skinAttrs;

    public SkinnableView(View view, List<SkinAttr> skinAttrs) {
        this.view = view;
        this.skinAttrs = skinAttrs;
    }

    @Override
    public void onSkinChanged() {
        SkinResources resources = SkinManager.getSkinResources();
        for (SkinAttr attr : skinAttrs) {
            switch (attr.attrName) {
                case SkinAttrParser.BACKGROUND:
                    if ("color".equals(view.getResources().getResourceTypeName(attr.resId))) {
                        view.setBackgroundColor(resources.getThemedColor(view.getContext(), attr.resId));
                    } else {
                        view.setBackground(resources.getDrawableById(view.getContext(), attr.resId));
                    }
                    break;
                case SkinAttrParser.TEXT_COLOR:
                    if (view instanceof TextView) {
                        ((TextView) view).setTextColor(resources.getColorStateListById(view.getContext(), attr.resId));
                    }
                    break;
                case SkinAttrParser.SRC:
                    if (view instanceof ImageView) {
                        ((ImageView) view).setImageDrawable(resources.getDrawableById(view.getContext(), attr.resId));
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
