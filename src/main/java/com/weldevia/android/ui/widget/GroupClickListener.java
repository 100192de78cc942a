/*
 * Callback that receives the clicked view and its position.
 */
package com.weldevia.android.ui.widget;

import android.view.View;

public interface GroupClickListener {
    void onItemClick(View view, int position);
}
