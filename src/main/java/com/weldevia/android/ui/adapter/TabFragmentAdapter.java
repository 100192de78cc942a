/*
 * Supplies the fragments of a tabbed pager, one per title passed in. A tab whose title equals the
 * app's recommend string gets a RecommendFragment, which is also kept for getCurrentFragment;
 * every other tab gets AppListFragment.newInstance(true).
 */
package com.weldevia.android.ui.adapter;

import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.weldevia.android.WeldeViaApplication;
import com.weldevia.android.R;
import com.weldevia.android.ui.adwall.AppListFragment;
import com.weldevia.android.ui.adwall.RecommendFragment;

public class TabFragmentAdapter extends FragmentPagerAdapter {

    private String[] titles;
    private RecommendFragment currentFragment;

    public TabFragmentAdapter(FragmentManager fm, String ...titles) {
        super(fm);
        this.titles = titles;
    }

    public RecommendFragment getCurrentFragment() {
        // This is null until getItem has created the recommend tab; after that it holds the most
        // recently created RecommendFragment.
        return currentFragment;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment;
        // Tabs are matched by title text, so the caller's titles array sets their order and count.
        if (TextUtils.equals(titles[position], WeldeViaApplication.getInstance().getString(R.string.recommend))) {
            fragment = currentFragment = RecommendFragment.newInstance();
        } else {
            fragment = AppListFragment.newInstance(true);
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
