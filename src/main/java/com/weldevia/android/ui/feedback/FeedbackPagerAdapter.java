/*
 * Splits the mail app list into pages of ITEMS_PER_PAGE and backs a ViewPager with one pre-built
 * grid per page. setItems copies the list, rebuilds every grid, then notifies the pager. The click
 * listener and the current skin are read when the grids are built, so the listener must be set
 * before setItems for the grids to receive it.
 */
package com.weldevia.android.ui.feedback;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.viewpager.widget.PagerAdapter;

import com.weldevia.android.R;
import com.weldevia.android.skin.SkinManager;

import java.util.ArrayList;
import java.util.List;

public class FeedbackPagerAdapter extends PagerAdapter {
    public static final int ITEMS_PER_PAGE = 4;
    public static final int COLUMNS = 4;
    private ArrayList<MailAppInfo> items;
    /**
     * Views are built up front and kept here; instantiateItem only attaches them to the container.
     */
    private List<GridView> pageViews = new ArrayList<>();
    private Context context;
    private AdapterView.OnItemClickListener itemClickListener;

    public FeedbackPagerAdapter(Context context) {
        this.items = new ArrayList<>();
        this.context = context;
    }

    private void buildPages() {
        // Ceiling division: 9 items give 9/4 = 2, plus 1 for the remainder, so 3 pages. 8 items
        // give exactly 2 pages, and 0 items give none.
        int pages = items.size() % ITEMS_PER_PAGE == 0 ? items.size() / ITEMS_PER_PAGE : items.size() / ITEMS_PER_PAGE + 1;
        pageViews.clear();
        for (int i = 0; i < pages; i++) {
            GridView gridView = (GridView) LayoutInflater.from(context).inflate(R.layout.feedback_grid_view, null);
            // Each grid adapter copies its own slice, so later changes to items take effect only
            // after another buildPages.
            FeedbackGridAdapter adapter = new FeedbackGridAdapter(items, i);
            gridView.setNumColumns(COLUMNS);
            gridView.setOnItemClickListener(itemClickListener);
            if (SkinManager.getInstance().isBlackTheme()) {
                gridView.setSelector(context.getResources().getDrawable(R.drawable.feedback_item_selector_black));
            } else {
                gridView.setSelector(context.getResources().getDrawable(R.drawable.feedback_item_selector));
            }
            gridView.setAdapter(adapter);
            pageViews.add(gridView);
        }
    }

    public void setItems(List<MailAppInfo> items) {
        this.items.clear();
        this.items.addAll(items);
        buildPages();
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getCount() {
        return pageViews.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(pageViews.get(position));
        return pageViews.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager drop and re-instantiate every page after
        // notifyDataSetChanged, which is needed because buildPages replaces all the views.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }
}
