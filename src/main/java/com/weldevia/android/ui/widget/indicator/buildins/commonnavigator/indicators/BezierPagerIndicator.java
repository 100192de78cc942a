package com.weldevia.android.ui.widget.indicator.buildins.commonnavigator.indicators;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import com.weldevia.android.ui.widget.indicator.buildins.commonnavigator.abs.IPagerIndicator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Two dots under the current and the next title, joined by a bezier neck while the pager
 * scrolls: the leading dot grows as it nears the next title and the trailing one shrinks.
 */
public class BezierPagerIndicator extends View implements IPagerIndicator {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final Interpolator startInterpolator = new AccelerateInterpolator();
    private final Interpolator endInterpolator = new DecelerateInterpolator();
    private final ArgbEvaluator argbEvaluator = new ArgbEvaluator();

    private List<Rect> titleBounds = new ArrayList<>();
    private List<Integer> colors;

    private float leftCircleX;
    private float leftCircleRadius;
    private float rightCircleX;
    private float rightCircleRadius;

    private float maxCircleRadius;
    private float minCircleRadius;
    private float yOffset;

    public BezierPagerIndicator(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        maxCircleRadius = 3.5f * density;
        minCircleRadius = 2f * density;
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (titleBounds.isEmpty()) {
            return;
        }
        float y = getHeight() - yOffset - maxCircleRadius;
        canvas.drawCircle(leftCircleX, y, leftCircleRadius, paint);
        canvas.drawCircle(rightCircleX, y, rightCircleRadius, paint);
        path.reset();
        path.moveTo(rightCircleX, y);
        path.lineTo(rightCircleX, y - rightCircleRadius);
        path.quadTo(rightCircleX + (leftCircleX - rightCircleX) / 2.0f, y, leftCircleX, y - leftCircleRadius);
        path.lineTo(leftCircleX, y + leftCircleRadius);
        path.quadTo(rightCircleX + (leftCircleX - rightCircleX) / 2.0f, y, rightCircleX, y + rightCircleRadius);
        path.close();
        canvas.drawPath(path, paint);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (titleBounds.isEmpty()) {
            return;
        }
        // The colour blends from the current page's colour to the next page's.
        if (colors != null && !colors.isEmpty()) {
            int currentColor = colors.get(Math.abs(position) % colors.size());
            int nextColor = colors.get(Math.abs(position + 1) % colors.size());
            paint.setColor((Integer) argbEvaluator.evaluate(positionOffset, currentColor, nextColor));
        }
        int last = titleBounds.size() - 1;
        Rect current = titleBounds.get(Math.max(0, Math.min(position, last)));
        Rect next = titleBounds.get(Math.max(0, Math.min(position + 1, last)));
        float leftX = current.exactCenterX();
        float rightX = next.exactCenterX();

        leftCircleX = leftX + (rightX - leftX) * startInterpolator.getInterpolation(positionOffset);
        rightCircleX = leftX + (rightX - leftX) * endInterpolator.getInterpolation(positionOffset);
        leftCircleRadius = maxCircleRadius + (minCircleRadius - maxCircleRadius) * endInterpolator.getInterpolation(positionOffset);
        rightCircleRadius = minCircleRadius + (maxCircleRadius - minCircleRadius) * startInterpolator.getInterpolation(positionOffset);
        invalidate();
    }

    @Override
    public void onPositionDataProvide(List<Rect> titleBounds) {
        this.titleBounds = titleBounds;
    }

    public void setColors(Integer... colors) {
        this.colors = Arrays.asList(colors);
        if (colors.length > 0) {
            paint.setColor(colors[0]);
        }
    }

    public void setYOffset(float yOffset) {
        this.yOffset = yOffset;
    }

    public void setMaxCircleRadius(float maxCircleRadius) {
        this.maxCircleRadius = maxCircleRadius;
    }
}
