/*
 * Lets the user drag one child, the frame with id fl_native_banner_drag, with ViewDragHelper and
 * settles it at one of two heights when released. Touch interception and handling both go to the
 * helper, whose callback keeps the child within the layout's width and no higher than where its
 * bottom meets the layout's bottom. On release the callback picks a resting place, records it in
 * collapsed, tells the StretchListener and starts a settle animation that computeScroll advances
 * frame by frame. collapseDragView reuses the height recorded at release to send the child back
 * down outside a gesture.
 */
package com.weldevia.android.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.customview.widget.ViewDragHelper;

import com.weldevia.android.WeldeViaApplication;
import com.weldevia.android.R;
import com.weldevia.framework.utils.DensityUtil;

public class DragLayout extends FrameLayout {
    private FrameLayout dragView;
    private ViewDragHelper dragHelper;
    /**
     * Child height recorded at release. collapseDragView acts only after a release has set
     * collapsed, so this is filled by then.
     */
    private int draggedHeight = 0;
    private StretchListener stretchListener;
    /**
     * True while the child rests at the bottom-aligned position after a release; false once it has
     * been sent 180dp lower.
     */
    private boolean collapsed = false;

    public DragLayout(Context context) {
        super(context);
        initDragHelper();
    }

    public DragLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDragHelper();
    }

    public DragLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDragHelper();
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // continueSettling moves the child one step of a smoothSlideViewTo animation. Invalidating
        // requests another frame, so this runs again until the settle ends.
        if (dragHelper != null && dragHelper.continueSettling(true)) {
            invalidate();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Only this child can be captured. If the id is absent, dragView stays null and no drag
        // starts.
        dragView = (FrameLayout) findViewById(R.id.fl_native_banner_drag);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return dragHelper.shouldInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        dragHelper.processTouchEvent(event);
        // Returning true keeps this layout as the gesture's target, so later MOVE and UP events
        // still reach the helper.
        return true;
    }


    public void setStretchListener(StretchListener stretchListener) {
        this.stretchListener = stretchListener;
    }


    private void initDragHelper() {
        dragHelper = ViewDragHelper
                .create(this, 1.0F, new ViewDragHelper.Callback() {
                    @Override
                    public boolean tryCaptureView(View child, int pointerId) {
                        return child == dragView;
                    }

                    @Override
                    public int clampViewPositionHorizontal(View child, int left, int dx) {
                        if (getPaddingLeft() > left) {
                            return getPaddingLeft();
                        } else if (getWidth() - child.getWidth() < left) {
                            return getWidth() - child.getWidth();
                        }
                        return left;
                    }

                    @Override
                    public int clampViewPositionVertical(View child, int top, int dy) {
                        // This is only an upper bound: the child may not rise above where its
                        // bottom meets the layout's bottom, but it may be pushed down freely.
                        if (top < getHeight() - child.getHeight()) {
                            return getHeight() - child.getHeight();
                        }
                        return top;
                    }

                    @Override
                    public int getViewHorizontalDragRange(View child) {
                        // Any nonzero range lets the helper turn a touch that starts on a
                        // clickable child into a drag once the touch slop is passed.
                        return 1000;
                    }

                    @Override
                    public int getViewVerticalDragRange(View child) {
                        return 1000;
                    }

                    @Override
                    public void onViewReleased(View releasedChild, float xvel, float yvel) {
                        if (releasedChild == dragView) {
                            // Example with a layout height of 1000px, a child height of 300px and
                            // 2px per dp: the rest position is 700 and the threshold is 200px. A
                            // release at top 850 (150 below) snaps to 700, while a release at 950
                            // (250 below) slides to 700 + 360 = 1060.
                            int top = releasedChild.getTop();
                            draggedHeight = releasedChild.getHeight();
                            // 离完全显示位置不足100dp时吸附到完全显示，否则下移180dp
                            if (top - (getHeight() - draggedHeight) <
                                    DensityUtil.dp2px(WeldeViaApplication.getInstance(), 100.0F)) {
                                collapsed = true;
                                dragHelper.smoothSlideViewTo(dragView,
                                        dragView.getLeft(), getHeight() - draggedHeight);
                                if (stretchListener != null) {
                                    stretchListener.onCollapsed();
                                }
                            } else {
                                collapsed = false;
                                dragHelper.smoothSlideViewTo(dragView,
                                        dragView.getLeft(), getHeight() - draggedHeight +
                                                DensityUtil.dp2px(WeldeViaApplication.getInstance(), 180.0F));
                                if (stretchListener != null) {
                                    stretchListener.onExpanded();
                                }
                            }
                            // Starts the frame cycle through which computeScroll drives the
                            // settle.
                            invalidate();
                        }
                    }
                });
    }

    public void collapseDragView() {
        // Does nothing unless the last release left the child at the bottom-aligned position.
        // Otherwise it moves the child 180dp below that spot, as a far release does, and reports
        // onExpanded.
        if (!collapsed) {
            return;
        }
        collapsed = false;
        dragHelper.smoothSlideViewTo(dragView,
                dragView.getLeft(), getHeight() - draggedHeight +
                        DensityUtil.dp2px(WeldeViaApplication.getInstance(), 180.0F));
        if (stretchListener != null) {
            stretchListener.onExpanded();
        }
        invalidate();
    }


    public boolean isCollapsed() {
        return collapsed;
    }

    public interface StretchListener {
        void onExpanded();

        void onCollapsed();
    }
}
