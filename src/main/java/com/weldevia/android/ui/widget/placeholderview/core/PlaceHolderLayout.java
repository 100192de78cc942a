/*
 * Holds the content view as child zero with any number of placeholder views layered over it in a
 * frame. Placeholder views are created once from their classes and kept in a map from view to
 * holder. show clears every child past index zero, then adds the views whose holder class matches
 * and calls onAttach. Children removed through this class get onDetach first, and when the layout
 * leaves its window every mapped view is detached and removed.
 */
package com.weldevia.android.ui.widget.placeholderview.core;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.weldevia.android.util.DeviceUtil;

import java.util.Collection;
import java.util.HashMap;

/**
 * a layout to manage multiple place holders views
 */
public class PlaceHolderLayout extends FrameLayout {

    /**
     * Keys are the inflated views, so each holder is found again through its view; a view removed
     * from the layout stays in the map and can be shown again.
     */
    @NonNull
    private HashMap<View, PlaceHolder> placeHolders = new HashMap<>();

    @NonNull
    private View.OnAttachStateChangeListener attachListener = new View.OnAttachStateChangeListener() {
        @Override
        public void onViewAttachedToWindow(View v) {
        }

        @Override
        public void onViewDetachedFromWindow(View v) {
            detachAll();
        }
    };


    public PlaceHolderLayout(Context context) {
        this(context, null);
    }

    private void detachAll() {
        if (!placeHolders.isEmpty()) {
            for (View view : placeHolders.keySet()) {
                detach(view);
                removeView(view);
            }
        }
    }

    public PlaceHolderLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Each class is built through its no-argument constructor and inflated right away. An
     * exception stops the loop and is printed; holders mapped before it stay, and later classes
     * are not loaded.
     */
    public void addPlaceHolders(@NonNull Collection<Class<? extends PlaceHolder>> placeHolders) {
        try {
            for (Class<? extends PlaceHolder> holderClass : placeHolders) {
                final PlaceHolder placeHolder = holderClass.newInstance();
                placeHolder.setContext(getContext());
                final View view = placeHolder.getPlaceHolder();
                this.placeHolders.put(view, placeHolder);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public PlaceHolderLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        addOnAttachStateChangeListener(attachListener);
    }

    private void detach(View view) {
        if (view != null && placeHolders.containsKey(view)) {
            PlaceHolder holder = placeHolders.get(view);
            if (holder != null) {
                holder.onDetach();
            }
        }
    }

    /**
     * Matching uses exact class equality, so a subclass of holderClass does not match; the
     * listener runs once for each matching view that is added.
     */
    public void show(@NonNull Class<? extends PlaceHolder> holderClass, @Nullable final PlaceHolderManager.OnShownListener listener) {
        removeChildren();
        for (PlaceHolder holder : placeHolders.values()) {
            if (holder.getClass().equals(holderClass)) {
                View view = DeviceUtil.getKeyByValue(placeHolders, holder);
                if (view != null) {
                    addView(view);
                    attach(holder, view);
                    if (listener != null) {
                        listener.onShown(view);
                    }
                }
            }
        }
    }

    /**
     * Unlike show, this leaves other placeholders in place and only takes out views whose holder
     * has exactly this class.
     */
    public void remove(@NonNull Class<? extends PlaceHolder> holderClass) {
        for (PlaceHolder holder : placeHolders.values()) {
            if (holder.getClass().equals(holderClass)) {
                View view = DeviceUtil.getKeyByValue(placeHolders, holder);
                if (view != null) {
                    detach(view);
                    removeView(view);
                }
            }
        }
    }

    /**
     * Index zero is kept because it holds the wrapped content; with one child or none, nothing is
     * removed.
     */
    public void removeChildren() {
        final int count = getChildCount();
        if (count > 1) {
            for (int i = 1; i < count; i++) {
                final View child = getChildAt(i);
                detach(child);
                removeView(child);
            }
        }
    }

    /**
     * If the view is already mapped, its holder gets onDetach before the mapping is rewritten and
     * onAttach runs.
     */
    private void attach(PlaceHolder holder, View view) {
        detachIfPresent(view);
        placeHolders.put(view, holder);
        holder.onAttach();
    }

    private void detachIfPresent(View view) {
        if (placeHolders.containsKey(view)) {
            detach(view);
        }
    }
}
