/*
 * Callback that SkinInflater calls to reapply skin attributes on views.
 */
package com.weldevia.android.skin.listener;

public interface SkinListener {
    void onSkinChanged();
}
