package com.weldevia.android.util;

import android.content.res.Resources;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Load-more detection for vertical lists.
 */
public class ScrollUtils {

    /**
     * Height in dp of one list row (the single app row of the gallery).
     */
    private static final int ROW_HEIGHT_DP = 72;

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    /**
     * Calls onLoadMore when the list is scrolled down to its end, and again each time the user
     * scrolls at the end after that.
     */
    public static void setOnLoadMoreListener(@NonNull RecyclerView recyclerView, @NonNull final OnLoadMoreListener listener) {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            private boolean loadedWhileScrolling;

            @Override
            public void onScrolled(@NonNull RecyclerView rv, int dx, int dy) {
                if (dy > 0 && !rv.canScrollVertically(1)) {
                    loadedWhileScrolling = true;
                    listener.onLoadMore();
                }
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView rv, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE && !loadedWhileScrolling && !rv.canScrollVertically(1)
                        && rv.canScrollVertically(-1)) {
                    listener.onLoadMore();
                }
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    loadedWhileScrolling = false;
                }
            }
        });
    }

    /**
     * Whether the rows would fill more than one screen, estimated from their number before the
     * list has laid them out: with 72dp rows a 640dp high screen takes 8 rows, so 9 or more can
     * scroll.
     */
    public static boolean isCanScrollVertically(List<Object> items) {
        if (items == null || items.isEmpty()) {
            return false;
        }
        float density = Resources.getSystem().getDisplayMetrics().density;
        int screenHeightDp = (int) (Resources.getSystem().getDisplayMetrics().heightPixels / density);
        return items.size() * ROW_HEIGHT_DP > screenHeightDp;
    }
}
