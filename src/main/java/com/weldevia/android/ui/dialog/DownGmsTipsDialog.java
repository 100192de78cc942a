/*
 * Non-cancelable tips dialog that forwards its OK button to DownGmsTipsListener.onOk, and both its
 * exit text and the back key to onExit. The layout is inflated and views are bound in onCreate
 * rather than the constructor, so okButton and exitText stay null until the dialog is first shown.
 * setListener may be called at any time before the user interacts.
 */
package com.weldevia.android.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.weldevia.android.R;

public class DownGmsTipsDialog extends ScaledDialog implements View.OnClickListener, DialogInterface.OnKeyListener {
    Button okButton;
    TextView exitText;
    DownGmsTipsListener listener;

    public DownGmsTipsDialog(@NonNull Context context) {
        super(context);
    }

    private void findViews() {
        okButton = findViewById(R.id.btn_ok);
        exitText = findViewById(R.id.tv_exit);
        okButton.setOnClickListener(this);
        exitText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == okButton) {
            if (listener != null) {
                listener.onOk();
            }
        } else if (v == exitText) {
            if (listener != null) {
                listener.onExit();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_down_gms_tips);
        // Neither back nor an outside tap closes it, and no callback here calls dismiss, so the
        // dialog stays up until other code dismisses it.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        findViews();
        setOnKeyListener(this);
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Reacts only to the UP event, so onExit fires once per back press; the DOWN event is
            // still consumed below so the system does not handle it.
            if (listener != null && event.getAction() == KeyEvent.ACTION_UP) {
                listener.onExit();
            }
            return true;
        }
        return false;
    }

    public void setListener(DownGmsTipsListener listener) {
        this.listener = listener;
    }

    public interface DownGmsTipsListener {
        void onOk();

        void onExit();
    }
}
