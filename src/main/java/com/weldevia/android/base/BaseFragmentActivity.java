/*
 * Base activity that swaps framework fragments in a single container, given by getContainerId, and
 * tracks the last one shown in currentFragment. showFragment keeps earlier fragments added but
 * hidden, while replaceFragment removes whatever the container holds. Both use fragmentManager,
 * which is set only in onCreate, so neither may run before it.
 */
package com.weldevia.android.base;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;

public abstract class BaseFragmentActivity extends BaseActivity {

    protected FragmentManager fragmentManager;
    protected Fragment currentFragment;

    public abstract int getContainerId();

    public void showFragment(Fragment fragment) {
        // Passing the current instance does nothing. Otherwise the old fragment is hidden, not
        // removed, and the new one is shown if already added or added otherwise; commit schedules
        // the transaction rather than running it at once.
        if (currentFragment != fragment) {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            if (currentFragment != null) {
                ft.hide(currentFragment);
            }
            if (fragment.isAdded()) {
                ft.show(fragment)
                        .commit();
            } else {
                ft.add(getContainerId(), fragment)
                        .commit();
            }
            currentFragment = fragment;
        }
    }

    public void replaceFragment(Fragment fragment) {
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.replace(getContainerId(), fragment).commit();
        // currentFragment is set at once, even though the committed transaction runs later.
        currentFragment = fragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragmentManager = getFragmentManager();
    }
}
