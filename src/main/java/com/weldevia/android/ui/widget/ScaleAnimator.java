package com.weldevia.android.ui.widget;

import IlIl1I111IIII.Il1llll111.lIIIl11ll11.Ill111I1Ill;

import android.view.View;

/**
 * Scales the view from 1x to 1.5x on both axes together, with duration set to 200.
 */
public class ScaleAnimator extends ViewAnimator {

    public ScaleAnimator(){
        duration = 200;
    }

    @Override
    public void prepare(View v) {
        Ill111I1Ill scaleXAnimator = Ill111I1Ill.lIIIl11ll11(v, "scaleX", 1f, 1.5f);
        Ill111I1Ill scaleYAnimator = Ill111I1Ill.lIIIl11ll11(v, "scaleY", 1f, 1.5f);
        animator.IlIl1I111IIII(scaleXAnimator, scaleYAnimator);
    }
}
