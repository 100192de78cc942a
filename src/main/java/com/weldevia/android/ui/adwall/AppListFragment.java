/*
 * Shows the installed apps that can be cloned as a grid of groups, lets the user check some, and
 * installs the checked ones through InstalledAppManager. onCreate reads the fromAppWall flag and
 * marks a load as pending. onCreateView builds the grid, adapter and placeholder, and registers
 * this fragment as an InstalledAppManager listener. The first onResume runs loadApps, which
 * gathers groups on a background thread and hands them to the adapter on the main thread. Check
 * callbacks keep the clone button and title count in step with the adapter's checked list, and a
 * clone run ends in onLoadFinished finishing the activity.
 */
package com.weldevia.android.ui.adwall;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.weldevia.android.R;
import com.weldevia.android.appinstall.InstalledAppManager;
import com.weldevia.android.data.model.AppItemModel;
import com.weldevia.android.data.model.AppsCloneGroup;
import com.weldevia.android.ui.activity.AppWallActivity;
import com.weldevia.android.ui.adapter.CloneAppGroupAdapter;
import com.weldevia.android.ui.widget.SpacingItemDecoration;
import com.weldevia.android.ui.widget.placeholder.PlaceHolderManagerProvider;
import com.weldevia.android.ui.widget.placeholder.state.NetworkErrorPlaceholder;
import com.weldevia.android.ui.widget.placeholderview.core.PlaceHolderManager;
import com.weldevia.android.util.LargeScreenHelper;
import com.weldevia.android.util.statistics.StatisticsSender;
import com.weldevia.framework.utils.DensityUtil;
import com.weldevia.framework.utils.MainHandler;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.yokeyword.fragmentation.SupportActivity;
import me.yokeyword.fragmentation.SupportFragment;

public class AppListFragment extends SupportFragment
        implements InstalledAppManager.AppListListener,
        AppSearchFragment.SearchListener,
        AppSearchFragment.AppProvider,
        AppSearchFragment.CheckListener,
        View.OnClickListener,
        CloneAppGroupAdapter.AppCheckListener, CloneAppGroupAdapter.TitleClickListener {

    private RecyclerView recyclerView;
    private TextView cloneButton;
    private ImageView emptyView;
    private FrameLayout contentContainer;
    private PlaceHolderManager placeholderManager;
    private LinearLayout navBar;
    private ImageView searchButton;
    public TextView titleView;
    private CloneAppGroupAdapter adapter;
    /**
     * Maps package name to app and is rebuilt on a background thread by each loadApps from the
     * clone groups; findApp reads it, and it stays empty until the first load fills it.
     */
    private Map<String, AppItemModel> appsByPackage = new HashMap<>();
    /**
     * Set only by cloneSelectedApps and cleared by onLoadFinished; while it is true, loadApps
     * leaves the placeholder up and onLoadFinished finishes the activity.
     */
    private boolean cloning = false;

    private static final String FROM_APP_WALL_KEY = "bundle_from_app_wall";
    /**
     * When true, the nav bar is hidden, loadApps shows no loading placeholder, checks do not
     * update the title count, and each visible event sends an add_show statistic.
     */
    private boolean fromAppWall;
    /**
     * Held per instance. After onCreate, the next onResume of this instance runs loadApps and
     * clears it.
     */
    private boolean pendingLoad = false;

    /**
     * Leaves fromAppWall false when there are no arguments or the key is absent.
     */
    private void readArguments() {
        if (getArguments() != null) {
            fromAppWall = getArguments().getBoolean(FROM_APP_WALL_KEY, false);
        }
    }

    /**
     * With nothing checked there is nothing to install, so the activity just closes. Otherwise the
     * placeholder goes up and cloning is set before installApps, so that a later onLoadFinished
     * knows to finish the activity.
     */
    private void cloneSelectedApps() {
        List<AppItemModel> checked = adapter.getCheckedApps();
        if (checked.isEmpty()) {
            _mActivity.finish();
            return;
        }
        onQuery(getString(R.string.cloning_application));
        cloning = true;
        InstalledAppManager.getInstance().installApps(checked);
    }

    @Override
    public void onTitleClick() {
        // The search page is attached only when the parent is an AdWallFragment; under any other
        // parent a title click does nothing.
        if(getParentFragment() != null && getParentFragment() instanceof AdWallFragment) {
            ((AdWallFragment) getParentFragment()).attachView(AppSearchFragment.newInstance(this, this,true));
        }
    }


    /**
     * Uses the adapter, views and placeholderManager created in initViews, so it must run after
     * onCreateView; onResume guarantees that order.
     */
    protected void loadApps() {
        if(!fromAppWall)
            onQuery(getString(R.string.loading));
        MainHandler.runInBackground(new Runnable() {
            @Override
            public void run() {
                // Blocks this background thread until InstalledAppManager has every app, so the
                // groups read next are complete.
                if (!InstalledAppManager.getInstance().allAppsReady)
                    InstalledAppManager.getInstance().waitForAllApps();
                List<AppsCloneGroup> groups = InstalledAppManager.getInstance().getCloneGroups();

                // Cleared first so that packages gone since the last load are no longer returned
                // by findApp.
                appsByPackage.clear();
                for (AppsCloneGroup grp : groups) {
                    for (int i = 0; i < grp.size(); i++) {
                        AppItemModel app = grp.getItem(i);
                        if (app != null)
                            appsByPackage.put(app.getPackageName(), app);
                    }
                }
                MainHandler.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // The background work can outlast the fragment, and touching views after
                        // detach or while the activity finishes would fail.
                        if (!isAdded() || requireActivity().isFinishing())
                            return;
                        // During a clone run the placeholder stays up until onLoadFinished removes
                        // it.
                        if (!cloning)
                            onClear();

                        if (groups.isEmpty()) {
                            emptyView.setVisibility(View.VISIBLE);
                        } else {
                            emptyView.setVisibility(View.GONE);
                        }
                        adapter.replaceGroups(groups);
                        // The count starts at zero checked, and the total is the adapter's child
                        // count after replaceGroups, e.g. arguments "0" and "12" for twelve apps
                        // across all groups.
                        titleView.setText(getString(R.string.app_select_count, String.valueOf(0), String.valueOf(adapter.getTotalChildCount())));
                        List<AppItemModel> checked = adapter.getCheckedApps();
                        cloneButton.setEnabled(!checked.isEmpty());
                    }
                });
            }
        });
    }

    @Override
    public void onClear() {
        // Removes the error placeholder both from an AppWallActivity host, when it has one, and
        // from this fragment's own container.
        SupportActivity activity = _mActivity;
        if(activity != null && activity instanceof AppWallActivity) {
            if(((AppWallActivity) activity).placeholderView != null)
                ((AppWallActivity) activity).placeholderView.remove(NetworkErrorPlaceholder.class);
        }
        placeholderManager.remove(NetworkErrorPlaceholder.class);
    }

    @Override
    public void onLoadFinished() {
        // Reacts only to runs started by cloneSelectedApps; installs started from setApps leave
        // cloning false, so they do not finish the activity.
        if (cloning) {
            onClear();
            requireActivity().finish();
            cloning = false;
        }
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        if(fromAppWall) {
            StatisticsSender.getInstance().sendStatistics("ADD_PAGE", "add_show", false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search:
                // Starts search as a new fragment with request code 1, passing this fragment as
                // both of its first two arguments.
                start(AppSearchFragment.newInstance(this, this, true), 1);
                break;
            case R.id.toolbar_nav_button:
                _mActivity.onBackPressed();
                break;
            case R.id.btn_clone:
                cloneSelectedApps();
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pendingLoad = true;
        readArguments();
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_clone_app, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with addListener in initViews, so InstalledAppManager stops calling back into a
        // destroyed fragment.
        InstalledAppManager.getInstance().removeListener(this);
        appsByPackage.clear();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (pendingLoad) {
            loadApps();
            pendingLoad = false;
        }
    }

    private void initViews(View view) {
        navBar = view.findViewById(R.id.nav_bar);
        cloneButton = view.findViewById(R.id.btn_clone);
        emptyView = view.findViewById(R.id.empty);
        contentContainer = view.findViewById(R.id.content_container);
        searchButton = view.findViewById(R.id.search);
        titleView = view.findViewById(R.id.toolbar_title);
        view.findViewById(R.id.toolbar_nav_button).setOnClickListener(this);
        searchButton.setOnClickListener(this);
        navBar.setVisibility(fromAppWall ? View.GONE : View.VISIBLE);

        recyclerView = view.findViewById(R.id.rv_apps);

        GridLayoutManager layoutManager;
        // Landscape tablets get four columns and everything else gets three; the span lookup and
        // the spacing decoration below repeat this test so their counts match.
        if (LargeScreenHelper.isLandscape(getActivity()) && LargeScreenHelper.isPad((Context) getActivity())) {
            layoutManager = new GridLayoutManager(requireActivity(), 4);
        } else {
            layoutManager = new GridLayoutManager(requireActivity(), 3);
        }
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Items of view type 1 take the whole row
                if (adapter.getItemViewType(position) == 1) {
                    // Returning the full column count, 4 or 3, makes such an item fill the row,
                    // while every other item takes one cell.
                    if (LargeScreenHelper.isLandscape(getActivity()) && LargeScreenHelper.isPad((Context) getActivity()))
                        return 4;
                    else
                        return 3;
                } else {
                    return 1;
                }
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        // Created with no groups; loadApps fills it later through replaceGroups.
        adapter = new CloneAppGroupAdapter(null,fromAppWall);
        adapter.setOnTitleClickListener(this);
        adapter.setOnAppCheckListener(this);
        recyclerView.setAdapter(adapter);
        if (LargeScreenHelper.isLandscape(getActivity()) && LargeScreenHelper.isPad((Context) getActivity())) {
            recyclerView.addItemDecoration(new SpacingItemDecoration(DensityUtil.dp2px(requireActivity(), 60f), 4));
        } else {
            recyclerView.addItemDecoration(new SpacingItemDecoration(DensityUtil.dp2px(requireActivity(), 60f), 3));
        }
        cloneButton.setOnClickListener(this);

        // The placeholder type must be registered here before onQuery and onClear can show or
        // remove it over contentContainer.
        placeholderManager = new PlaceHolderManagerProvider.PlaceHolderProvider()
                .register(NetworkErrorPlaceholder.class)
                .build()
                .get(contentContainer);
        // Registered last, once the adapter and placeholder exist, because callbacks such as
        // onLoadFinished reach placeholderManager through onClear.
        InstalledAppManager.getInstance().addListener(this);
    }

    /**
     * The flag travels in the arguments, so readArguments in onCreate sees it, including after the
     * framework recreates the fragment.
     */
    public static AppListFragment newInstance(boolean fromAppWall) {
        Bundle args = new Bundle();
        AppListFragment fragment = new AppListFragment();
        args.putBoolean(FROM_APP_WALL_KEY, fromAppWall);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onQuery(String query) {
        // Ignores the query text and shows the NetworkErrorPlaceholder, which callers raise with
        // the loading and cloning messages.
        placeholderManager.show(NetworkErrorPlaceholder.class);
    }

    @Override
    public void onItemChecked(AppItemModel item, int position) {
        List<AppItemModel> checked = adapter.getCheckedApps();
        cloneButton.setEnabled(!checked.isEmpty());
        // Unlike onAppChecked, this also redraws every row so that the check marks match the new
        // selection.
        adapter.notifyDataSetChanged();
        // E.g. two of twelve apps checked gives the arguments "2" and "12".
        if(!fromAppWall)
            titleView.setText(getString(R.string.app_select_count, checked.size() + "", adapter.getTotalChildCount() + ""));
    }

    @Override
    public void onAppChecked(AppItemModel item, int groupId, int childId) {
        List<AppItemModel> checked = adapter.getCheckedApps();
        cloneButton.setEnabled(!checked.isEmpty());
        if(!fromAppWall)
            titleView.setText(getString(R.string.app_select_count, checked.size() + "", adapter.getTotalChildCount() + ""));
    }

    @Override
    public AppItemModel findApp(String packageName) {
        // Returns null for packages missing from the last load, or before any load has finished.
        return appsByPackage.get(packageName);
    }

    @Override
    public void setApps(List<AppItemModel> appItemModels) {
        // A null or empty list is ignored: nothing is shown and nothing is installed.
        if (appItemModels != null && !appItemModels.isEmpty()) {
            onQuery(getString(R.string.cloning_application));
            InstalledAppManager.getInstance().installApps(appItemModels);
        }
    }

    @Override
    public void onAppsChanged(List<AppItemModel> appItemModels) {

    }
}
