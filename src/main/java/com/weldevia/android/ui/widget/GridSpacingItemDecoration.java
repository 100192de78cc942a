/*
 * Sets vertical gaps for items in a grid RecyclerView: the first row gets its own top gap, the
 * last row a bottom gap plus the common spacing, and other rows only the common spacing.
 */
package com.weldevia.android.ui.widget;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

    private int spanCount;
    private int spacing;
    private int firstRowSpacing;
    private int bottomSpacing;

    public GridSpacingItemDecoration(int spanCount, int spacing,int firstRowSpacing,int bottomSpacing) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.firstRowSpacing = firstRowSpacing;
        this.bottomSpacing = bottomSpacing;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, RecyclerView parent, @NonNull RecyclerView.State state) {
        int childPosition = parent.getChildLayoutPosition(view) +1;
        int childCount = (int) Math.ceil(parent.getAdapter().getItemCount()/ (float) spanCount);
        // Positions are made one-based so rows start at 1, e.g. with spanCount 3, position 4
        // becomes 5 and ceil(5/3) gives row 2.
        int row = (int)Math.ceil(childPosition / (float) spanCount);
        if(row == 1){
            outRect.top = this.firstRowSpacing;
        }else if(row == childCount){
            outRect.bottom = bottomSpacing;
            outRect.top = spacing;
        }else{
            outRect.top = spacing;
        }
    }
}
