package com.weldevia.android.ui.widget.placeholder;

import android.app.Activity;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.ll1111llllI1l;
import androidx.fragment.app.Fragment;

import com.weldevia.android.ui.widget.placeholderview.core.PlaceHolderManagerImpl;

/**
 * Creates a placeholder manager bound to an activity, a view or a fragment. Every overload returns
 * a non-null manager.
 */
public interface PlaceHolderBinder {

    @ll1111llllI1l
    @NonNull
    PlaceHolderManagerImpl get(@NonNull Activity activity);

    @ll1111llllI1l
    @NonNull
    PlaceHolderManagerImpl get(@NonNull View  view);

    @ll1111llllI1l
    @NonNull
    PlaceHolderManagerImpl get(@NonNull Fragment fragment);
}
