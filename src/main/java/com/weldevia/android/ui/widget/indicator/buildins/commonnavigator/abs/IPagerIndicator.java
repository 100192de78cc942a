package com.weldevia.android.ui.widget.indicator.buildins.commonnavigator.abs;

import android.graphics.Rect;

import java.util.List;

/**
 * The mark under the tab titles of a CommonNavigator; it follows the pager's scrolling.
 */
public interface IPagerIndicator {

    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    /**
     * The bounds of every title view, in the navigator's coordinates, after each layout.
     */
    void onPositionDataProvide(List<Rect> titleBounds);
}
