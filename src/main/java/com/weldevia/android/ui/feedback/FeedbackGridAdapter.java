/*
 * Supplies the cells for one page of a grid. The constructor copies at most ITEMS_PER_PAGE entries
 * of the shared list, starting at pageIndex times that size, and getView shows each entry's label
 * and icon through a recycled holder.
 */
package com.weldevia.android.ui.feedback;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldevia.android.R;
import com.weldevia.framework.utils.SystemPropertyReader;

import java.util.ArrayList;
import java.util.List;

public class FeedbackGridAdapter extends BaseAdapter {
    private List<MailAppInfo> items;
    private LayoutInflater inflater;

    public FeedbackGridAdapter(List<MailAppInfo> items, int pageIndex) {
        this.items = new ArrayList<>();
        // With 4 items per page and 6 items, page 1 covers indices 4 to 7, but the size bound
        // stops the loop after index 5, which leaves two cells.
        int begin = pageIndex * FeedbackPagerAdapter.ITEMS_PER_PAGE;
        int end = begin + FeedbackPagerAdapter.ITEMS_PER_PAGE;
        for (int i = begin; i < items.size() && i < end; i++) {
            this.items.add(items.get(i));
        }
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
        ViewHolder holder;
        MailAppInfo item = items.get(position);
        if (convertView == null) {
            if (inflater == null) {
                inflater = LayoutInflater.from(parent.getContext());
            }
            // Inflated without a parent, so the grid does not apply the item layout's root layout
            // params at inflate time.
            convertView = inflater.inflate(R.layout.item_mail_feedback, null);
            holder = new ViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.app_name);
            holder.iconView = (ImageView) convertView.findViewById(R.id.app_icon);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.nameView.setText(item.label);
        holder.iconView.setImageDrawable(item.icon);

        // Padding is set in both branches because a recycled view may still carry the previous
        // item's padding. The values are raw pixels, not dp.
        if (SystemPropertyReader.isIconPaddingRequired() && item.iconPadded) {
            holder.iconView.setPadding(12, 12, 12, 12);
        } else {
            holder.iconView.setPadding(0, 0, 0, 0);
        }
        return convertView;
    }

    class ViewHolder {
        TextView nameView;
        ImageView iconView;
    }
}
