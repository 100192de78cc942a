/*
 * Shows one page of share targets in a grid. The constructor copies only the slice of the full
 * channel list that belongs to page pageNum, with SharePagerAdapter.ITEMS_PER_PAGE as the page
 * size. getView binds each target's label and icon into an inflated item layout. It implements the
 * DragGridView drag listener, but its callbacks leave the list untouched.
 */
package com.weldevia.android.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldevia.android.R;
import com.weldevia.android.share.ShareTarget;
import com.weldevia.android.ui.widget.DragGridView;

import java.util.ArrayList;
import java.util.List;

public class ShareChannelAdapter extends BaseAdapter implements DragGridView.OnDragListener {

    private List<ShareTarget> channels = new ArrayList<>();
    private LayoutInflater inflater;

    public ShareChannelAdapter(List<ShareTarget> channels, int pageNum) {

        // Example: page 1 with 8 items per page covers indices 8 to 15.
        int start = pageNum * SharePagerAdapter.ITEMS_PER_PAGE;
        int end = start + SharePagerAdapter.ITEMS_PER_PAGE;
        int i = start;
        // Both bounds apply, so with 11 channels, page 1 gets indices 8 to 10, three items; a page
        // past the end gets none.
        while (i < channels.size() && i < end) {
            this.channels.add(channels.get(i));
            i++;
        }
    }

    @Override
    public int getCount() {
        return channels.size();
    }

    @Override
    public Object getItem(int position) {
        return channels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChannelViewHolder holder;
        ShareTarget target = channels.get(position);
        if (convertView == null) {
            if (inflater == null) {
                // The inflater is created lazily from the parent's context, because the
                // constructor receives no Context.
                inflater = LayoutInflater.from(parent.getContext());
            }
            convertView = inflater.inflate(R.layout.item_share_channel, null);
            holder = new ChannelViewHolder();
            holder.name = convertView.findViewById(R.id.tv_app_name);
            holder.icon = convertView.findViewById(R.id.img_app_icon);
            convertView.setTag(holder);
        } else {
            holder = (ChannelViewHolder) convertView.getTag();
        }
        // Label and icon are set on every call, since a recycled view still shows the previous
        // target.
        holder.name.setText(target.label);
        holder.icon.setImageDrawable(target.icon);
        return convertView;
    }

    @Override
    public void moveItem(int oldPos, int newPos) {

    }

    @Override
    public void removeItem(int pos) {

    }

    @Override
    public void setHiddenPosition(int position) {

    }

    class ChannelViewHolder {
        TextView name;
        ImageView icon;
    }
}
