/*
 * Confirm/cancel dialog that binds its two buttons in the constructor and lets the caller attach
 * their click behavior. It adds no dismissal of its own, so the listeners decide whether to close
 * it. Back cancels it; outside taps do not.
 */
package com.weldevia.android.ui.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;

import com.weldevia.android.R;

public class LogoutConfirmDialog extends ScaledDialog {
    private Button confirmButton;
    private Button cancelButton;
    private Context context;

    public LogoutConfirmDialog(@NonNull Context context) {
        super(context);
        setUp(context);
    }

    private void setUp(Context context) {
        this.context = context;
        setContentView(R.layout.dialog_logout_confirm);
        confirmButton = findViewById(R.id.btn_confirm);
        cancelButton = findViewById(R.id.btn_cancel);
        setCancelable(true);
        setCanceledOnTouchOutside(false);
    }

    public void setOnConfirmClickListener(View.OnClickListener listener) {
        confirmButton.setOnClickListener(listener);
    }

    public void setOnCancelClickListener(View.OnClickListener listener) {
        cancelButton.setOnClickListener(listener);
    }
}
