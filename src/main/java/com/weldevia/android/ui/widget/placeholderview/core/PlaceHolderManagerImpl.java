package com.weldevia.android.ui.widget.placeholderview.core;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.weldevia.android.ui.widget.placeholder.PlaceHolderManagerProvider;

/**
 * PlaceHolderManager that wraps the target view in a PlaceHolderLayout
 */
public class PlaceHolderManagerImpl implements PlaceHolderManager {

    @NonNull
    private PlaceHolderLayout layout;

    @NonNull
    private PlaceHolderManagerProvider.PlaceHolderProvider provider;

    @NonNull
    private PlaceHolderTarget target;

    public PlaceHolderManagerImpl(@NonNull PlaceHolderManagerProvider.PlaceHolderProvider provider, @NonNull PlaceHolderTarget target) {
        this.provider = provider;
        this.target = target;
        setUpLayout();
    }

    private void setUpLayout() {
        final Context context = target.getContext();
        final View view = target.getView();
        final ViewGroup parent = target.getParent();
        layout = new PlaceHolderLayout(context);
        layout.addPlaceHolders(provider.getManagers());
        // The layout reuses the content's params so it takes the same size in the parent; they
        // are read before the content moves into the layout, which fills it.
        final ViewGroup.LayoutParams lp = view != null ? view.getLayoutParams() : null;
        // The content view becomes child 0. PlaceHolderLayout.removeChildren keeps index 0 and
        // only strips the children after it.
        if (view != null) {
            layout.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // With no parent or view, the layout is built but never attached to anything.
        if (parent != null && view != null) {
            // Inserted at the index the view was removed from, so siblings keep their order.
            parent.addView(layout, target.getIndex(), lp);
        }
    }

    @Override
    public void show(@NonNull Class<? extends PlaceHolder> holderClass) {
        // Same as show with no listener.
        show(holderClass, null);
    }

    @Override
    public void show(@NonNull Class<? extends PlaceHolder> holderClass, @Nullable final OnShownListener listener) {
        layout.show(holderClass, listener);
    }

    @Override
    public void restore() {
        final ViewGroup parent = target.getParent();
        final View view = target.getView();
        // Nothing happens without a parent or a view. Otherwise the layout is swapped out and the
        // view goes back at its old index.
        if (parent != null && view != null) {
            parent.removeView(layout);
            layout.removeView(view);
            parent.addView(view, target.getIndex());
        }
    }

    @Override
    public void remove(@NonNull Class<? extends PlaceHolder> holderClass) {
        layout.remove(holderClass);
    }

    @Override
    public void clear() {
        // Hides shown placeholders but leaves the content view at index 0.
        layout.removeChildren();
    }
}
