/*
 * Confirmation dialog whose cancel button sends a statistics event and closes it, and whose
 * confirm button notifies the registered DeleteAccountListener and then closes it. Views are
 * looked up and click handlers are wired in the constructor, so setAppName and setListener can be
 * called before show.
 */
package com.weldevia.android.ui.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.weldevia.android.R;
import com.weldevia.android.util.statistics.StatisticsSender;

public class DeleteAccountDialog extends ScaledDialog implements View.OnClickListener {
    private TextView appNameText;
    private Button confirmButton;
    private Button cancelButton;

    public DeleteAccountDialog(@NonNull Context context) {
        super(context);
        setUp(context);
    }

    /**
     * Package-visible and optional; with a null listener, confirm just closes the dialog without
     * notifying anyone.
     */
    DeleteAccountListener listener;

    private void setUp(Context context) {
        setContentView(R.layout.dialog_delete_gp_account);
        // Touching outside the dialog does nothing, so the two buttons are the way to close it
        // from its own content.
        setCanceledOnTouchOutside(false);
        findViews();
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the view id, and only cancel sends a statistics event; confirm does not.
        if (v.getId() == R.id.delete_cancel) {
            StatisticsSender.getInstance().sendStatistics("google_accounts", "remove_account_dialog_cancel_click", false);
            dismiss();
        } else if (v.getId() == R.id.delete_confirm) {
            if (listener != null) {
                listener.onConfirm();
            }
            dismiss();
        }
    }

    private void findViews() {
        appNameText = findViewById(R.id.app_name);
        cancelButton = findViewById(R.id.delete_cancel);
        confirmButton = findViewById(R.id.delete_confirm);
    }

    /**
     * Works right after construction because setUp has already found the view.
     */
    public void setAppName(String appName) {
        appNameText.setText(appName);
    }

    public void setListener(DeleteAccountListener listener) {
        this.listener = listener;
    }

    public interface DeleteAccountListener {
        void onConfirm();
    }
}
