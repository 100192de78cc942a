/*
 * Binds a single AppInfo to a one-app row with an icon, a title and a divider, where the whole row
 * is the click target. A tap records a statistics event, then stops with a toast when offline or
 * with a logged error when pkgName is empty. Otherwise it shows the NetworkErrorPlaceholder state
 * on the shared placeholder manager and asks AppWallManager to open the app store for the entry,
 * passing the holder's context as an Activity.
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
import androidx.recyclerview.widget.RecyclerView;

import com.weldevia.android.R;
import com.weldevia.android.data.appwall.AppWallManager;
import com.weldevia.android.data.appwall.model.AppInfo;
import com.weldevia.android.ui.widget.placeholder.state.NetworkErrorPlaceholder;
import com.weldevia.android.ui.widget.placeholderview.core.PlaceHolderManagerImpl;
import com.weldevia.android.util.GlideUtils;
import com.weldevia.android.util.multitype.ItemViewBinder;
import com.weldevia.android.util.ToastHelper;
import com.weldevia.android.util.statistics.StatisticsSender;
import com.weldevia.framework.utils.log.Logger2;
import com.weldevia.framework.utils.NetworkUtils;

/**
 * 单列名称
 */
public class SingleGameAdapter extends ItemViewBinder<AppInfo, SingleGameAdapter.SingleGameViewHolder> {

    /**
     * Shared by every holder this binder creates.
     */
    private PlaceHolderManagerImpl placeholderView;

    public SingleGameAdapter(@NonNull PlaceHolderManagerImpl placeholderView) {
        this.placeholderView = placeholderView;
    }
    @NonNull
    @Override
    protected SingleGameViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View root = inflater.inflate(R.layout.item_app_gallery_games_single, parent, false);
        return new SingleGameViewHolder(root, placeholderView);
    }

    @Override
    protected void onBindViewHolder(@NonNull SingleGameViewHolder holder, @NonNull AppInfo item) {
        holder.bind(item);
    }

    static class SingleGameViewHolder extends RecyclerView.ViewHolder {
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
        @NonNull
        private PlaceHolderManagerImpl placeholderView;

        SingleGameViewHolder(@NonNull View itemView,
                             @NonNull PlaceHolderManagerImpl placeholderView) {
            super(itemView);
            this.placeholderView = placeholderView;
            // Cast to Activity on click, so rows must be inflated with an Activity context or the
            // cast throws ClassCastException.
            context = itemView.getContext();
            icon = itemView.findViewById(R.id.icon);
            name = itemView.findViewById(R.id.name);
            getButton = itemView.findViewById(R.id.get);
            divider = itemView.findViewById(R.id.divider);
        }

        public void bind(@NonNull final AppInfo appInfo) {
            // The corner radius is a dimension resource converted to pixels before it reaches
            // GlideUtils.
            GlideUtils.loadThemedImage(icon, appInfo.iconUrl,
                    context.getResources().getDimensionPixelSize(R.dimen.app_gallery_item_round_radius), true, true);
            name.setText(appInfo.pkgTitle);
            // Each bind replaces the previous listener, so a recycled row always opens the app it
            // currently shows.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Recorded before the checks, so offline taps and entries without a package
                    // still count.
                    StatisticsSender.getInstance().sendStatisticsWithExpands("ADD_PAGE",
                            "recommend_more_click", new String[] {appInfo.offerId,
                                    appInfo.pkgName},false);
                    if (!NetworkUtils.isNetworkAvailable()) {
                        ToastHelper
                                .showToastSafely(context.getString(R.string.network_send_error));
                        return;
                    }
                    // TextUtils.isEmpty rejects both a null and an empty pkgName; appInfo itself
                    // must be non-null, because bind dereferences it directly.
                    if (TextUtils.isEmpty(appInfo.pkgName)) {
                        Logger2.e("AppGallerySingleBinder", new Object[]{"跳转GP，包名为空"});
                        return;
                    }
                    placeholderView.show(NetworkErrorPlaceholder.class);
                    AppWallManager.getInstance().openAppStore((Activity)context,
                            appInfo, placeholderView);
                }
            });
            // selected=true hides the divider with GONE, and false shows it.
            divider.setVisibility(appInfo.selected ? View.GONE : View.VISIBLE);
        }
    }
}
