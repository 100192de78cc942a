/*
 * Hosts the recommended apps and games lists under a bottom tab bar. onCreate reads from
 * AppWallPrefs whether categories are shown and whether games come first, onCreateView builds the
 * bar and its two tabs, and onActivityCreated puts the lists in place. With categories hidden, the
 * bar is gone and a single games list fills the container. Otherwise two AppGalleryListFragment
 * children are kept in childFragments in tab order, and selecting a tab shows its child and hides
 * the previous one.
 */
package com.weldevia.android.ui.adwall;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.weldevia.android.R;
import com.weldevia.android.data.appwall.model.AppWallPrefs;
import com.weldevia.android.skin.SkinManager;
import com.weldevia.android.ui.widget.BottomBar;
import com.weldevia.android.ui.widget.BottomBarTab;

import me.yokeyword.fragmentation.SupportFragment;

public class RecommendFragment extends SupportFragment {
    private BottomBar bottomBar;

    /**
     * The slots line up with tab positions: slot 0 holds the first tab's list and slot 1 the
     * second.
     */
    private SupportFragment[] childFragments = new SupportFragment[3];

    public static final int TYPE_APP = 0;
    public static final int TYPE_GAME = 1;

    public static RecommendFragment newInstance() {
        Bundle args = new Bundle();

        RecommendFragment fragment = new RecommendFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private boolean hideTabs;
    private boolean gameFirst;

    /**
     * Does nothing until initViews has set bottomBar. Tab order follows gameFirst, and the black
     * theme uses the _black icon variants.
     */
    public void addTabs() {
        if(bottomBar == null) return;
        if(SkinManager.getInstance().isBlackTheme()) {
            bottomBar.addTab(gameFirst ? new BottomBarTab(_mActivity, R.drawable.ic_bottom_tab_games_black, getString(R.string.games)) : new BottomBarTab(_mActivity, R.drawable.ic_bottom_tab_apps_black, getString(R.string.apps)))
                    .addTab(gameFirst ? new BottomBarTab(_mActivity, R.drawable.ic_bottom_tab_apps_black, getString(R.string.apps)) : new BottomBarTab(_mActivity, R.drawable.ic_bottom_tab_games_black, getString(R.string.games)));
        } else {
            bottomBar.addTab(gameFirst ? new BottomBarTab(_mActivity, R.drawable.ic_bottom_tab_games, getString(R.string.games)) : new BottomBarTab(_mActivity, R.drawable.ic_bottom_tab_apps, getString(R.string.apps)))
                    .addTab(gameFirst ? new BottomBarTab(_mActivity, R.drawable.ic_bottom_tab_apps, getString(R.string.apps)) : new BottomBarTab(_mActivity, R.drawable.ic_bottom_tab_games, getString(R.string.games)));
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The child fragment manager restores children after recreation, so the games list is
        // added only when none is found.
        if (hideTabs) {
            if (findChildFragment(AppGalleryListFragment.class) == null) {
                // AppGalleryListFragment receives the type plus one, so games are passed as 2 and
                // apps as 1.
                loadRootFragment(R.id.fl_tab_container, AppGalleryListFragment.newInstance(TYPE_GAME + 1));
            }
        } else {
            SupportFragment lastFragment = findChildFragment(AppGalleryListFragment.class);

            if (lastFragment == null) {
                // With gameFirst true, slot 0 gets type 2 (games) and slot 1 gets type 1 (apps),
                // which matches the tab order in addTabs; slot 0 is the one shown first.
                childFragments[0] = AppGalleryListFragment.newInstance(gameFirst ? TYPE_GAME + 1 : TYPE_APP + 1);
                childFragments[1] = AppGalleryListFragment.newInstance(gameFirst ? TYPE_APP + 1 : TYPE_GAME + 1);

                loadMultipleRootFragment(R.id.fl_tab_container, 0, childFragments[0], childFragments[1]);
            } else {
                // Reuse the child fragments that are already attached, in the order they were
                // added, so each tab gets its own list.
                int slot = 0;
                for (Fragment child : getChildFragmentManager().getFragments()) {
                    if (child instanceof AppGalleryListFragment && slot < 2) {
                        childFragments[slot++] = (SupportFragment) child;
                    }
                }
            }
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        // Before initViews has run there are no tabs to recolor.
        if (bottomBar == null) return;

        for (BottomBarTab tab : bottomBar.getTabs()) {
            // Recolors each tab for the new configuration while keeping its current selected
            // state.
            tab.updateColors(tab.isSelected());
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read once per instance, so later preference changes only take effect in a new fragment.
        hideTabs = !AppWallPrefs.isCategoryShow();
        gameFirst = AppWallPrefs.isGameCategoryFirstPos();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_app_gallery_main, container, false);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        // With the bar hidden, the container's bottom margin is dropped so the list fills the
        // space the bar would take.
        if (hideTabs) {
            ((FrameLayout.LayoutParams) view.findViewById(R.id.fl_tab_container).getLayoutParams()).bottomMargin = 0;
        }
        bottomBar = view.findViewById(R.id.bottomBar);
        bottomBar.setVisibility(hideTabs ? View.GONE : View.VISIBLE);
        addTabs();
        bottomBar.setOnTabSelectedListener(new BottomBar.OnTabSelectedListener() {
            @Override
            public void onTabSelected(int position, int prePosition) {
                // Tab positions index childFragments directly, which relies on addTabs adding the
                // tabs in the same order the children were stored.
                showHideFragment(childFragments[position], childFragments[prePosition]);
                bottomBar.getTab(0);
            }

            @Override
            public void onTabUnselected(int position) {
            }

            @Override
            public void onTabReselected(int position) {
            }
        });
    }
}
