/*
 * Shows and removes placeholder views over a target view: show adds a placeholder by class, remove
 * takes one out, clear drops all of them, and restore puts the target back on its own.
 */
package com.weldevia.android.ui.widget.placeholderview.core;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.MainThread;

/**
 * place holder manager shows and removes place holder views over a target view.
 */
public interface PlaceHolderManager {

    @MainThread
    void show(@NonNull Class<? extends PlaceHolder> holderClass);

    @MainThread
    void clear();

    @MainThread
    void restore();

    @MainThread
    void remove(@NonNull Class<? extends PlaceHolder> holderClass);

    @MainThread
    void show(@NonNull Class<? extends PlaceHolder> holderClass, @Nullable OnShownListener listener);


    /**
     * Called with the placeholder's view after it has been added.
     */
    interface OnShownListener {

        void onShown(@NonNull View view);
    }
}
