/*
 * Page indicator contract: it follows a ViewPager's page changes and can attach at a starting
 * page.
 */
package com.weldevia.android.ui.widget;

import androidx.viewpager.widget.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener {

    void setViewPager(ViewPager view);

    void setCurrentItem(int item);

    void attach(ViewPager view, int initialPosition);
}
