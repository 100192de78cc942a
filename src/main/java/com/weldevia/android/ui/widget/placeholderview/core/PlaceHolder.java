/*
 * Base type for a view shown in place of content: subclasses name a layout resource and set up the
 * inflated view, and the holder hands out that view and is told when it is attached or detached.
 */
package com.weldevia.android.ui.widget.placeholderview.core;

import android.content.Context;
import android.view.View;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.UiThread;

import java.io.Serializable;

/**
 * place holder represents a view to be displayed in place of the content
 */
public abstract class PlaceHolder implements Serializable {

    private Context context;

    private View placeHolder;


    /**
     * setContext must run first, since inflation uses the context; the layout is inflated only on
     * the first call and reused afterwards, but onCreateView and onViewCreate run on every call.
     */
    @NonNull
    public View getPlaceHolder() {
        int id = onCreateView();
        if (placeHolder == null) {
            placeHolder = View.inflate(context, id, null);
        }
        onViewCreate(context, placeHolder);
        return placeHolder;
    }

    public void setContext(Context context) {
        this.context = context;
    }


    @LayoutRes
    @UiThread
    public abstract int onCreateView();

    public abstract void onViewCreate(Context context, View view);

    public abstract void onAttach();

    public abstract void onDetach();
}
