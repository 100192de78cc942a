/*
 * Binds an AppGalleryBean to a row that shows two app cells side by side, each with an icon, a
 * title and a divider. onCreateViewHolder inflates the row and passes the binder's placeholder
 * manager to the holder. onBindViewHolder then takes the bean's first two AppInfo entries and
 * binds them to the first and second cell. A tap on either cell records a statistics event and
 * checks the network and the package name. It then shows the NetworkErrorPlaceholder state on the
 * shared placeholder manager and asks AppWallManager to open the app store for that entry.
 */
package com.weldevia.android.ui.adapter.appgallery;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.weldevia.android.R;
import com.weldevia.android.data.appwall.AppWallManager;
import com.weldevia.android.data.appwall.model.AppInfo;
import com.weldevia.android.data.model.AppGalleryBean;
import com.weldevia.android.ui.widget.placeholder.state.NetworkErrorPlaceholder;
import com.weldevia.android.ui.widget.placeholderview.core.PlaceHolderManagerImpl;
import com.weldevia.android.util.GlideUtils;
import com.weldevia.android.util.multitype.ItemViewBinder;
import com.weldevia.android.util.ToastHelper;
import com.weldevia.android.util.statistics.StatisticsSender;
import com.weldevia.framework.utils.log.Logger2;
import com.weldevia.framework.utils.NetworkUtils;

/**
 * 2行
 */
public class AppRowAdapter extends ItemViewBinder<AppGalleryBean, AppRowAdapter.AppRowViewHolder> {

    /**
     * Placeholder manager handed to every holder this binder creates, so all rows drive the same
     * placeholder views.
     */
    private PlaceHolderManagerImpl placeholderView;

    public AppRowAdapter(@NonNull PlaceHolderManagerImpl placeholderView) {
        this.placeholderView = placeholderView;
    }

    @NonNull
    @Override
    protected AppRowViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View root = inflater.inflate(R.layout.item_app_gallery_app_1rown, parent, false);
        return new AppRowViewHolder(root, placeholderView);
    }

    @Override
    protected void onBindViewHolder(@NonNull AppRowViewHolder holder, @NonNull AppGalleryBean item) {
        // The bean's data array must hold at least two entries, or indexing throws
        // ArrayIndexOutOfBoundsException; index 0 fills the first cell and index 1 the second,
        // which may be null.
        final AppInfo appInfo = item.getData()[0];
        final AppInfo appInfo2 = item.getData()[1];
        // bindFirst dereferences its argument directly, so the first entry must be non-null; only
        // bindSecond accepts a missing app.
        holder.bindFirst(appInfo);
        holder.bindSecond(appInfo2);
    }

    /**
     * Holds the views of both cells, looked up once per row, plus the context and placeholder
     * manager the click handlers need.
     */
    static class AppRowViewHolder extends RecyclerView.ViewHolder {
        @NonNull
        private final Context context;
        @NonNull
        private final ImageView icon;
        @NonNull
        private final TextView name;
        @NonNull
        private final TextView getButton;
        @NonNull
        private final View divider;
        /**
         * The two ConstraintLayouts are the click targets of the first and second cell, and the
         * second one is also hidden when its slot is empty.
         */
        private ConstraintLayout itemOne;
        @NonNull
        private final ImageView icon2;
        @NonNull
        private final TextView name2;
        @NonNull
        private final TextView getButton2;
        @NonNull
        private final View divider2;
        private ConstraintLayout itemTwo;
        @NonNull
        private PlaceHolderManagerImpl placeholderView;

        AppRowViewHolder(@NonNull View itemView,
                         @NonNull PlaceHolderManagerImpl placeholderView) {
            super(itemView);
            this.placeholderView = placeholderView;
            // Context of the inflated row, used for resources and toast text and cast to Activity
            // when opening the store, so the row must be inflated under an Activity context or the
            // cast throws ClassCastException.
            context = itemView.getContext();
            icon = itemView.findViewById(R.id.icon);
            name = itemView.findViewById(R.id.name);
            getButton = itemView.findViewById(R.id.get);
            divider = itemView.findViewById(R.id.divider);
            itemOne = itemView.findViewById(R.id.item_one);

            icon2 = itemView.findViewById(R.id.icon2);
            name2 = itemView.findViewById(R.id.name2);
            getButton2 = itemView.findViewById(R.id.get2);
            divider2 = itemView.findViewById(R.id.divider2);
            itemTwo = itemView.findViewById(R.id.item_two);
        }

        public void bindSecond(@NonNull final AppInfo appInfo){
            // A null entry or one with a null pkgName hides the second cell with INVISIBLE, which,
            // unlike GONE, keeps its space in the layout; for example, a bean whose second slot is
            // null shows one app beside an empty gap.
            if (appInfo == null || appInfo.pkgName == null){
                itemTwo.setVisibility(View.INVISIBLE);
                return;
            }
            // Visibility is reset on every successful bind because a recycled holder may still
            // carry INVISIBLE from an earlier bean with an empty second slot.
            itemTwo.setVisibility(View.VISIBLE);
            GlideUtils.loadThemedImage(icon2, appInfo.iconUrl,
                    context.getResources().getDimensionPixelSize(R.dimen.app_gallery_item_round_radius), true, true);
            name2.setText(appInfo.pkgTitle);
            itemTwo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tap is counted before the network and package checks, so it is recorded
                    // even when the store is never opened.
                    StatisticsSender.getInstance().sendStatisticsWithExpands("ADD_PAGE",
                            "recommend_more_click", new String[] {appInfo.offerId,
                                    appInfo.pkgName},false);
                    if (!NetworkUtils.isNetworkAvailable()) {
                        ToastHelper
                                .showToastSafely(context.getString(R.string.network_send_error));
                        return;
                    }
                    // An empty but non-null pkgName gets past the bind-time check and is stopped
                    // here with a logged error.
                    if (TextUtils.isEmpty(appInfo.pkgName)) {
                        Logger2.e("AppGallerySingleBinder", new Object[]{"跳转GP，包名为空"});
                        return;
                    }
                    // The NetworkErrorPlaceholder state is shown before the store request, and the
                    // same manager is then passed to openAppStore.
                    placeholderView.show(NetworkErrorPlaceholder.class);
                    AppWallManager.getInstance().openAppStore((Activity)context,
                            appInfo, placeholderView);
                }
            });
            // Selected entries hide their divider: selected=true gives GONE and false gives
            // VISIBLE.
            divider2.setVisibility(appInfo.selected ? View.GONE : View.VISIBLE);
        }
        public void bindFirst(@NonNull final AppInfo appInfo) {
            // The corner radius is a dimension resource converted to pixels; the two true flags go
            // to GlideUtils unchanged.
            GlideUtils.loadThemedImage(icon, appInfo.iconUrl,
                    context.getResources().getDimensionPixelSize(R.dimen.app_gallery_item_round_radius), true, true);
            name.setText(appInfo.pkgTitle);
            itemOne.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StatisticsSender.getInstance().sendStatisticsWithExpands("ADD_PAGE",
                            "recommend_more_click", new String[] {appInfo.offerId
                                    , appInfo.pkgName},false);
                    // Offline taps stop here with a toast and leave the placeholder untouched.
                    if (!NetworkUtils.isNetworkAvailable()) {
                        ToastHelper
                                .showToastSafely(context.getString(R.string.network_send_error));
                        return;
                    }
                    if (TextUtils.isEmpty(appInfo.pkgName)) {
                        Logger2.e("AppGallerySingleBinder", new Object[]{"跳转GP，包名为空"});
                        return;
                    }
                    placeholderView.show(NetworkErrorPlaceholder.class);
                    AppWallManager.getInstance().openAppStore((Activity)context,
                            appInfo, placeholderView);
                }
            });
            // Same divider rule as the second cell: GONE when selected, VISIBLE otherwise.
            divider.setVisibility(appInfo.selected ? View.GONE : View.VISIBLE);
        }
    }
}
