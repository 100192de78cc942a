/*
 * Binds an AppGalleryTitleBean to a header row by inflating item_app_gallery_title and writing the
 * bean's title into its TextView.
 */
package com.weldevia.android.ui.adapter.appgallery;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.weldevia.android.R;
import com.weldevia.android.data.model.AppGalleryTitleBean;
import com.weldevia.android.util.multitype.ItemViewBinder;

public class TitleAdapter extends ItemViewBinder<AppGalleryTitleBean, TitleAdapter.TitleViewHolder> {
    @NonNull
    @Override
    protected TitleViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View root = inflater.inflate(R.layout.item_app_gallery_title, parent, false);
        return new TitleViewHolder(root);
    }

    @Override
    protected void onBindViewHolder(@NonNull TitleViewHolder holder, @NonNull AppGalleryTitleBean item) {
        // Set on every bind so a recycled header never keeps the title of the previous section.
        holder.titleView.setText(item.getTitle());
    }

    static class TitleViewHolder extends RecyclerView.ViewHolder {
        @NonNull
        private final TextView titleView;
        TitleViewHolder(@NonNull View itemView) {
            super(itemView);
            // Looked up once per holder and reused across rebinds.
            titleView = itemView.findViewById(R.id.title);
        }
    }
}
