/*
 * Contract for getting a placeholder manager bound to an activity, a view or a fragment, called on
 * the UI thread and never returning null.
 */
package com.weldevia.android.ui.widget.placeholder;

import android.app.Activity;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.UiThread;
import androidx.fragment.app.Fragment;

import com.weldevia.android.ui.widget.placeholderview.core.PlaceHolderManagerImpl;

public interface PlaceHolderBinder {

    @UiThread
    @NonNull
    PlaceHolderManagerImpl get(@NonNull Activity activity);

    @UiThread
    @NonNull
    PlaceHolderManagerImpl get(@NonNull View  view);

    @UiThread
    @NonNull
    PlaceHolderManagerImpl get(@NonNull Fragment fragment);
}
