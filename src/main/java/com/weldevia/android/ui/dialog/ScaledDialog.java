/*
 * Base dialog that resizes its window to a fixed fraction of the screen width each time it is
 * shown. The one-argument constructor applies the dialog style, the other takes any theme, and
 * subclasses get the width rule without extra calls.
 */
package com.weldevia.android.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;

import com.weldevia.android.R;

public class ScaledDialog extends Dialog {

    public static final float WIDTH_RATIO = 0.8f;

    public ScaledDialog(@NonNull Context context) {
        super(context, R.style.dialog);
    }

    public ScaledDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * The width is the display width times ratio, truncated to an int; for example 1080 px times
     * 0.8 gives 864 px. Height is left as it was, and the method returns without change when no
     * window manager or window is available.
     */
    protected void setWidthRatio(@FloatRange(from = 0.5f, to = 0.9f) float ratio) {
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        if (wm == null) return;
        Display display = wm.getDefaultDisplay();
        Window window = getWindow();
        if (window == null) return;
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = (int) (display.getWidth() * ratio);
        window.setAttributes(lp);
    }


    @Override
    public void show() {
        super.show();
        // Running after super.show means every show applies the ratio again, picking up the
        // current display width, for instance after a rotation.
        setWidthRatio(WIDTH_RATIO);
    }
}
