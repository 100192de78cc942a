/*
 * Declares the callbacks a page indicator receives: show, hide, reset, scroll amounts, page scroll
 * offsets and the selected position.
 */
package com.weldevia.android.ui.widget.indicator.listener;

public interface PageChangeListener {
    public void hide() ;


    public void scrollTo(int percentScroll) ;

    public void show();

    public void reset() ;

    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void select(int position);
}
