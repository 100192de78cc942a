/*
 * Two-choice prompt with a confirm button and a cancel icon, both forwarding to an
 * InstallChromeListener without dismissing the dialog, so the listener owns closing it. The back
 * key closes the dialog without calling either callback, while outside taps are ignored.
 * setListener must be called before the user can tap either control.
 */
package com.weldevia.android.ui.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.weldevia.android.R;

public class InstallChromeDialog extends ScaledDialog implements View.OnClickListener {

    public InstallChromeDialog(@NonNull Context context) {
        super(context);
        init(context);
    }

    InstallChromeListener listener;

    private ImageView cancelView;
    private Button confirmButton;

    private void init(Context context) {
        setContentView(R.layout.dialog_install_chrome);

        setCanceledOnTouchOutside(false);
        setCancelable(true);
        findViews();
        confirmButton.setOnClickListener(this);
        cancelView.setOnClickListener(this);

    }


    @Override
    public void onClick(View view) {
        // One listener handles both controls, so the view id decides which callback runs.
        if (view.getId() == R.id.install_cancel) {
            listener.onCancel();
        } else if (view.getId() == R.id.install_confirm) {
            listener.onConfirm();
        }
    }


    private void findViews() {
        cancelView = findViewById(R.id.install_cancel);
        confirmButton = findViewById(R.id.install_confirm);
    }

    public void setListener(InstallChromeListener listener) {
        this.listener = listener;
    }

    public interface InstallChromeListener {
        void onConfirm();
        void onCancel();
    }

}
