/*
 * Displays apps in titled groups on top of GroupedRecyclerAdapter: each group gets a header with
 * its label and app count, and each app gets a row with name, icon and a selection mark. Tapping
 * an app row flips the mark, copies it into the model's checked flag and tells the
 * AppCheckListener. getCheckedApps later walks every group to gather the checked apps. The search
 * icon shows only on the first group's header when showSearch is set, and its taps go to the
 * TitleClickListener.
 */
package com.weldevia.android.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.weldevia.android.R;
import com.weldevia.android.data.model.AppItemModel;
import com.weldevia.android.data.model.AppsCloneGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Clone app group adapter.
 */
public class CloneAppGroupAdapter
        extends GroupedRecyclerAdapter<AppsCloneGroup, CloneAppGroupAdapter.GroupViewHolder, CloneAppGroupAdapter.AppViewHolder> {

    /**
     * Fixed at construction; decides whether the first header shows the search icon.
     */
    private boolean showSearch;

    /***
     * Constructor.
     */
    public CloneAppGroupAdapter(List<AppsCloneGroup> groups,
                                boolean showSearch) {
        super(groups);
        this.showSearch = showSearch;
    }

    @NonNull
    public List<AppItemModel> getCheckedApps() {
        List<AppItemModel> apps = new ArrayList<>();
        // Visits groups in order and items by index, so the result keeps display order; null items
        // are skipped.
        for (AppsCloneGroup group : groups) {
            for (int i=0; i<group.size(); i++) {
                AppItemModel app = group.getItem(i);
                if (app != null && app.checked) {
                    // Clears isNeedDown on every app it returns, so this call changes the models
                    // as well as reading them.
                    app.isNeedDown = false;
                    apps.add(app);
                }
            }
        }
        return apps; 
    }

    @Override
    protected CloneAppGroupAdapter.GroupViewHolder
    createGroupViewHolder(ViewGroup parent) {
        View root = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.clone_app_item_group_layout, parent, false);
        return new CloneAppGroupAdapter.GroupViewHolder(root);
    }

    private AppCheckListener appCheckListener;
    public void setOnAppCheckListener(AppCheckListener groupClickListener) {
        this.appCheckListener = groupClickListener;
    }

    @Override
    protected void bindGroupViewHolder(CloneAppGroupAdapter.GroupViewHolder holder, int groupIndex) {
        // Headers are recycled, so visibility is set on both branches; without the GONE branch a
        // recycled first header could show the icon on another group.
        if (groupIndex == 0 && showSearch) {
            holder.searchIcon.setVisibility(View.VISIBLE);
        } else {
            holder.searchIcon.setVisibility(View.GONE);
        }
        // The listener is read at bind time, so one set afterwards only reaches headers bound
        // later.
        holder.setTitleClickListener(titleClickListener);
        holder.bind(getGroup(groupIndex));
    }

    private TitleClickListener titleClickListener;
    public void setOnTitleClickListener(TitleClickListener childClickListener) {
        this.titleClickListener = childClickListener;
    }

    @Override
    protected AppViewHolder createChildViewHolder(ViewGroup parent) {
        View root = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_grid_select_app, parent, false);
        return new AppViewHolder(root);
    }

    @Override
    protected void bindChildViewHolder(AppViewHolder holder, int groupIndex, int childIndex, boolean isLastChild) {
        AppItemModel item = getGroup(groupIndex).getItem(childIndex);
        if (item != null) {
            holder.bind(item);
            // Set on every bind so the click closes over this item and the indices of this bind;
            // it replaces any child click listener the base class put on the row when it was
            // created.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The view's selected state is the source of the toggle; copying it into the
                    // model lets later binds and getCheckedApps see the choice.
                    holder.checkBox.setSelected(!holder.checkBox.isSelected());
                    item.checked = holder.checkBox.isSelected();
                    if (appCheckListener != null) {
                        appCheckListener.onAppChecked(item, groupIndex, childIndex);
                    }
                }
            });
        }
    }

    @Override
    protected int getChildCount(AppsCloneGroup group) {
        // The group's size is what the base class uses to lay out flat positions.
        return group.size();
    }

    public interface TitleClickListener {
        void onTitleClick();
    }

    public interface AppCheckListener {
        void onAppChecked(AppItemModel item, int groupIndex, int positionIndex);
    }


    /**
     * Holds header views; its own listener field lets the search icon call whichever listener the
     * adapter handed over at the last bind.
     */
    static class GroupViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private ImageView searchIcon;
        public GroupViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.title);
            searchIcon = itemView.findViewById(R.id.search);
        }

        private void bind(AppsCloneGroup group) {
            android.content.Context context = titleView.getContext();
            // The title is the formatted string resource filled with the group's label and its app
            // count.
            titleView.setText(context.getString(R.string.app_clones_group_title,
                    group.getLabel(context),
                    String.valueOf(group.size())));
            searchIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (titleClickListener != null) {
                        titleClickListener.onTitleClick();
                    }
                }
            });
        }

        private TitleClickListener titleClickListener;
        public void setTitleClickListener(TitleClickListener titleClickListener) {
            this.titleClickListener = titleClickListener;
        }
    }

    /**
     * Row for one app; checkBox is an ImageView whose selected state serves as the check mark.
     */
    static class AppViewHolder extends RecyclerView.ViewHolder {
        TextView appName;
        ImageView appIcon;
        ImageView checkBox;
        public AppViewHolder(@NonNull View itemView) {
            super(itemView);
            appName = itemView.findViewById(R.id.tv_app_name);
            appIcon = itemView.findViewById(R.id.img_app_icon);
            checkBox = itemView.findViewById(R.id.ck_select_app);
        }

        private void bind(AppItemModel app) {
            appName.setText(app.getAppName());
            appIcon.setImageDrawable(app.getLogoDrawable());
            checkBox.setSelected(app.checked);
        }
    }

}
