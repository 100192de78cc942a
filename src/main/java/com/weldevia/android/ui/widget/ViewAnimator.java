/*
 * Base class for view animations built on one reused AnimatorSet that subclasses fill in prepare.
 * animate resets the target's transform properties, runs prepare, applies the duration, delay and
 * interpolator, swaps in a listener wrapper and starts. The setters return this for chaining and
 * take effect only on the next animate call.
 */
package com.weldevia.android.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.view.View;
import android.view.animation.Interpolator;

abstract public class ViewAnimator {
    /**
     * A listener for the progress of the animator.
     */
    public interface AnimatorListener {
        /**
         * Called when the animation starts.
         */
        void onAnimationStart(Animator animation);

        /**
         * Called when the animation is cancelled.
         */
        void onAnimationCancel(Animator animation);

        /**
         * Called when the animation is repeated.
         */
        void onAnimationRepeat(Animator animation);

        /**
         * Called when the animation ends.
         */
        void onAnimationEnd(Animator animation);
    }

    /**
     *  Prepares the animation on the target view.
     */
    abstract public void prepare(View target);

    /**
     * Default of 200 ms; protected so that subclasses can read it.
     */
    protected long duration = 200;
    /**
     * Zero or less leaves the set's start delay untouched.
     */
    private long startDelay;
    private Interpolator interpolator;
    protected AnimatorSet animator;
    private AnimatorListener animatorListener;
    /**
     * The wrapper added during the last run, kept so the next run can remove it and callbacks do
     * not fire twice.
     */
    private Animator.AnimatorListener registeredListener;

    /**
     * Restores alpha 1, scale 1, and zero translation and rotation, so each run starts from a
     * neutral view whatever earlier animations left.
     */
    public static void reset(View view) {
        view.setAlpha(1);
        view.setScaleX(1);
        view.setScaleY(1);
        view.setTranslationX(0);
        view.setTranslationY(0);
        view.setRotation(0);
        view.setRotationY(0);
        view.setRotationX(0);
    }

    {
        // One AnimatorSet per instance, created at construction and reused by every animate call.
        animator = new AnimatorSet();
    }

    protected void animateInternal(final View view) {
        // Reset must come before prepare so that prepare builds its animators on the neutral state
        // rather than on leftover values.
        reset(view);
        prepare(view);
        animator.setDuration(duration);
        // A null interpolator keeps whatever the set already had.
        if (interpolator != null) animator.setInterpolator(interpolator);
        if (startDelay > 0) animator.setStartDelay(startDelay);
        if (registeredListener != null) animator.removeListener(registeredListener);
        registeredListener = null;
        if (animatorListener != null) {
            registeredListener = new Animator.AnimatorListener() {
                @Override
                public void onAnimationCancel(final Animator animation) {
                    animatorListener.onAnimationCancel(animation);
                }

                @Override
                public void onAnimationEnd(final Animator animation) {
                    animatorListener.onAnimationEnd(animation);
                }

                @Override
                public void onAnimationRepeat(final Animator animation) {
                    animatorListener.onAnimationRepeat(animation);
                }

                @Override
                public void onAnimationStart(final Animator animation) {
                    animatorListener.onAnimationStart(animation);
                }
            };
            animator.addListener(registeredListener);
        }
        // The target is set after prepare so that it reaches the animators prepare added.
        animator.setTarget(view);
        animator.start();
    }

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
