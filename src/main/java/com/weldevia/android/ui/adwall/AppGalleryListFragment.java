/*
 * Shows one app wall list, of apps or games depending on an int type passed in the arguments, in a
 * RecyclerView with pull-to-refresh and paging when scrolled to the end. A refresh empties the
 * list and starts two requests through AppWallManager: one for a page of items and one for the
 * banner list. Their results come back through an AppListCallback, which ignores other types,
 * copies the current items, merges in the new ones and diffs the result into a MultiTypeAdapter. A
 * request counter and two done flags are shared by every path: they block overlapping loads and
 * decide which placeholder is shown. The listeners are registered in onCreate and removed in
 * onDestroy, and install events remove matching apps from the list.
 */
package com.weldevia.android.ui.adwall;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.weldevia.android.R;
import com.weldevia.android.data.appwall.AppWallManager;
import com.weldevia.android.data.appwall.callback.AppListCallback;
import com.weldevia.android.data.appwall.model.AppInfo;
import com.weldevia.android.data.model.AppGalleryBean;
import com.weldevia.android.data.model.AppGalleryPollingBean;
import com.weldevia.android.data.model.AppGalleryTitleBean;
import com.weldevia.android.data.model.AppItemModel;
import com.weldevia.android.data.model.Footer;
import com.weldevia.android.ui.activity.AppWallActivity;
import com.weldevia.android.ui.adapter.appgallery.AppRowAdapter;
import com.weldevia.android.ui.adapter.appgallery.FooterAdapter;
import com.weldevia.android.ui.adapter.appgallery.GamesRowAdapter;
import com.weldevia.android.ui.adapter.appgallery.SingleGameAdapter;
import com.weldevia.android.ui.adapter.appgallery.TitleAdapter;
import com.weldevia.android.ui.adapter.diff.DiffCallback;
import com.weldevia.android.ui.adapter.manage.WrapContentLinearLayoutManager;
import com.weldevia.android.ui.widget.placeholder.PlaceHolderManagerProvider;
import com.weldevia.android.ui.widget.placeholder.type.EmptyPlaceholder;
import com.weldevia.android.ui.widget.placeholder.type.LoadErrorPlaceholder;
import com.weldevia.android.ui.widget.placeholder.state.NetworkErrorPlaceholder;
import com.weldevia.android.ui.widget.placeholderview.core.PlaceHolderManager;
import com.weldevia.android.ui.widget.placeholderview.core.PlaceHolderManagerImpl;
import com.weldevia.android.util.InstallObservable;
import com.weldevia.android.util.LargeScreenHelper;
import com.weldevia.android.util.ScrollUtils;
import com.weldevia.android.util.multitype.MultiTypeAdapter;
import com.weldevia.android.util.statistics.StatisticsSender;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import me.yokeyword.fragmentation.SupportFragment;

/**
 * Swipe-to-refresh calls onRefresh, which reloads without showing the network placeholder, because
 * the spinner already shows progress.
 */
public class AppGalleryListFragment extends SupportFragment
    implements SwipeRefreshLayout.OnRefreshListener {

    private static final String LOG_TAG = AppGalleryListFragment.class.getSimpleName();

    /**
     * The view fields are assigned in initViews, so they stay null until onCreateView has run.
     */
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private PlaceHolderManagerImpl placeholderView;
    private WrapContentLinearLayoutManager layoutManager;

    /**
     * Holds a mixed list: at most one banner bean at the top, a title, app rows (single AppInfo or
     * AppGalleryBean pairs) and a closing Footer.
     */
    private MultiTypeAdapter adapter;
    /**
     * Page number that loadMoreData asks for next. refreshList resets it to 1, and it goes up only
     * when the server reports more pages.
     */
    private int page = 1;

    /**
     * Called for each app install. The null and empty checks skip the work before the views exist
     * or while nothing is listed. It passes the adapter's own list, so removals change the shown
     * items directly.
     */
    public InstallObservable.Observer installListener =
        new InstallObservable.Observer() {
            @Override
            public void observe(AppItemModel model) {
                Log.e(LOG_TAG, "observe: 收到了安装应用的监听, 包名为 " + model.pkgName);
                if (adapter != null && !adapter.getItems()
                    .isEmpty()) {
                    removeInstalledItem((List) adapter.getItems(), model);
                }
            }
        };

    /**
     * A value of 1 selects apps (the "more apps" title and the "app" statistic); any other value
     * selects games. It stays 0 when the fragment has no arguments at all.
     */
    private int appWallType;

    /**
     * Stores the type under the key that readArguments reads back in onCreate.
     */
    public static AppGalleryListFragment newInstance(int type) {
        Bundle bundle = new Bundle();
        AppGalleryListFragment fragment = new AppGalleryListFragment();
        bundle.putInt("bundle_app_wall_type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    private void readArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            appWallType = bundle.getInt("bundle_app_wall_type", 1);
        }
    }

    // 正在进行的请求数，大于 0 时不再发起新的加载
    @NonNull
    private final AtomicInteger loadingCount = new AtomicInteger(0);

    /**
     * isRefreshDone tracks the banner request started by refreshData, and isLoadMoreDone tracks
     * the page request started by loadMoreData. Both are true when idle and false while their
     * request is out.
     */
    private AtomicBoolean isRefreshDone = new AtomicBoolean(true);
    private AtomicBoolean isLoadMoreDone = new AtomicBoolean(true);

    /**
     * Every callback first compares dataType with appWallType, so several fragments of different
     * types can share the same manager.
     */
    private AppListCallback appWallListener = new AppListCallback() {

        @Override
        public void onLoadFailed(int dataType, int errorCode, String error) {
            Log.e(LOG_TAG, "onLoadMoreAdsFailed: " + page);
            if (dataType == appWallType) {
                isLoadMoreDone.set(true);
                // finishLoading clears every placeholder before the error one is shown, so the
                // error view is not covered by a stale one.
                finishLoading();
                decrementLoading();
                List<?> adList = adapter.getItems();
                if (adList == null || adList.isEmpty()) {
                    placeholderView.show(LoadErrorPlaceholder.class, new PlaceHolderManager.OnShownListener() {
                        @Override
                        public void onShown(@NonNull View view) {
                            view.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    refreshList(true);
                                }
                            });
                        }
                    });
                }
            }
        }

        @Override
        public void onAppsLoaded(int dataType, List<AppInfo> allAdsList) {
            if (dataType == appWallType) {
                isRefreshDone.set(true);
                finishLoading();
                decrementLoading();
                if (allAdsList != null && !allAdsList.isEmpty()) {
                    AppGalleryPollingBean data = new AppGalleryPollingBean(allAdsList);
                    List<Object> dataList = new ArrayList<>();
                    dataList.addAll(adapter.getItems());
                    dataList.add(0, data);
                    updateAdapter(dataList);
                    if (layoutManager != null) {
                        // Scrolls to the top so the new banner is visible.
                        layoutManager.scrollToPosition(0);
                    }
                }
                // Shows the empty placeholder only if the list is still empty and both requests
                // have finished.
                updatePlaceholder();
            }
        }

        @Override
        public void onRequestFailed(int dataType, int errorCode, String error) {
            if (dataType == appWallType) {
                isRefreshDone.set(true);
                finishLoading();
                decrementLoading();
                List<?> adList = adapter.getItems();
                if (adList == null || adList.isEmpty()) {
                    placeholderView.show(LoadErrorPlaceholder.class, new PlaceHolderManager.OnShownListener() {
                        @Override
                        public void onShown(@NonNull View view) {
                            view.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    refreshList(true);
                                }
                            });
                        }
                    });
                }
            }
        }

        @Override
        public void onAppsLoadedMore(int dataType, boolean hasNext, List<AppInfo> dataList) {
            Log.e(LOG_TAG, "onLoadMoreAdsSucceed: " + page + " , list = " + dataList.size() + ", dataType = " + dataType
                + " , cur type = " + appWallType + " , isSerHasMoreData = " + hasNext);
            if (dataType == appWallType) {
                isLoadMoreDone.set(true);
                finishLoading();
                decrementLoading();
                List<Object> adList = new ArrayList<>();
                adList.addAll(adapter.getItems());
                // The page number advances only when more data exists. Once the end footer is
                // shown, load-more stops asking for pages.
                if (hasNext) {
                    page++;
                }
                if (dataList != null && !dataList.isEmpty()) {
                    // The title is added only once. It goes before the first single AppInfo row if
                    // there is one, otherwise at the end, after the banner and before the new
                    // rows.
                    if (!hasTitleItem()) {
                        int index = indexOfFirstAppItem();
                        if (index != -1) {
                            adList.add(index, new AppGalleryTitleBean(
                                appWallType == 1 ? getString(R.string.more_apps) :
                                    getString(R.string.more_games)));
                        } else {
                            adList.add(new AppGalleryTitleBean(
                                appWallType == 1 ? getString(R.string.more_apps) :
                                    getString(R.string.more_games)));
                        }
                    }
                    // Together with the next line, this leaves the last item of the newest page as
                    // the only single AppInfo row with selected set.
                    clearInstalledFlags(adList);

                    dataList.get(dataList.size() - 1).selected = true;

                    // On a tablet in landscape, items are paired two per row. Example with 5
                    // items: a blank AppInfo pads them to 6. Then i=0 starts a pair with item 0,
                    // i=1 fills item 1, i=2 adds row (0,1) and starts item 2, and so on until i=6
                    // adds row (4, blank). Because i equals the size there, no new pair is
                    // started, which gives 3 rows.
                    if (LargeScreenHelper.isLandscape(getActivity()) && LargeScreenHelper.isPad((Context) getActivity())) {
                        AppInfo[] array = new AppInfo[2];
                        if (dataList.size() % 2 != 0) {
                            dataList.add(new AppInfo());
                        }
                        for (int i = 0; i <= dataList.size(); i++) {
                            if (i % 2 == 0) {
                                if (i != 0) {
                                    adList.add(new AppGalleryBean(array));
                                }
                                if (i != dataList.size()) {
                                    array = new AppInfo[2];
                                    array[0] = dataList.get(i);
                                }
                            } else {
                                array[1] = dataList.get(i);
                            }
                        }
                    } else {
                        adList.addAll(dataList);
                    }

                    // A footer left over from an earlier end of list is dropped when the server
                    // again reports more pages.
                    int index = indexOfFooter();
                    if (hasNext && index != -1) {
                        adList.remove(index);
                    }
                    updateAdapter(adList);
                }

                // When the rows do not yet fill the screen and more pages exist, the next page is
                // requested at once. Returning here skips the footer and placeholder steps until
                // that page arrives.
                if (!ensureScreenFilled(adList, hasNext)) {
                    return;
                }

                // The end footer is added only once. Its presence is what stops scroll-to-end
                // loading.
                if (!hasNext && !adList.isEmpty()) {
                    if (indexOfFooter() == -1) {
                        adList.add(adList.size(), new Footer());
                        updateAdapter(adList);
                    }
                }
                updatePlaceholder();
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        readArguments();

        AppWallManager.getInstance()
            .addListener(appWallListener);

        InstallObservable
            .getInstance()
            .addObserver(installListener);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_app_gallery_list, container, false);
        initViews(rootView);
        return rootView;
    }

    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        refreshList(true);
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        StatisticsSender.getInstance()
            .sendStatisticsWithEx1("ADD_PAGE", "recommend_show",
                appWallType == 1 ? "app" : "game",
                false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppWallManager.getInstance()
            .removeListener(appWallListener);
        InstallObservable
            .getInstance()
            .removeObserver(installListener);
    }

    @Override
    public void onResume() {
        super.onResume();

        placeholderView.remove(NetworkErrorPlaceholder.class);
    }

    private void initPlaceholderView() {

        placeholderView = new PlaceHolderManagerProvider.PlaceHolderProvider()
            .register(LoadErrorPlaceholder.class)
            .register(EmptyPlaceholder.class)
            .register(NetworkErrorPlaceholder.class)
            .build()
            .get(recyclerView);
    }

    private void initViews(View rootView) {

        recyclerView = rootView.findViewById(R.id.recycler_view);

        refreshLayout = rootView.findViewById(R.id.refresh_layout);

        refreshLayout.setOnRefreshListener(this);

        initPlaceholderView();

        recyclerView.setHasFixedSize(true);

        // Turning off change animations stops rows that the diff reports as changed from
        // cross-fading.
        if (recyclerView.getItemAnimator() != null) {
            ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        }

        layoutManager = new WrapContentLinearLayoutManager(_mActivity);

        recyclerView.setLayoutManager(layoutManager);

        adapter = new MultiTypeAdapter();

        // This is the same tablet-landscape check as in onAppsLoadedMore, so the registered binder
        // matches the row class that callback builds.
        if (LargeScreenHelper.isLandscape(getActivity()) && LargeScreenHelper.isPad((Context) getActivity())) {
            adapter.register(AppGalleryBean.class, new AppRowAdapter(placeholderView));
        } else {
            adapter.register(AppInfo.class, new SingleGameAdapter(placeholderView));
        }

        adapter.register(AppGalleryPollingBean.class, new GamesRowAdapter(placeholderView));

        adapter.register(AppGalleryTitleBean.class, new TitleAdapter());

        adapter.register(Footer.class, new FooterAdapter());

        recyclerView.setAdapter(adapter);

        ScrollUtils.setOnLoadMoreListener(recyclerView, new ScrollUtils.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Scrolling to the end does nothing while any request is still counted, or once
                // the end footer is shown.
                if (isLoading() || indexOfFooter() != -1) {
                    return;
                }
                loadMoreData();
            }
        });
    }

    /**
     * Clears selected on every single AppInfo row. Rows inside AppGalleryBean pairs are left as
     * they are.
     */
    private void clearInstalledFlags(List<Object> dataList) {
        for (Object item : dataList) {
            if (item instanceof AppInfo) {
                ((AppInfo) item).selected = false;
            }
        }
    }

    /**
     * Computes the diff on the calling thread between the current items and newList, sends it to
     * the adapter, and then newList becomes the adapter's list.
     */
    private void updateAdapter(List<Object> newList) {
        DiffCallback diffCallback = new DiffCallback((List) adapter.getItems(), newList);
        DiffUtil.calculateDiff(diffCallback)
            .dispatchUpdatesTo(adapter);

        adapter.setItems(newList);
    }

    /**
     * Returns when any request is still counted, or when both done flags are false. Otherwise it
     * resets to page 1, empties the list and starts the page request and then the banner request.
     * This leaves loadingCount at 2, so scroll loading stays blocked until both callbacks have
     * answered.
     */
    private void refreshList(boolean showPlaceholder) {

        if (isLoading() || (!isRefreshDone.get() && !isLoadMoreDone.get())) {
            return;
        }
        if (showPlaceholder) {
            placeholderView.show(NetworkErrorPlaceholder.class);
        }
        page = 1;
        adapter.setItems(new ArrayList<>());
        adapter.notifyDataSetChanged();
        loadMoreData();
        refreshData();
    }

    /**
     * Every callback calls this method. If the host is AppWallActivity, it removes the activity's
     * network placeholder, then clears all placeholders on this list and stops the refresh
     * spinner.
     */
    private void finishLoading() {
        if (_mActivity instanceof AppWallActivity) {
            if (((AppWallActivity) _mActivity).placeholderView != null) {
                ((AppWallActivity) _mActivity).placeholderView.remove(NetworkErrorPlaceholder.class);
            }
        }
        placeholderView.clear();
        refreshLayout.setRefreshing(false);
    }

    private boolean isLoading() {
        return loadingCount.get() > 0;
    }

    @Override
    public void onRefresh() {
        refreshList(false);
    }

    /**
     * Empty state: the list is empty and neither request is still running. Otherwise the empty
     * placeholder is removed.
     */
    private void updatePlaceholder() {
        if (adapter != null && adapter.getItems()
            .isEmpty() && isLoadMoreDone.get() && isRefreshDone.get()) {
            placeholderView.show(EmptyPlaceholder.class);
        } else {
            placeholderView.remove(EmptyPlaceholder.class);
        }
    }

    /**
     * Returns false only when it has just requested another page because the rows cannot scroll
     * yet and the server has more. The caller uses that result to stop.
     */
    private boolean ensureScreenFilled(List<Object> adList, boolean serHasMoreData) {
        boolean isCanScroll = ScrollUtils.isCanScrollVertically(adList);
        Log.e(LOG_TAG, "assureInitializeDataOverOneScreenIfSerHasMoreData: isCanScrollVertically = " + isCanScroll);
        if (!isCanScroll && serHasMoreData) {
            loadMoreData();
            return false;
        }
        return true;
    }

    /**
     * Counts only single AppInfo rows, so a list made only of AppGalleryBean pairs reports none.
     */
    private boolean hasAppItem() {
        List<?> dataList = adapter.getItems();
        for (Object item : dataList) {
            if (item instanceof AppInfo) return true;
        }
        return false;
    }

    private boolean hasTitleItem() {
        List<?> dataList = adapter.getItems();
        for (Object item : dataList) {
            if (item instanceof AppGalleryTitleBean) return true;
        }
        return false;
    }

    /**
     * Each increment here is paired with one decrement in whichever callback answers that request.
     */
    private void incrementLoading() {
        loadingCount.getAndIncrement();
    }

    private void decrementLoading() {
        loadingCount.decrementAndGet();
    }

    /**
     * Scans from the top for the installed package. A banner that contains it loses only that
     * entry, is dropped if it becomes empty, and stops the scan. Otherwise the first single
     * AppInfo row with that package is removed. AppGalleryBean pairs are not searched.
     */
    private void removeInstalledItem(List<Object> dataList, AppItemModel item) {
        int index = -1;
        for (int i = 0; i < dataList.size(); i += 1) {
            Object obj = dataList.get(i);
            if (obj instanceof AppGalleryPollingBean) {
                AppGalleryPollingBean tempBean = (AppGalleryPollingBean) obj;
                if (tempBean.getData() != null && !tempBean.getData()
                    .isEmpty()) {
                    int ii = -1;
                    for (int j = 0; j < tempBean.getData()
                        .size(); j += 1) {
                        AppInfo ai = tempBean.getData()
                            .get(j);
                        if (TextUtils.equals(item.pkgName, ai.pkgName)) {
                            ii = j;
                            break;
                        }
                    }
                    if (ii != -1) {
                        Log.e(LOG_TAG, "updateListDataWhenModelInstalled: 存在banner 已安装， 移除掉 index = " + ii);
                        tempBean.getData()
                            .remove(ii);
                        if (tempBean.getData()
                            .isEmpty()) {
                            dataList.remove(i);
                        }
                        adapter.notifyDataSetChanged();
                        // Keeps the list-row removal step below from running, because the banner
                        // has already handled the install.
                        index = -1;
                        break;
                    }
                }
            } else {
                AppInfo appInfo = null;
                if (obj instanceof AppInfo) {
                    appInfo = (AppInfo) obj;
                    if (TextUtils.equals(item.pkgName, appInfo.pkgName)) {
                        index = i;
                        break;
                    }
                }
            }
        }

        if (index != -1) {
            Log.e(LOG_TAG, "updateListDataWhenModelInstalled: 存在列表item 已安装， 移除掉 index = " + index);

            dataList.remove(index);

            // Once no single app row is left, the now-useless title is removed as well.
            if (!hasAppItem() && hasTitleItem()) {
                int titleIndex = indexOfTitle();
                if (titleIndex != -1) {
                    dataList.remove(titleIndex);
                }
            }
            adapter.notifyDataSetChanged();

            // Finally drops a footer that has become the only item and refreshes the placeholder.
            removeFooterIfSingle();
        }
    }

    /**
     * Banner request. Its answer comes back through onAppsLoaded or onRequestFailed.
     */
    private void refreshData() {
        incrementLoading();
        isRefreshDone.set(false);
        AppWallManager.getInstance()
            .loadAppList(appWallType);
    }

    /**
     * Requests the current page. Its answer comes back through onAppsLoadedMore or onLoadFailed,
     * which may advance page.
     */
    private void loadMoreData() {
        incrementLoading();
        isLoadMoreDone.set(false);
        AppWallManager.getInstance()
            .loadAppListPage(appWallType, page);
    }

    /**
     * Returns -1 when there is no single AppInfo row, for example when rows are AppGalleryBean
     * pairs.
     */
    private int indexOfFirstAppItem() {
        List<?> dataList = adapter.getItems();
        for (int i = 0; i < dataList.size(); i += 1) {
            Object obj = dataList.get(i);
            if (obj instanceof AppInfo) return i;
        }
        return -1;
    }

    public int indexOfTitle() {
        List<?> dataList = adapter.getItems();
        for (int i = 0; i < dataList.size(); i += 1) {
            Object obj = dataList.get(i);
            if (obj instanceof AppGalleryTitleBean) return i;
        }
        return -1;
    }

    /**
     * The footer's position is also the end-of-list signal used by the scroll listener and by
     * onAppsLoadedMore.
     */
    private int indexOfFooter() {
        List<?> dataList = adapter.getItems();
        for (int i = 0; i < dataList.size(); i += 1) {
            Object obj = dataList.get(i);
            if (obj instanceof Footer) return i;
        }
        return -1;
    }

    /**
     * Removes the footer only when it is the last item left, so an otherwise empty list can show
     * the empty placeholder instead of a lone footer.
     */
    private void removeFooterIfSingle() {
        int footerIndex = -1;
        List<?> dataList = adapter.getItems();
        for (int i = 0; i < dataList.size(); i += 1) {
            Object obj = dataList.get(i);
            if (obj instanceof Footer) {
                footerIndex = i;
                break;
            }
        }

        if (footerIndex != -1 && dataList.size() == 1) {
            adapter.getItems()
                .remove(footerIndex);
            adapter.notifyItemRemoved(footerIndex);
        }

        updatePlaceholder();
    }
}
