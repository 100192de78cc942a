/*
 * Dialog that fills the whole window with a transparent background, lays its content out behind
 * the system bars, and cannot be cancelled by back or outside taps. The style constructor argument
 * picks between two layouts, and both constructors set the content first and then apply the shared
 * window setup.
 */
package com.weldevia.android.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.weldevia.android.R;

public class FullScreenDialog extends Dialog {
    public final static int STYLE_DEFAULT = 0x00;
    /**
     * Any style value other than STYLE_ALT, including STYLE_DEFAULT, selects the default layout.
     */
    public final static int STYLE_ALT = 0x01;

    public FullScreenDialog(@NonNull Context context) {
        super(context, R.style.custom_dialog);
        setContentView(R.layout.window_layout);
        applyWindowStyle();
    }

    private void applyWindowStyle() {
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        View decorView = window.getDecorView();
        // A zero ColorDrawable is fully transparent, so only the content layout's own backgrounds
        // are drawn.
        window.setBackgroundDrawable(new ColorDrawable(0));
        // These layout flags let content extend under the status bar while keeping insets stable
        // as the bars show or hide.
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setAttributes(params);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    public FullScreenDialog(@NonNull Context context, int style) {
        super(context, R.style.custom_dialog);
        if (style == STYLE_ALT) {
            setContentView(R.layout.window_layout_g);
        } else {
            setContentView(R.layout.window_layout);
        }
        applyWindowStyle();
    }
}
