/*
 * Scales a view from normal size to 1.5 times on both axes at once, using the inherited animator,
 * with duration set to 200.
 */
package com.weldevia.android.ui.widget;

import android.animation.ObjectAnimator;
import android.view.View;

public class ScaleAnimator extends ViewAnimator {

    public ScaleAnimator(){
        duration = 200;
    }

    @Override
    public void prepare(View v) {
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(v, "scaleX", 1f, 1.5f);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(v, "scaleY", 1f, 1.5f);
        animator.playTogether(scaleXAnimator, scaleYAnimator);
    }
}
