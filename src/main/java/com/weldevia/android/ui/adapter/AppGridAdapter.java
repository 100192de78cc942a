/*
 * Feeds a grid of launcher-style app tiles from the adapter's own list of AppItemModel and acts as
 * the drag listener of a DragGridView. A long press on any tile except the add symbol starts a
 * drag. During the drag, the grid calls setHiddenPosition to blank the tile under the finger,
 * moveItem to reorder the list, and removeItem to delete an entry. getView draws each position
 * through a recycled LauncherItemView found via a holder tag, and makes only the cell at
 * hiddenPosition invisible. The constructors and setItems copy entries into the adapter's list
 * rather than keeping the caller's list.
 */
package com.weldevia.android.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.weldevia.android.data.model.AppItemModel;
import com.weldevia.android.ui.widget.DragGridView;
import com.weldevia.android.ui.widget.LauncherItemView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AppGridAdapter extends BaseAdapter implements DragGridView.OnDragListener, AdapterView.OnItemLongClickListener {
    /**
     * Positions given by the grid index straight into this list, so moveItem and removeItem change
     * what appears in each cell.
     */
    private ArrayList<AppItemModel> items = new ArrayList<>();//这个集合维护的是GridView Item的展示
    private Context context;
    /**
     * 被隐藏的item位置，拖拽时该位置的item不显示
     *
     * 总结：hiddenPosition = -1是没有隐藏的item，正常状态;
     *       hiddenPosition >= 0，该位置存在隐藏的item
     */
    public int hiddenPosition = -1;

    public AppGridAdapter(Context context) {
        this.context = context;
    }

    public AppGridAdapter(Context context, List<AppItemModel> list) {
        this.context = context;
        // The entries are copied in, so later changes to the caller's list do not reach the grid.
        this.items.addAll(list);
    }

    @Override
    public void setHiddenPosition(int position) {
        hiddenPosition = position;
        // Redrawing makes getView re-check every cell. For example, setHiddenPosition(3) hides
        // cell 3, and setHiddenPosition(-1) shows all cells, because no position equals -1.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AppViewHolder holder;
        if (convertView == null) {
            // Only LauncherItemView instances are created here, which keeps the holder's type
            // check satisfied for recycled views.
            convertView = new LauncherItemView(context);
            holder = new AppViewHolder(convertView);
            convertView.setTag(holder);
        }
        else {
            holder = (AppViewHolder)convertView.getTag();
        }
        holder.bind(position);
        // Visibility is set in both branches because a recycled view may still be INVISIBLE from
        // the position it showed before.
        if(position == hiddenPosition) {
            convertView.setVisibility(View.INVISIBLE);
        } else {
            convertView.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Out-of-range positions are rejected without starting a drag.
        if(position < 0 || position >= items.size()) {
            return false;
        }
        if (items.get(position).isAddSymbol) {
            //加号不允许被拖拽
            return false;
        }
        // The drag starts only inside a DragGridView, but returning true consumes the long press
        // either way.
        if (parent instanceof DragGridView) {
            ((DragGridView)parent).startDrag();
        }
        return true;
    }

    private final class AppViewHolder{
        LauncherItemView itemView;

        public AppViewHolder(View convertView) {
            if (convertView instanceof LauncherItemView) {
                itemView = (LauncherItemView) convertView;
            } else {
                // Enforces that every view passed to the holder is a LauncherItemView.
                throw new IllegalStateException("view must be LauncherItemView");
            }

        }
        public void bind(int position){
            AppItemModel model = items.get(position);
            itemView.setData(model);
        }
    }

    //=================================DragGrid==========================================

    @Override
    public void moveItem(int _fromId, int _toId) {
        // Only the target index is range-checked. Example: with [A,B,C,D], moving 0 to 2 swaps
        // (0,1) to give [B,A,C,D], then (1,2) to give [B,C,A,D], so A ends at index 2 and the
        // others shift left by one.
        if (_toId < items.size() && _toId >= 0) {
            AppItemModel moveObj = items.get(_fromId);
            if (_fromId < _toId) {
                for (int i = _fromId; i < _toId; i++) {
                    Collections.swap(items, i, i + 1);
                }
            } else if (_fromId > _toId) {
                for (int i = _fromId; i > _toId; i--) {
                    Collections.swap(items, i, i - 1);
                }
            }
            // After the swaps, the moved object already sits at _toId; this write pins it there
            // whichever way it moved.
            items.set(_toId, moveObj);
        }
    }

    @Override
    public void removeItem(int _id) {
        // Indices at or past the end are ignored.
        if(items == null || _id >= items.size() ) return;
        items.remove(_id);
        notifyDataSetChanged();
    }

    public void setItems(List<AppItemModel> items) {
        // Clearing first makes this a replacement rather than an append.
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }
}
