/*
 * Binds a Footer item to a static footer row inflated from item_app_gallery_footer; no data from
 * the item reaches the view.
 */
package com.weldevia.android.ui.adapter.appgallery;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.weldevia.android.R;
import com.weldevia.android.data.model.Footer;
import com.weldevia.android.util.multitype.ItemViewBinder;

public class FooterAdapter extends ItemViewBinder<Footer, FooterAdapter.FooterViewHolder> {
    @NonNull
    @Override
    protected FooterViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View root = inflater.inflate(R.layout.item_app_gallery_footer, parent, false);
        return new FooterViewHolder(root);
    }

    /**
     * Nothing is bound because the footer view carries no per-item content, so rebinding a
     * recycled holder leaves it as it was.
     */
    @Override
    protected void onBindViewHolder(@NonNull FooterViewHolder holder, @NonNull Footer item) {

    }

    static class FooterViewHolder extends RecyclerView.ViewHolder {
        public FooterViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }
}
