/*
 * Progress dialog with a single message line, styled by the custom_dialog theme. The layout is
 * inflated in the constructor, so setMessage works before and after show, taking either a string
 * resource id or literal text.
 */
package com.weldevia.android.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import com.weldevia.android.R;

public class LoadingDialog extends Dialog {

    private TextView messageView;

    public LoadingDialog(@NonNull Context context) {
        super(context, R.style.custom_dialog);
        setContentView(R.layout.dialog_loading);
        messageView = findViewById(R.id.tv_loading);
    }

    public void setMessage(@StringRes int stringRes) {
        // The int goes to setText(int), which looks it up as a string resource, so a value that is
        // not a string id throws Resources.NotFoundException.
        messageView.setText(stringRes);
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }
}
