/*
 * Splits a list of apps into pages of columns × rows cells and gives each ViewPager page a
 * DragGridView showing its slice through an AppGridAdapter. Grids are cached by page index in
 * gridViews and reused by instantiateItem, which then only swaps their items; setApps empties the
 * cache when isDataChanged reports a change. getItemPosition returns POSITION_NONE, so each
 * notifyDataSetChanged makes the pager treat all its pages as stale. Listeners are handed to a
 * grid only when it is first inflated, so they should be set before pages are built.
 */
package com.weldevia.android.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.viewpager.widget.PagerAdapter;

import com.weldevia.android.R;
import com.weldevia.android.data.model.AppItemModel;
import com.weldevia.android.ui.widget.DragGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 启动器页面适配器
 */
public class LauncherPagerAdapter extends PagerAdapter {

    private static final String TAG = "LauncherPagerAdapter";
    /**
     * 列数 默认3列
     */
    private int columns = 3;
    /**
     * 行数
     */
    private int rows = 3;
    /**
     * app列表
     */
    private ArrayList<AppItemModel> apps = new ArrayList<>();
    /***App点击事件*/
    private AdapterView.OnItemClickListener itemClickListener;
    /**
     * 上下文
     */
    private Context context;
    /**
     * 用于加载布局
     */
    private LayoutInflater inflater;
    /**
     * Result of the last isDataChanged check in setApps; while true, refreshPage skips notifying
     * grids.
     */
    private boolean needsRebuild = false;

    /**
     * Keyed by page index; destroyItem does not remove entries, so a page that comes back reuses
     * its grid.
     */
    public HashMap<Integer, DragGridView> gridViews;
    private DragGridView.DragMoveListener dragMoveListener;

    //构造方法，参数是上下文
    public LauncherPagerAdapter(Context context) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        gridViews = new HashMap<Integer, DragGridView>();
    }

    /* ====================== [ Private Methods ] ====================== */
    private boolean isDataChanged(List<AppItemModel> apps) {
        // Compares only list length and number of installed apps. Example: old [installed, not]
        // against new [not, installed] counts 1 and 1, so it reports no change and cached grids
        // stay.
        if (apps == null) {
            return true;
        } else if (apps.size() != this.apps.size()) {
            return true;
        } else {
            int size = apps.size();
            int installedCount = 0;
            int dbInstalledCount = 0;

            for (int i = 0; i < size; i++) {
                if (apps.get(i).installed) {
                    installedCount++;
                }
                if (this.apps.get(i).installed) {
                    dbInstalledCount++;
                }
            }

            return installedCount != dbInstalledCount;
        }
    }

    public int getPageSize() {
        // With the defaults this is 3 × 3 = 9 cells.
        return columns * rows;
    }

    public void refreshPage(int page) {
        if (!needsRebuild) {
            DragGridView gridView = gridViews.get(page);
            if (gridView != null) {
                // Assumes the grid carries an AppGridAdapter, as instantiateItem sets.
                AppGridAdapter adapter = (AppGridAdapter) gridView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /***App点击事件*/
    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        itemClickListener = onItemClickListener;
    }

    public void setColumns(int columns) {
        // No notify here; the new value affects page math on the next getCount or instantiateItem.
        this.columns = columns;
    }

    public void setDragMoveListener(DragGridView.DragMoveListener dragMoveListener) {
        this.dragMoveListener = dragMoveListener;
    }

    public void setApps(List<AppItemModel> apps) {
        // Must run before this.apps is cleared, since it compares against the old contents.
        needsRebuild = isDataChanged(apps);
        if (needsRebuild) gridViews.clear();
        // Entries are copied into the adapter's own list, so the caller's list object is not kept.
        this.apps.clear();
        if (apps != null && !apps.isEmpty()) {
            this.apps.addAll(apps);
        }
        notifyDataSetChanged();
    }

    public int getAbsolutePosition(int page, int position) {
        // With 9 per page, page 2 position 4 gives 2 × 9 + 4 = 22; pages at or below 0 return the
        // position unchanged.
        return page <= 0 ? position : page * getPageSize() + position;
    }

    @Override
    public int getCount() {
        // An empty list gives no pages; otherwise the count rounds up, so 10 apps at 9 per page
        // give 2 pages.
        if (apps == null || apps.size() == 0) {
            return 0;
        }
        // 需要把总数转换为double，不然会强制转换为int当提行并丢失部分数据
        return (int) Math.ceil((apps.size() * 1.0) / (columns * rows));
    }

    //从ViewPager中删除集合中对应索引的view对象
    @Override
    public void destroyItem(ViewGroup view, int position, Object object) {
        view.removeView((View) object);
    }

    //获取ViewPager中对应索引的view对象
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view;
        int size = apps.size();
        int from = getPageSize() * position;
        // Example with 10 apps and 9 per page: page 0 gets 0 to 9; page 1 has from 9 and 10 − 9 =
        // 1 is not above 9, so to is 10, a single app.
        int to = size - from > getPageSize() ? getPageSize() + from : size;

        // subList is a view backed by apps, not a copy.
        List<AppItemModel> items = apps.subList(from, to);

        // Reuse path: the cached grid gets the new slice and keeps the listeners given when it was
        // inflated.
        if (gridViews.containsKey(position)) {
            DragGridView gridView = gridViews.get(position);
            AppGridAdapter adapter = (AppGridAdapter) gridView.getAdapter();
            adapter.setItems(items);
            view = gridView;
        } else {
            // Inflated without a parent; the view id is set to the page index.
            DragGridView gridView = (DragGridView) inflater.inflate(R.layout.grid_view_folder, null);
            gridViews.put(position, gridView);
            gridView.setId(position);
            final AppGridAdapter baseAdapter = new AppGridAdapter(context, items);
            gridView.setAdapter(baseAdapter);
            gridView.setOnItemLongClickListener(baseAdapter);
            gridView.setOnItemClickListener(itemClickListener);
            gridView.setDragMoveListener(dragMoveListener);
            view = gridView;
        }

        container.addView(view);

        return view;
    }

    /* ====================== [ Overriden Methods ] ====================== */

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE marks every page stale on notifyDataSetChanged, so the pager destroys and
        // re-instantiates pages, picking up the new slices.
        return POSITION_NONE;
    }

    //判断出去的view对象是否等于进来的view对象
    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == arg1;
    }

    /**
     * 此方法用来显示tab上的名字
     */
    @Override
    public CharSequence getPageTitle(int position) {
        // Pages have no titles.
        return "";
    }
}
