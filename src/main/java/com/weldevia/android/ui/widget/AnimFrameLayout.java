/*
 * Dismisses an overlay when the user taps outside its content. On a press, the second child's
 * bounds are captured, and a press outside them is consumed and remembered. A release or cancel
 * that is also outside those bounds then calls the registered DismissListener. Touches that start
 * inside the content go to the normal FrameLayout handling.
 */
package com.weldevia.android.ui.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class AnimFrameLayout extends FrameLayout {
    /**
     * Bounds of the content child, refreshed on every ACTION_DOWN and reused for the matching up
     * event.
     */
    private Rect hitRect;
    private View contentView;
    private boolean touchedOutside;
    private DismissListener dismissListener;

    public interface DismissListener {
        void dismiss();
    }

    public AnimFrameLayout(Context context) {
        super(context);
        initHitRect();
    }

    public AnimFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initHitRect();
    }

    public AnimFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initHitRect();
    }

    private void initHitRect() {
        hitRect = new Rect();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The child at index 1 is taken as the content. getHitRect gives its frame in this
                // parent's coordinates, the same space as event.getX/getY. For example, a child
                // spanning y 400 to 1200 makes a tap at y 200 count as outside.
                contentView = getChildAt(1);
                contentView.getHitRect(hitRect);
                if (!containsPoint((int) event.getX(), (int) event.getY())) {
                    //不在内容区域内的touch
                    touchedOutside = true;
                    // Returning true claims the gesture, so the up or cancel event also arrives
                    // here.
                    return true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (touchedOutside) {
                    if (!containsPoint((int) event.getX(), (int) event.getY())) {
                        //是否结束操作
                        DismissListener listener = dismissListener;
                        if (null != listener)
                            listener.dismiss();
                    }
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    public void setDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    private boolean containsPoint(int x, int y) {
        return hitRect.contains(x, y);
    }
}
