/*
 * Splits a list of share targets into ViewPager pages of at most ITEMS_PER_PAGE each. Each page is
 * a GridView with NUM_COLUMNS columns, backed by its own ShareChannelAdapter. setChannels copies
 * the list, rebuilds every page's GridView and notifies the pager; the built pages are then added
 * to and removed from the container as the pager asks for them. The click listener is handed to
 * the grids only while they are built, so setOnItemClickListener has to come before setChannels.
 */
package com.weldevia.android.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.viewpager.widget.PagerAdapter;

import com.weldevia.android.R;
import com.weldevia.android.share.ShareTarget;

import java.util.ArrayList;
import java.util.List;

public class SharePagerAdapter extends PagerAdapter {
    private static final String TAG = "SharePagerAdapter";
    private ArrayList<ShareTarget> channels = new ArrayList<>();
    private List<GridView> pages;
    private Context context;
    public static final int NUM_COLUMNS = 4;
    //一行4个图标，两行
    public static final int ITEMS_PER_PAGE = 8;
    private AdapterView.OnItemClickListener itemClickListener;

    public SharePagerAdapter(Context context) {
        this.context = context;
        pages = new ArrayList<>();
    }

    private void buildPages() {
        pages.clear();
        // Ceiling division: 8 channels give 1 page, 9 give 2, and 0 give none.
        int numPages = channels.size() % ITEMS_PER_PAGE == 0 ? channels.size() /ITEMS_PER_PAGE : channels.size() /ITEMS_PER_PAGE +1;
        for (int j = 0; j < numPages; j ++) {
            GridView gvView = (GridView) LayoutInflater.from(context).inflate(R.layout.grid_view_share, null);
            // Each page adapter receives the full list plus its page index and takes its own
            // slice.
            ShareChannelAdapter adapter = new ShareChannelAdapter(channels, j);
            gvView.setNumColumns(NUM_COLUMNS);
            // Each grid keeps whatever listener is set at this moment.
            gvView.setOnItemClickListener(itemClickListener);
            gvView.setSelector(context.getResources().getDrawable(R.drawable.color_selector));
            gvView.setAdapter(adapter);
            pages.add(gvView);
        }
    }

    public void setChannels(List<ShareTarget> channels) {
        this.channels.clear();
        this.channels.addAll(channels);
        // Pages are rebuilt before the notify, so getCount already reports the new page count.
        buildPages();
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The GridView itself is returned as the page key, which isViewFromObject matches by
        // identity.
        container.addView(pages.get(position));
        return pages.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager drop and re-instantiate every page after
        // notifyDataSetChanged, which is needed because buildPages replaces every GridView.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
