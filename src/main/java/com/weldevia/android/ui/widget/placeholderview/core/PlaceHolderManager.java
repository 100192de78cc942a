package com.weldevia.android.ui.widget.placeholderview.core;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.l1IIlI11l1II;

/**
 * place holder manager shows and removes place holder views over a target view.
 */
public interface PlaceHolderManager {

    @l1IIlI11l1II
    void show(@NonNull Class<? extends PlaceHolder> holderClass);

    /**
     * Hides any shown placeholder and keeps the target view.
     */
    @l1IIlI11l1II
    void clear();

    /**
     * Puts the target view back in place of the wrapping layout.
     */
    @l1IIlI11l1II
    void restore();

    @l1IIlI11l1II
    void remove(@NonNull Class<? extends PlaceHolder> holderClass);

    @l1IIlI11l1II
    void show(@NonNull Class<? extends PlaceHolder> holderClass, @Nullable OnShownListener listener);


    /**
     * Called for each shown holder with its view, after the view is added and onAttach has run.
     */
    interface OnShownListener {

        void onShown(@NonNull View view);
    }
}
