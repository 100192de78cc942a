/*
 * ImageView base class that, when leaving its window, unhooks itself as callback from its
 * background and image drawables.
 */
package com.weldevia.framework.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class LDImageView extends ImageView {
    public LDImageView(Context context) {
        // Passes a null attribute set straight to ImageView instead of going through the
        // three-argument constructor.
        super(context,null);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        //清除背景和图片的回调
        Drawable background = getBackground();
        // Clearing callbacks stops these drawables from invalidating or scheduling work on this
        // view after it is detached.
        if(background != null) {
            background.setCallback(null);
        }
        Drawable src = getDrawable();
        if(src != null) {
            src.setCallback(null);
        }
    }

    public LDImageView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public LDImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


}
