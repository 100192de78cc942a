/*
 * Adds bottom spacing under items that GroupedRecyclerAdapter reports as the last row of its last
 * group for the given view type. Every other item, and every item under any other adapter, gets
 * the default ItemDecoration offsets, which are zero.
 */
package com.weldevia.android.ui.widget;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.weldevia.android.ui.adapter.GroupedRecyclerAdapter;

public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

    private int spacing;
    private int viewType;

    public SpacingItemDecoration(int margin, int viewType) {
        this.spacing = margin;
        this.viewType = viewType;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        RecyclerView.Adapter adapter = parent.getAdapter();
        // Layout position, which can be RecyclerView.NO_POSITION (-1) for a view being removed; it
        // is passed on unchanged.
        int itemPosition = parent.getChildLayoutPosition(view);
        if (adapter instanceof GroupedRecyclerAdapter) {
            int groupCount = ((GroupedRecyclerAdapter) adapter).getGroupCount();
            // groupCount - 1 selects the last group; with no groups this passes -1 to
            // isLastRowChild.
            boolean isLastItem = ((GroupedRecyclerAdapter) adapter).isLastRowChild(groupCount - 1, itemPosition, viewType);
            if (isLastItem) {
                outRect.set(0, 0, 0, spacing);
                return;
            }
        }
        super.getItemOffsets(outRect, view, parent, state);
    }
}
