/*
 * Lets the user type a query, lists matching installed apps in a checkable grid and hands the
 * checked ones back. Each text change goes to scheduleSearch, which waits 250 ms through
 * SearchHandler; the message then calls searchApps, whose SearchTask queries AppDatabaseHelper off
 * the main thread. The task maps each App row to an AppItemModel through an AppProvider, which is
 * the one given to the constructor or else AppWallProvider's instance, and hands the list to the
 * adapter. Tapping an item flips its checked flag and tells the CheckListener; the clone button
 * passes the checked models to the host activity. The delete button either goes back or hides the
 * fragment, depending on the fromAppWall argument.
 */
package com.weldevia.android.ui.adwall;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.weldevia.android.R;
import com.weldevia.android.base.BaseFragment;
import com.weldevia.android.data.model.AppItemModel;
import com.weldevia.android.greendaohelper.table.App;
import com.weldevia.android.ui.widget.GridSpacingItemDecoration;
import com.weldevia.android.ui.widget.SearchView;
import com.weldevia.android.util.AppDatabaseHelper;
import com.weldevia.android.util.LargeScreenHelper;
import com.weldevia.android.util.WeakHandler;
import com.weldevia.android.util.inject.InjectView;
import com.weldevia.android.util.inject.ViewInjector;
import com.weldevia.framework.utils.DensityUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class AppSearchFragment extends BaseFragment {//搜索结果

    public static final String TAG = "AppSearchFragment";

    /**
     * Argument key written by newInstance and read in readArguments during onCreate.
     */
    private static final String FROM_APP_WALL_KEY = "bundle_from_app_wall";

    /**
     * listener and appProvider are only set by the two-argument constructor; a fragment the
     * platform re-creates with the no-argument one has both null, so filterApps falls back to
     * AppWallProvider and checks are not reported.
     */
    private CheckListener listener;
    private boolean fromAppWall;

    private AppAdapter adapter;

    @InjectView(R.id.btn_clone)
    private TextView cloneButton;

    @InjectView(R.id.search_list)
    private RecyclerView recyclerView;

    @InjectView(R.id.search_bar)
    private SearchView searchView;

    /**
     * WeakHandler holds the fragment by reference type as its owner; pending searches are removed
     * in onDestroy.
     */
    private SearchHandler handler=new SearchHandler(this);
    private AppProvider appProvider;

    public AppSearchFragment() {
    }

    /**
     * Posted to run after pending work on the view queue, and skipped once the fragment has no
     * activity.
     */
    private void hideKeyboard() {
        searchView.post(new Runnable() {
            @Override
            public void run() {
                if(getActivity()==null) {
                    return;
                }
                InputMethodManager inputMethodManager =
                        (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Waits 250 ms before focusing the input; focus is requested even without an activity, but
        // the keyboard is only shown while attached.
        searchView.postDelayed(new Runnable() {
            @Override
            public void run() {
                searchView.requestInputFocus();
                if (getActivity() == null) {
                    return;
                }
                InputMethodManager inputMethodManager = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(searchView.getInputEditView(), 0);
            }
        }, 250);
    }

    private void readArguments() {
        if (getArguments() != null) {
            fromAppWall = getArguments().getBoolean(FROM_APP_WALL_KEY, false);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readArguments();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.search_app_frament;
    }

    @Override
    protected void initView(View view) {
        ViewInjector.inject(this, view);
        GridLayoutManager layoutManager;
        // Four columns only on a tablet in landscape, three otherwise.
        if (LargeScreenHelper.isLandscape(getActivity()) && LargeScreenHelper.isPad((Context) getActivity())) {
            layoutManager = new GridLayoutManager(getContext(), 4);
        } else {
            layoutManager = new GridLayoutManager(getContext(), 3);
        }

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new GridSpacingItemDecoration( 3,  DensityUtil.dp2px(getContext(),10.0F),  DensityUtil.dp2px(getContext(),10.0F),  DensityUtil.dp2px(getContext(),10.0F)));
        adapter = new AppAdapter();
        // listener may be null; the adapter checks it before each call.
        adapter.setCheckListener(listener);

        recyclerView.setAdapter(adapter);
        searchView.setDeleteListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                // From the app wall the activity's back handling closes it; otherwise the fragment
                // is only hidden and stays in the manager, and commitAllowingStateLoss lets the
                // hide go through even after state has been saved.
                if (fromAppWall) {
                    _mActivity.onBackPressed();
                } else {
                    getParentFragmentManager().beginTransaction().hide(AppSearchFragment.this).commitAllowingStateLoss();
                }
            }
        });

        searchView.addTextWatcher(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit reschedules, so only the text standing 250 ms after the last change
                // is searched.
                scheduleSearch(s.toString());
            }
        });
        cloneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The host activity must implement AppProvider; it receives the checked models in
                // grid order.
                AppProvider provider = (AppProvider) getActivity();
                if (provider != null) {
                    provider.setApps(adapter.getCheckedApps());
                }
            }
        });
    }

    private void showResults(List<AppItemModel> appItemModels) {
        adapter.setData(appItemModels);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the grid for whatever text is in the box each time the fragment resumes.
        scheduleSearch(searchView.getInputText());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops a pending search so none starts after destruction; a SearchTask already running is
        // held off by its isViewDestroyed checks instead.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Puts fromAppWall in the arguments so it outlives re-creation, while provider and listener
     * only travel through the constructor.
     */
    public static AppSearchFragment newInstance(AppProvider appProvider, CheckListener listener, boolean fromAppWall) {
        Bundle bundle = new Bundle();
        AppSearchFragment fragment = new AppSearchFragment(appProvider, listener);
        bundle.putBoolean(FROM_APP_WALL_KEY, fromAppWall);
        fragment.setArguments(bundle);
        return fragment;
    }

    public AppSearchFragment(AppProvider appProvider, CheckListener listener) {
        this.appProvider=appProvider;
        this.listener=listener;
    }


    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        return super.onCreateAnimation(transit, enter, nextAnim);
    }

    /**
     * Removes any pending search first, so typing "a", "ab", "abc" within 250 ms leads to one
     * search for "abc". Text that is empty after trimming clears the grid at once without a query;
     * q must not be null.
     */
    private void scheduleSearch(String q) {
        handler.removeMessages(SearchHandler.MSG_SEARCH);
        q=q.trim();
        if (!TextUtils.isEmpty(q)) {
            Message msg = handler.obtainMessage(SearchHandler.MSG_SEARCH);
            msg.obj = q;
            handler.sendMessageDelayed(msg, 250);
        } else {
            adapter.setData(null);
        }
    }

    public interface AppProvider {
        void setApps(List<AppItemModel> models);
        AppItemModel findApp(String packageName);
    }

    public interface CheckListener {
        void onItemChecked(AppItemModel appItemModel, int position);
    }

    public interface SearchListener {
        void onQuery(String q);
        void onClear();
    }

    /**
     * Each call starts a new task and earlier ones are not cancelled, so each result that arrives
     * replaces the grid in turn.
     */
    private void searchApps(String q) {
        if (!TextUtils.isEmpty(q)) {
            SearchTask task = new SearchTask(this);
            task.execute(q);
        }
    }

    /**
     * Keeps only rows the provider can map to a model, in query order; returns an empty list, not
     * null, when there are no rows or no provider.
     */
    private List<AppItemModel> filterApps(List<App> apps) {
        List<AppItemModel> items=new ArrayList<>();
        AppProvider provider=appProvider;
        if(provider==null) {
            provider= com.weldevia.android.ui.adwall.AppWallProvider.getInstance(false);
        }
        if (apps != null && !apps.isEmpty() && provider!=null) {
            for(App app:apps) {
                AppItemModel model=provider.findApp(app.getPkgName());
                if (model != null) {
                    items.add(model);
                }
            }
        }
        return items;
    }

    /**
     * Holds the fragment weakly so a running query does not keep a destroyed fragment reachable;
     * both steps check that its view still exists.
     */
    private static class SearchTask extends AsyncTask<String, Void, List<AppItemModel>> {
        private WeakReference<AppSearchFragment> fragmentRef;

        private SearchTask(AppSearchFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        protected List<AppItemModel> doInBackground(String... queries) {
            if (fragmentRef.get() != null && !fragmentRef.get().isViewDestroyed()) {
                List<AppItemModel> results=fragmentRef.get().filterApps(AppDatabaseHelper.queryApps(fragmentRef.get().getContext(), queries[0]));
                return results;
            }
            // A null result is shown as an empty grid by setData.
            return null;
        }

        @Override
        protected void onPostExecute(List<AppItemModel> items) {
            super.onPostExecute(items);
            // Runs on the main thread and applies results only while the view is still alive.
            if (fragmentRef.get() != null && !fragmentRef.get().isViewDestroyed()) {
                fragmentRef.get().showResults(items);
            }
        }
    }

    private static class SearchHandler extends WeakHandler<AppSearchFragment> {
        private final static int MSG_SEARCH=1001;

        public SearchHandler(AppSearchFragment owner) {
            super(owner);
        }

        @Override
        protected void onMessage(AppSearchFragment owner, Message msg) {
            // A delayed message can arrive after the view is gone, in which case it is dropped.
            if (owner == null||owner.isViewDestroyed()) {
                return;
            }
            switch (msg.what) {
                case MSG_SEARCH:
                    owner.searchApps((String) msg.obj);
                    break;
            }
        }
    }

    /**
     * Keeps its own list; setData clears it and copies the new items in, so null or empty input
     * shows nothing.
     */
    private static class AppAdapter extends RecyclerView.Adapter<AppViewHolder> {
        private List<AppItemModel> apps=new ArrayList<>();
        private CheckListener checkListener;

        public void setCheckListener(CheckListener checkListener) {
            this.checkListener = checkListener;
        }

        private void setData(List<AppItemModel> apps) {
            this.apps.clear();
            if (apps != null && !apps.isEmpty()) {
                this.apps.addAll(apps);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return apps.size();
        }

        @NonNull
        @Override
        public AppViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_grid_select_app, parent, false);
            return new AppViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull final AppViewHolder holder, final int position) {
            final AppItemModel model = apps.get(position);
            if (model != null) {
                holder.bind(model);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Flips the check view and mirrors it into model.checked, which
                        // getCheckedApps reads and bind restores when the view is recycled.
                        holder.checkView.setSelected(!holder.checkView.isSelected());
                        model.checked = holder.checkView.isSelected();
                        if (checkListener != null) {
                            // position is the one from binding time and is not recomputed at click
                            // time.
                            checkListener.onItemChecked(model, position);
                        }
                    }
                });
            }
        }

        private List<AppItemModel> getCheckedApps() {
            List<AppItemModel> checkedApps = new ArrayList<>();
            for (AppItemModel model : apps) {
                if (model.checked) {
                    checkedApps.add(model);
                }
            }
            return checkedApps;
        }
    }

    static class AppViewHolder extends RecyclerView.ViewHolder {
        TextView appNameView;
        ImageView iconView;
        ImageView checkView;

        public AppViewHolder(@NonNull View itemView) {
            super(itemView);
            appNameView = itemView.findViewById(R.id.tv_app_name);
            iconView = itemView.findViewById(R.id.img_app_icon);
            checkView = itemView.findViewById(R.id.ck_select_app);
        }

        private void bind(AppItemModel model) {
            appNameView.setText(model.getAppName());
            iconView.setImageDrawable(model.getLogoDrawable());
            // Sets selection from the model so a recycled view never keeps the previous item's
            // check state.
            checkView.setSelected(model.checked);
        }
    }
}
