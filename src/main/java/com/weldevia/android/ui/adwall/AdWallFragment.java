/*
 * Hosts a two-tab pager whose tab order comes from a stored preference, with a skin-tinted title
 * bar and a back button. The titles are fixed in onCreate, the indicator and back button are wired
 * in onCreateView, and the pager adapter is attached only later in onLazyInitView, so the tabs can
 * appear before their pages exist. The same titles array feeds both the indicator's navigator and
 * TabFragmentAdapter, which keeps tab labels and pages in the same order. Other code reaches the
 * indicator and adapter through the getters and can push a new fragment through attachView.
 */
package com.weldevia.android.ui.adwall;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.weldevia.android.R;
import com.weldevia.android.data.appwall.model.AppWallPrefs;
import com.weldevia.android.skin.SkinManager;
import com.weldevia.android.skin.SkinResources;
import com.weldevia.android.ui.adapter.TabFragmentAdapter;
import com.weldevia.android.ui.widget.indicator.MagicIndicator;
import com.weldevia.android.ui.widget.indicator.ViewPagerHelper;
import com.weldevia.android.ui.widget.indicator.buildins.commonnavigator.CommonNavigator;
import com.weldevia.android.ui.widget.indicator.buildins.commonnavigator.indicators.BezierPagerIndicator;
import com.weldevia.android.ui.widget.indicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import com.weldevia.android.ui.widget.indicator.buildins.commonnavigator.abs.IPagerIndicator;
import com.weldevia.android.ui.widget.indicator.buildins.commonnavigator.abs.IPagerTitleView;
import com.weldevia.android.ui.widget.indicator.buildins.commonnavigator.titles.SimplePagerTitleView;

import me.yokeyword.fragmentation.SupportFragment;

public class AdWallFragment extends SupportFragment {

    private ViewPager viewPager;
    private TabFragmentAdapter pagerAdapter;
    private MagicIndicator magicIndicator;
    private ImageView backButton;

    private CommonNavigatorAdapter navigatorAdapter;

    private String[] titles;

    /**
     * Snapshot of the preference taken in initTitles, which runs only from onCreate, so a later
     * change to the preference does not reorder the tabs of an existing fragment.
     */
    private boolean recommendFirst;

    /**
     * The arguments bundle is left empty because the fragment takes no parameters; tab order is
     * read from preferences instead.
     */
    public static AdWallFragment newInstance() {
        Bundle args = new Bundle();
        AdWallFragment fragment = new AdWallFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * With the preference true the order is recommend then add, otherwise add then recommend. A
     * label's index here is the page index used by the title click handlers and the pager adapter.
     */
    private void initTitles() {
        recommendFirst = AppWallPrefs.isAdShowFirstPos();
        if (recommendFirst) {
            titles = new String[]{getString(R.string.recommend), getString(R.string.txt_add)};
        } else {
            titles = new String[]{getString(R.string.txt_add), getString(R.string.recommend)};
        }
    }

    public MagicIndicator getMagicIndicator() {
        return magicIndicator;
    }

    /**
     * Stays null until onLazyInitView has run, so callers that arrive earlier get null.
     */
    public TabFragmentAdapter getPagerAdapter() {
        return pagerAdapter;
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        // Makes the navigator rebuild its title views, which re-runs getTitleView so the
        // night-mode color choice below is made again for the new configuration.
        navigatorAdapter.notifyDataSetChanged();
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Titles must exist before onCreateView, because the navigator adapter reads titles.length
        // and titles[index].
        initTitles();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ad_wall_main_pager, container, false);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        viewPager = view.findViewById(R.id.viewPager);
        magicIndicator = view.findViewById(R.id.magic_indicator);
        // The bar's background is the skin's themed primary color, resolved once when the view is
        // created.
        magicIndicator.setBackgroundColor(SkinManager.getSkinResources().getThemedColor(_mActivity, R.color.colorPrimary));
        CommonNavigator commonNavigator = new CommonNavigator(_mActivity);
        // Adjust mode lets the two titles share the bar's width instead of scrolling.
        commonNavigator.setAdjustMode(true);
        navigatorAdapter = new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return titles.length;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                SimplePagerTitleView simplePagerTitleView = new SimplePagerTitleView(context);
                simplePagerTitleView.setText(titles[index]);
                // A fresh SkinResources over the activity's resources is built for each title view
                // only to ask whether the system itself is in night mode.
                SkinResources skinResources = new SkinResources(_mActivity.getResources());

                simplePagerTitleView.setTextSize(18);
                // In the app's night mode the plain resource color is used, choosing the dark
                // variant only when the system is also in night mode; outside night mode the
                // skin's themed color is used instead.
                if (SkinManager.getInstance().isNightMode()) {
                    if (skinResources.isSystemNightMode()) {
                        simplePagerTitleView.setNormalColor(getResources().getColor(R.color.tab_title_unselect_black));
                    } else {
                        simplePagerTitleView.setNormalColor(getResources().getColor(R.color.tab_title_unselect));
                    }
                } else {
                    simplePagerTitleView.setNormalColor(SkinManager.getSkinResources().getThemedColor(_mActivity, R.color.tab_title_unselect));
                }

                simplePagerTitleView.setSelectedColor(getResources().getColor(R.color.tab_select));
                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // index is captured per title view, so each title jumps to its own page.
                        viewPager.setCurrentItem(index);
                    }
                });
                return simplePagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                BezierPagerIndicator  indicator = new BezierPagerIndicator(context);
                indicator.setColors(Color.WHITE);
                // The indicator's vertical offset and maximum circle radius come from dimension
                // resources, so they scale with screen density.
                indicator.setYOffset(getResources().getDimension(R.dimen.app_gallery_indicator_top_margin));
                indicator.setMaxCircleRadius(getResources().getDimension(R.dimen.app_gallery_indicator_width));
                return indicator;
            }
        };
        commonNavigator.setAdapter(navigatorAdapter);
        magicIndicator.setNavigator(commonNavigator);
        // Binding lets the indicator follow swipes and page changes of the pager.
        ViewPagerHelper.bind(magicIndicator, viewPager);
        backButton = view.findViewById(R.id.nav_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                _mActivity.onBackPressed();
            }
        });
    }

    /**
     * The adapter is created on the library's lazy-init callback rather than in onCreateView, and
     * uses the child fragment manager so the page fragments belong to this fragment.
     */
    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        this.pagerAdapter = new TabFragmentAdapter(getChildFragmentManager(), titles);
        viewPager.setAdapter(pagerAdapter);
    }

    public void attachView(SupportFragment fragment) {
        // Pushes the given fragment through this fragment's start, letting page fragments open new
        // screens without holding the activity.
        start(fragment);
    }

}
