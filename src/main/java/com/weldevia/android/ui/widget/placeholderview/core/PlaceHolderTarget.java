/*
 * Records a view to be wrapped, the parent it came from, its index there and a context, so the
 * wrapper can take its place at that index and later put it back.
 */
package com.weldevia.android.ui.widget.placeholderview.core;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * the view wrapped by a PlaceHolderManager, with its parent and position in it
 */
public class PlaceHolderTarget {

    private Context context;

    private ViewGroup parent;

    private View view;

    /**
     * Position in the parent; the factory falls back to 0 when the view was not found there.
     */
    private int index;

    public PlaceHolderTarget(@NonNull Context context, @Nullable ViewGroup parent, @Nullable View view, int index) {
        this.context = context;
        this.parent = parent;
        this.view = view;
        this.index = index;
    }

    @Nullable
    public ViewGroup getParent() {
        return parent;
    }

    @Nullable
    public View getView() {
        return view;
    }

    @NonNull
    public Context getContext() {
        return context;
    }

    public int getIndex() {
        return index;
    }
}
