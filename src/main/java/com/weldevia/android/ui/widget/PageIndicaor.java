package com.weldevia.android.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.weldevia.android.R;

/**
 * A row of dots, one per page of the bound ViewPager, with the current page's dot selected. When
 * animation is on, the selected dot is played with the given ViewAnimator.
 */
public class PageIndicaor extends LinearLayout implements PageIndicator {

    private ViewPager viewPager;
    private boolean animated;
    private Class<? extends ViewAnimator> animatorClass;
    private int currentItem;

    public PageIndicaor(Context context) {
        this(context, null);
    }

    public PageIndicaor(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    public PageIndicaor setAnimated(boolean animated) {
        this.animated = animated;
        return this;
    }

    public PageIndicaor setAnimatorClass(Class<? extends ViewAnimator> animatorClass) {
        this.animatorClass = animatorClass;
        return this;
    }

    @Override
    public void setViewPager(ViewPager view) {
        attach(view, view.getCurrentItem());
    }

    @Override
    public void attach(ViewPager view, int initialPosition) {
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
        }
        viewPager = view;
        viewPager.addOnPageChangeListener(this);
        currentItem = initialPosition;
        refresh();
    }

    /**
     * Rebuilds the dots from the adapter's current page count. A single page shows no dots.
     */
    public void refresh() {
        removeAllViews();
        PagerAdapter adapter = viewPager != null ? viewPager.getAdapter() : null;
        int count = adapter != null ? adapter.getCount() : 0;
        if (count <= 1) {
            return;
        }
        int size = getResources().getDimensionPixelSize(R.dimen.page_indicator_dot_size);
        for (int i = 0; i < count; i++) {
            View dot = new View(getContext());
            dot.setBackgroundResource(R.drawable.page_indicator_dot);
            LayoutParams lp = new LayoutParams(size, size);
            lp.leftMargin = size;
            lp.rightMargin = size;
            addView(dot, lp);
        }
        if (currentItem >= count) {
            currentItem = count - 1;
        }
        select(currentItem, false);
    }

    @Override
    public void setCurrentItem(int item) {
        if (viewPager != null) {
            viewPager.setCurrentItem(item);
        }
        select(item, animated);
    }

    private void select(int position, boolean animate) {
        currentItem = position;
        for (int i = 0; i < getChildCount(); i++) {
            View dot = getChildAt(i);
            boolean selected = i == position;
            dot.setSelected(selected);
            if (!selected) {
                ViewAnimator.reset(dot);
            } else if (animate && animatorClass != null) {
                try {
                    animatorClass.newInstance().animate(dot);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        select(position, animated);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
