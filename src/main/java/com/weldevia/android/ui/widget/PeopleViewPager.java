/*
 * ViewPager that remembers where each touch went down and, on finger lift, claims the event when
 * the finger moved less than 20 pixels on both axes. A tap is therefore intercepted by the pager
 * instead of reaching its pages. All other actions keep the default interception.
 */
package com.weldevia.android.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class PeopleViewPager extends ViewPager {
    public PeopleViewPager(Context context) {
        super(context);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            default:
                return super.onInterceptTouchEvent(ev);
            // The down position is stored in fields so that ACTION_UP can compare against it.
            case MotionEvent.ACTION_DOWN:
                startX = ev.getX();
                startY = ev.getY();
                return super.onInterceptTouchEvent(ev);

            case MotionEvent.ACTION_UP:
                // For example, down at (100,100) and up at (110,95) gives differences 10 and 5,
                // both under 20, so the pager intercepts. Up at (130,100) returns false.
                return (Math.abs(ev.getX() - startX) < 20 && Math.abs(ev.getY() - startY) < 20);
        }
    }

    private float startX;
    private float startY;

    public PeopleViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

}
