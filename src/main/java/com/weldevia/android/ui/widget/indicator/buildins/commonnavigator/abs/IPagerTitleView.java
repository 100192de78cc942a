package com.weldevia.android.ui.widget.indicator.buildins.commonnavigator.abs;

/**
 * A tab title of a CommonNavigator.
 */
public interface IPagerTitleView {

    void onSelected(int index, int totalCount);

    void onDeselected(int index, int totalCount);
}
