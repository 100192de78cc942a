/*
 * Shows an image and a text in a floating badge that the user can drag within its parent and that
 * snaps to the nearer side when released. Dragging adds each touch delta, clipped to the parent's
 * bounds, to the view's translation. ACTION_DOWN must come first, because it stores the parent
 * size and the start point that MOVE relies on. On release an animator slides translationX so the
 * view rests at the left or right side, and the MoveListener receives the target translation. A
 * close icon hides the view without removing it.
 */
package com.weldevia.android.ui.widget;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.weldevia.android.R;
import com.weldevia.framework.utils.DensityUtil;

import java.io.File;

public class FloatingView extends ConstraintLayout {
    private ImageView floatImage;
    private TextView floatTextView;

    private int lastTouchX; // 上一次触摸时的X坐标
    private int lastTouchY; // 上一次触摸时的Y坐标

    private int touchSlop; // 最小的滑动距离（系统属性）
    private boolean isDragging; // 是否正在拖动

    private int parentWidth, parentHeight; // 父布局的宽和高，在onTouchEvent方法中被赋值
    private MoveListener moveListener;
    /**
     * Square size in pixels (56dp) at which Glide loads the image file.
     */
    private int iconSize ;

    public FloatingView(Context context) {
        super(context);
        initView(context, null);
    }

    public FloatingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public FloatingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    /**
     * True when the current gesture has not dragged and the view already sits flush with the
     * parent's left or right side. Such touches fall through to the standard View handling, such
     * as click listeners.
     */
    private boolean isAtEdge() {
        return !isDragging
                && (getX() == 0 || getX() == parentWidth - getWidth());
    }

    protected void initView(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.layout_floating_corona, this);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        floatImage = findViewById(R.id.iv_float);
        floatTextView = findViewById(R.id.tv_float);

        findViewById(R.id.iv_close).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // INVISIBLE keeps the view's space in the layout, unlike GONE.
                FloatingView.this.setVisibility(View.INVISIBLE);
            }
        });

        iconSize = DensityUtil.dp2px(context, 56.0F);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int rawX = (int) event.getRawX(); // 触摸事件在屏幕上的X坐标
        int rawY = (int) event.getRawY(); // 触摸事件在屏幕上的Y坐标
        boolean returnVal = false;

        int action = event.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                setPressed(true);
                // Reset on each DOWN so that a plain tap is not taken for a drag.
                isDragging = false;
                // 不允许父布局拦截这个触摸事件
                getParent().requestDisallowInterceptTouchEvent(true);
                lastTouchX = rawX;
                lastTouchY = rawY;
                // The parent size is captured on every DOWN, so MOVE and UP use the bounds from
                // the start of the gesture.
                if (getParent() != null) {
                    ViewGroup parent = (ViewGroup) getParent();
                    parentHeight = parent.getHeight();
                    parentWidth = parent.getWidth();
                }
                break;
            case MotionEvent.ACTION_MOVE:

                // Without a parent size from a DOWN on a measured parent, the move cannot be
                // clamped, so the view stays put.
                if (parentHeight <= 0 || parentWidth == 0) {
                    isDragging = false;
                    break;
                }

                isDragging = true;
                // 计算拖动距离
                float dx = rawX - lastTouchX;
                float dy = rawY - lastTouchY;

                // 计算移动的直线距离
                int absMoveDis = (int) Math.sqrt((int) dx * dx + (int) dy * dy);
                // Moves under 3px are dropped without updating lastTouchX and lastTouchY. Small
                // steps therefore add up until the total from the last applied point reaches 3px.
                if (absMoveDis < 3) {
                    isDragging = false;
                    break;
                }

                // 原本的X轴、Y轴的位移值
                float origTranslationX = getTranslationX();
                float origTranslationY = getTranslationY();
                // 处理X轴的拖动距离
                float _x = getX() + dx;
                // 处理Y轴的拖动距离
                float _y = getY() + dy;

                // Clamps so that getX() + dx stays in [0, parentWidth - width]. For example, with
                // X at 20 and dx at -50, dx becomes -20 and the view stops at the left side. Y is
                // clamped the same way against the height.
                float maxX = parentWidth - getWidth();
                float maxY = parentHeight - getHeight();
                if (_x < 0) {
                    dx = 0 - getX();
                } else if (_x > maxX) {
                    dx = maxX - getX();
                }
                if (_y < 0) {
                    dy = 0 - getY();
                } else if (_y > maxY) {
                    dy = maxY - getY();
                }

                // getX() includes the translation, so adding the clipped delta to the translation
                // moves the view by exactly that amount.
                setTranslationX(origTranslationX + dx);
                setTranslationY(origTranslationY + dy);

                lastTouchX = rawX;
                lastTouchY = rawY;

                break;

            case MotionEvent.ACTION_UP:

                // A touch that did not drag and began at a side skips the snap animation and is
                // left to the default handling below.
                if (isAtEdge()) {
                    break;
                }
                setPressed(false);

                // The side is chosen by the finger's raw screen X against half the parent width.
                // Example: in a 1080px parent, with a 200px view at left 0 released at raw X 700
                // (at least 540), translationX animates to 1080 - 200 - 0 = 880, so X ends flush
                // right.
                if (rawX >= (parentWidth / 2)) {
                    //右边，吸边
                    ObjectAnimator animator = ObjectAnimator.ofFloat(this, "translationX", getTranslationX(), parentWidth - getWidth() - getLeft());
                    animator.setInterpolator(new DecelerateInterpolator());
                    animator.setDuration(300);
                    animator.start();
                    if (moveListener != null){
                        // Reports the target translation at animation start, not the one while
                        // the view is still moving.
                        moveListener.onMove(parentWidth - getWidth() - getLeft(), getTranslationY());
                    }
                } else {
                    //左边,吸边
                    ObjectAnimator animator = ObjectAnimator.ofFloat(this, "translationX", getTranslationX(), -getLeft());
                    animator.setInterpolator(new DecelerateInterpolator());
                    animator.setDuration(300);
                    animator.start();
                    if (moveListener != null){
                        // A translationX of -getLeft() puts the view's X at 0, the parent's left
                        // side.
                        moveListener.onMove(-getLeft(), getTranslationY());
                    }
                }

                break;
        }
        // Every gesture is claimed except a non-drag at a side. Because || short-circuits,
        // super.onTouchEvent runs only in that case.
        if (!isAtEdge()){
            returnVal = true;
        }
        returnVal = returnVal || super.onTouchEvent(event);
        return returnVal;
    }

    public void setFloatBitmapFile(File file){
        if (file == null){
            return ;
        }

        Context ctx = getContext();
        // Glide rejects loads for a destroyed Activity, so the load is skipped once the host is
        // finishing or gone.
        if (ctx instanceof Activity) {
            Activity activity = (Activity)ctx;
            if (activity.isFinishing() || activity.isDestroyed()) {
                return ;
            }
        }

        // override makes Glide decode the file at iconSize square rather than at full size.
        Glide.with(getContext()).load(file).override(iconSize, iconSize).into(floatImage);

    }

    public void setFloatText(CharSequence textContent){
        floatTextView.setText(textContent);
    }

    public void setOnMoveListener(MoveListener l){
        this.moveListener = l;
    }


    public interface MoveListener {
        /**
         * Receives the translationX the view is animating to and its current translationY, in
         * pixels.
         */
        void onMove(float x, float y);
    }
}
