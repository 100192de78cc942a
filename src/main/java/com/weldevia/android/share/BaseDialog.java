package com.weldevia.android.share;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.weldevia.android.R;

/**
 * A full-width dialog anchored to the bottom of the screen. Subclasses put their content in
 * setupContent, which runs once from the constructor.
 */
public abstract class BaseDialog extends Dialog {

    public BaseDialog(@NonNull Context context) {
        super(context, R.style.dialog);
        // requestFeature must come before setContentView in setupContent.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setupContent();
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        getWindow().setAttributes(params);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    protected abstract void setupContent();
}
