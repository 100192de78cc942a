/*
 * Binds AppInfo items to clickable game cards in a RecyclerView list. The binder inflates one card
 * layout per holder and passes its placeholder manager into each holder. Each bind fills in the
 * image and title and installs a click listener. On click, a statistics event is sent first and
 * then the network and package-name checks run. Only if both pass is the network-error placeholder
 * shown and the app store opened through AppWallManager with that same placeholder manager.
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
import com.weldevia.framework.utils.NetworkUtils;
import com.weldevia.framework.utils.log.Logger2;

public class AppGalleryGamesCardAdapter extends ItemViewBinder<AppInfo, AppGalleryGamesCardAdapter.CardViewHolder>  {
    /**
     * Shared by every holder this binder creates, so all cards in the list drive one placeholder
     * view.
     */
    private PlaceHolderManagerImpl placeholderView;
    public AppGalleryGamesCardAdapter(@NonNull PlaceHolderManagerImpl placeholderView) {
        this.placeholderView = placeholderView;
    }
    @NonNull
    @Override
    protected CardViewHolder onCreateViewHolder(@NonNull LayoutInflater layoutInflater, @NonNull ViewGroup viewGroup) {
        // Inflated with attachToRoot false because RecyclerView attaches the item view itself.
        View view = layoutInflater.inflate(R.layout.item_app_gallery_games_card, viewGroup, false);
        return new CardViewHolder(view, placeholderView);
    }

    @Override
    protected void onBindViewHolder(@NonNull CardViewHolder cardViewHolder, @NonNull AppInfo appInfo) {
        cardViewHolder.bind(appInfo);
    }

    /**
     * Looks up the card's child views once per inflation, so binding a recycled holder only
     * updates content.
     */
    static class CardViewHolder extends RecyclerView.ViewHolder {

        @NonNull private final View cardView;
        @NonNull private final TextView nameView;
        @NonNull private final ImageView imageView;
        @NonNull private final Context context;
        @NonNull
        private PlaceHolderManagerImpl placeholderView;
        CardViewHolder(@NonNull View itemView, @NonNull PlaceHolderManagerImpl placeholderView) {
            super(itemView);
            this.placeholderView = placeholderView;
            cardView = itemView;
            // The click handler casts this context to Activity, so the card must be inflated from
            // an Activity-backed context.
            context = cardView.getContext();
            nameView = cardView.findViewById(R.id.name);
            imageView = cardView.findViewById(R.id.img);
        }

        public void bind(@NonNull AppInfo app) {

            // The recommendation image takes priority, and the icon URL is used when it is null or
            // empty. Both branches pass the same pixel size and flags.
            if (!TextUtils.isEmpty(app.recommendImgUrl)){
                int imgWidth = context.getResources().getDimensionPixelSize(R.dimen.app_gallery_polling_item_round_radius);
                GlideUtils.loadThemedImage(imageView,app.recommendImgUrl,imgWidth,false,true);
            }else{
                int imgWidth = context.getResources().getDimensionPixelSize(R.dimen.app_gallery_polling_item_round_radius);
                GlideUtils.loadThemedImage(imageView, app.iconUrl,imgWidth,false,true);
            }

            nameView.setText(app.pkgTitle);
            // A new listener replaces the previous one on every bind, so a recycled card always
            // acts on the app it currently shows.
            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sent before the checks, so a click is counted even when offline or when the
                    // package name is empty.
                    StatisticsSender.getInstance().sendStatisticsWithExpands("ADD_PAGE", "recommend_head_click",  new String[]{  app.offerId, app.pkgName, }, false);
                    if (!NetworkUtils.isNetworkAvailable()) {
                        ToastHelper.showToastSafely(context.getString(R.string.network_send_error));
                        return;
                    }

                    if (TextUtils.isEmpty(app.pkgName)) {
                        Logger2.logError("AppGalleryCardBinder", new Object[]{"跳转GP，包名为空"});
                        return;
                    }
                    // Shown before the store request starts, and the same manager is handed to
                    // openAppStore.
                    placeholderView.show(NetworkErrorPlaceholder.class);

                    AppWallManager.getInstance().openAppStore((Activity) context, app,placeholderView);
                }
            });
        }
    }
}
