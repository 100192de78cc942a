/*
 * Image view that paints one anti-aliased filled circle sized from a styled radius and colour. The
 * constructor reads both attributes and prepares the Paint, onMeasure falls back to the diameter
 * when the parent leaves a dimension unspecified, and onDraw paints the circle centred in the
 * measured bounds without calling the superclass drawing.
 */
package com.weldevia.framework.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.weldevia.framework.R;

/**
 * 圆形
 */
public class CircularImageView extends LDImageView {
    private float radius;//圆的半径
    private int fillColor;//圆形填充颜色
    private Paint paint;
    public CircularImageView(Context context) {
        this(context, null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A zero or absent radius draws nothing.
        if(radius <= 0) return;
        //画圆
        canvas.drawCircle(getMeasuredWidth() / 2, getMeasuredHeight() / 2, Math.min(radius * 2, Math.min(getMeasuredWidth(), getMeasuredHeight()))/2, paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
        // EXACTLY and AT_MOST both take the parent's size; only UNSPECIFIED uses the diameter,
        // truncated to int.
        int width = ((widthSpecMode == MeasureSpec.EXACTLY) || (widthSpecMode == MeasureSpec.AT_MOST)) ? widthSpecSize : (int) (radius * 2);
        int height = ((heightSpecMode == MeasureSpec.EXACTLY) || (heightSpecMode == MeasureSpec.AT_MOST)) ? heightSpecSize : (int) (radius * 2);
        setMeasuredDimension(width, height);
    }

    public CircularImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircularImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        //获取自定义属性
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CircularImageView);
        radius = ta.getDimension(R.styleable.CircularImageView_radius, 0);
        fillColor = ta.getColor(R.styleable.CircularImageView_fillColor, 0xffffffff);
        // recycle hands the TypedArray back for reuse, so it must follow both reads.
        ta.recycle();
        //初始化paint
        paint = new Paint();
        paint.setColor(fillColor);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
    }
}
