/*
 * Callback for a tapped RecyclerView item, with its view, holder, position and type.
 */
package com.weldevia.android.ui.widget;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public interface ItemClickListener {
    void onItemClick(View view, RecyclerView.ViewHolder vh, int pos, int viewType);
}
