package com.weldevia.android.ui.widget;

import android.view.View;
import android.view.animation.Interpolator;

/**
 * Base for one-shot view animations. A subclass sets up the animator in prepare, then this class
 * applies the timing and listener and starts it.
 */
abstract public class ViewAnimator {
    /**
     * A listener for the progress of the animator.
     */
    public interface AnimatorListener {
        /**
         * Called when the animation starts.
         */
        void onAnimationStart(IlIl1I111IIII.Il1llll111.lIIIl11ll11.lIIIl11ll11_2 animation);

        /**
         * Called when the animation is cancelled.
         */
        void onAnimationCancel(IlIl1I111IIII.Il1llll111.lIIIl11ll11.lIIIl11ll11_2 animation);

        /**
         * Called when the animation is repeated.
         */
        void onAnimationRepeat(IlIl1I111IIII.Il1llll111.lIIIl11ll11.lIIIl11ll11_2 animation);

        /**
         * Called when the animation ends.
         */
        void onAnimationEnd(IlIl1I111IIII.Il1llll111.lIIIl11ll11.lIIIl11ll11_2 animation);
    }

    /**
     *  Prepares the animation on the target view.
     */
    abstract public void prepare(View target);

    /**
     * Length in milliseconds, used unless setDuration changes it.
     */
    protected long duration = 200;
    private long startDelay;
    private Interpolator interpolator;
    protected IlIl1I111IIII.Il1llll111.lIIIl11ll11.IIIIIlI1IIIl1_2 animator;
    private AnimatorListener animatorListener;

    /**
     * Puts the view back to a neutral state before each run, setting three properties to 1 and
     * five to 0, so end values from an earlier run do not carry into the next one.
     */
    public static void reset(View view) {
        IlIl1I111IIII.Il1llll111.Il1llll111.lIIIl11ll11_2.lIIIl11ll11(view, 1);
        IlIl1I111IIII.Il1llll111.Il1llll111.lIIIl11ll11_2.lIlIlIIllI(view, 1);
        IlIl1I111IIII.Il1llll111.Il1llll111.lIIIl11ll11_2.ll11II1lIIllI(view, 1);
        IlIl1I111IIII.Il1llll111.Il1llll111.lIIIl11ll11_2.IIlllI1lI1ll1(view, 0);
        IlIl1I111IIII.Il1llll111.Il1llll111.lIIIl11ll11_2.ll1111llllI1l(view, 0);
        IlIl1I111IIII.Il1llll111.Il1llll111.lIIIl11ll11_2.IIIIIlI1IIIl1(view, 0);
        IlIl1I111IIII.Il1llll111.Il1llll111.lIIIl11ll11_2.II1lllI1ll(view, 0);
        IlIl1I111IIII.Il1llll111.Il1llll111.lIIIl11ll11_2.lIII1I1lIII1I(view, 0);
    }

    {
        // One animator per instance. The initializer creates it before any subclass constructor
        // body runs.
        animator = new IlIl1I111IIII.Il1llll111.lIIIl11ll11.IIIIIlI1IIIl1_2();
    }

    protected void animateInternal(final View view) {
        // reset must come before prepare, or it would overwrite the starting values that prepare
        // sets.
        reset(view);
        prepare(view);
        animator.lIIIl11ll11(duration);
        if (interpolator != null) animator.lIIIl11ll11(interpolator);
        // A delay of 0 or less is not passed on.
        if (startDelay > 0) animator.IlIl1I111IIII(startDelay);
        // Without a listener, no callback is registered.
        if (animatorListener != null) {
            animator.lIIIl11ll11(new IlIl1I111IIII.Il1llll111.lIIIl11ll11.lIIIl11ll11_2.lIIIl11ll11_3() {
                @Override
                public void Il1llll111(final IlIl1I111IIII.Il1llll111.lIIIl11ll11.lIIIl11ll11_2 animation) {
                    animatorListener.onAnimationCancel(animation);
                }

                @Override
                public void lIIIl11ll11(final IlIl1I111IIII.Il1llll111.lIIIl11ll11.lIIIl11ll11_2 animation) {
                    animatorListener.onAnimationEnd(animation);
                }

                @Override
                public void IlIl1I111IIII(final IlIl1I111IIII.Il1llll111.lIIIl11ll11.lIIIl11ll11_2 animation) {
                    animatorListener.onAnimationRepeat(animation);
                }

                @Override
                public void IIIIIlI1IIIl1(final IlIl1I111IIII.Il1llll111.lIIIl11ll11.lIIIl11ll11_2 animation) {
                    animatorListener.onAnimationStart(animation);
                }
            });
        }
        animator.lIIIl11ll11(view);
        animator.ll1111llllI1l();
    }

    /**
     * Setters return this for chaining. The values take effect on the next animate call.
     */
    public ViewAnimator setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    public ViewAnimator setStartDelay(long startDelay) {
        this.startDelay = startDelay;
        return this;
    }

    public ViewAnimator setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
        return this;
    }

    public ViewAnimator setListener(AnimatorListener animatorListener) {
        this.animatorListener = animatorListener;
        return this;
    }

    /*
     * Companion method to start the animator on a view.
     */
    public void animate(final View target) {
        animateInternal(target);
    }
}
