/*
 * Binds an AppGalleryPollingBean to a horizontally scrolling strip of game cards. Each holder owns
 * a nested RecyclerView with a horizontal LinearLayoutManager and an item decoration that spaces
 * the cards. A MultiTypeAdapter renders each AppInfo through AppGalleryGamesCardAdapter, which
 * receives the binder's placeholder manager. bind copies the bean's list into the holder's items
 * field, which the decoration reads to find the last card, and into the inner adapter before a
 * full refresh.
 */
package com.weldevia.android.ui.adapter.appgallery;

import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.weldevia.android.R;
import com.weldevia.android.data.appwall.model.AppInfo;
import com.weldevia.android.data.model.AppGalleryPollingBean;
import com.weldevia.android.ui.widget.placeholderview.core.PlaceHolderManagerImpl;
import com.weldevia.android.util.multitype.ItemViewBinder;
import com.weldevia.android.util.multitype.MultiTypeAdapter;
import com.weldevia.android.util.LargeScreenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 一排游戏
 */
public class GamesRowAdapter extends ItemViewBinder<AppGalleryPollingBean, GamesRowAdapter.GamesRowViewHolder> {

    private PlaceHolderManagerImpl placeholderView;

    public GamesRowAdapter(@NonNull PlaceHolderManagerImpl placeholderView) {
        this.placeholderView = placeholderView;
    }

    @NonNull
    @Override
    protected GamesRowViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View root = inflater.inflate(R.layout.item_app_gallery_games_1rown, parent, false);
        return new GamesRowViewHolder(root, placeholderView);
    }

    @Override
    protected void onBindViewHolder(@NonNull GamesRowViewHolder holder, @NonNull AppGalleryPollingBean item) {
        holder.bind(item);
    }

    static class GamesRowViewHolder extends RecyclerView.ViewHolder {
        @NonNull
        private final Context context;
        @NonNull
        private final RecyclerView recyclerView;
        @NonNull
        private final MultiTypeAdapter adapter;
        @NonNull
        private PlaceHolderManagerImpl placeholderView;
        /**
         * Current list of the strip, read by the item decoration; it starts empty and is replaced
         * on every bind, possibly by null, which the decoration tolerates.
         */
        private List<AppInfo> items = new ArrayList<>();

        GamesRowViewHolder(@NonNull View itemView,
                           @NonNull PlaceHolderManagerImpl placeholderView) {
            super(itemView);
            this.placeholderView = placeholderView;
            context = itemView.getContext();
            recyclerView = itemView.findViewById(R.id.recycler_view);
            // Fixed size tells the RecyclerView that changes to its content do not change its own
            // bounds, so refreshes skip resizing the strip.
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(new LinearLayoutManager(itemView.getContext(),
                    LinearLayoutManager.HORIZONTAL, false));
            recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(@NonNull Rect outRect,
                                      @NonNull View view,
                                      @NonNull RecyclerView parent,
                                      @NonNull RecyclerView.State state) {
                    // Adapter position of the card; NO_POSITION (-1) matches neither the
                    // first-card nor the last-card test and gets the middle spacing.
                    final int position = parent.getChildAdapterPosition(view);
                    int startSpacing = 0;
                    int endSpacing = 0;
                    // With three cards, position 0 gets (start margin, 0), position 1 gets (end
                    // margin, 0) and position 2 gets (end margin, start margin); with a single
                    // card the position 0 branch wins, so that card has no end spacing.
                    if (position == 0) {
                        // 第一个item，左端间距用于边缘对齐，右端间距随item宽度适配
                        startSpacing = context.getResources().getDimensionPixelSize(R.dimen.app_gallery_1rown_start_margin);
                    }else if (items != null && !items.isEmpty() && position == items.size() - 1){
                        // 最后一个item ，左端间距用于后续item对齐，右端间距用于边缘对齐
                        startSpacing = context.getResources().getDimensionPixelSize(R.dimen.app_gallery_1rown_end_margin);
                        endSpacing = context.getResources().getDimensionPixelSize(R.dimen.app_gallery_1rown_start_margin);
                    } else {
                        // 中间item，左端间距用于后续item对齐，右端间距随item宽度适配
                        startSpacing = context.getResources().getDimensionPixelSize(R.dimen.app_gallery_1rown_end_margin);
                    }
                    // Only horizontal offsets are set, so top and bottom stay 0.
                    outRect.set(startSpacing, 0, endSpacing, 0);
                }
            });
            adapter = new MultiTypeAdapter();
            // Registered once per holder, so recycled holders reuse the same inner adapter and
            // card binder.
            adapter.register(AppInfo.class, new AppGalleryGamesCardAdapter(this.placeholderView));
            recyclerView.setAdapter(adapter);
            // Snapping to the nearest card is attached only on non-pad screens; on pads the strip
            // scrolls freely.
            if (!LargeScreenHelper.isPad(itemView.getContext())){
                androidx.recyclerview.widget.LinearSnapHelper snapHelper = new androidx.recyclerview.widget.LinearSnapHelper();
                snapHelper.attachToRecyclerView(recyclerView);
            }
        }

        public void bind(@NonNull AppGalleryPollingBean item) {
            // Assigning items before refreshing keeps the decoration's last-card test in step with
            // the data the inner adapter shows.
            items = item.getData();
            adapter.setItems(item.getData());
            // A full refresh rebinds every card, since the new list can differ from the recycled
            // holder's old one in both length and content.
            adapter.notifyDataSetChanged();
        }
    }
}
