/*
 * Builds a PlaceHolderTarget either from an activity's content root or from any view, detaching
 * the view from its parent so it can be placed inside another layout.
 */
package com.weldevia.android.ui.widget.placeholderview.core;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

public class PlaceHolderTargetFactory {

    @NonNull
    public PlaceHolderTarget create(@NonNull Activity activity) {
        // The first child of the activity's content frame becomes the target, at index 0; without
        // that frame, both parent and view are null.
        final ViewGroup parent = activity.findViewById(android.R.id.content);
        final View view;
        if (parent != null) {
            view = parent.getChildAt(0);
            parent.removeView(view);
        } else {
            view = null;
        }
        return new PlaceHolderTarget(activity, parent, view, 0);
    }

    @NonNull
    public PlaceHolderTarget create(@NonNull View view) {
        final int index;
        final Context context = view.getContext();
        final ViewGroup parent = (ViewGroup) view.getParent();
        final int childCount = parent != null ? parent.getChildCount() : 0;
        int viewIndex = 0;
        // The search is by identity; if the view has no parent or is not found, the index stays 0.
        for (int i = 0; i < childCount; i++) {
            if (parent.getChildAt(i) == view) {
                viewIndex = i;
                break;
            }
        }
        index = viewIndex;
        // Removal is needed because Android refuses to add a view that still has a parent.
        if (parent != null) {
            parent.removeView(view);
        }
        return new PlaceHolderTarget(context, parent, view, index);
    }
}
