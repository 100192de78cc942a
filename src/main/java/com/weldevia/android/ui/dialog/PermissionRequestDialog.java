/*
 * Notice dialog with a single OK button, sized by ScaledDialog when shown. Neither the back key
 * nor an outside tap closes it, so the listener passed to setOkListener is the only user path out
 * and must dismiss the dialog itself.
 */
package com.weldevia.android.ui.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;

import com.weldevia.android.R;

public class PermissionRequestDialog extends  ScaledDialog{

    private Button okButton;

    public PermissionRequestDialog(@NonNull Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        setContentView(R.layout.dialog_permission_request_info);

        okButton = findViewById(R.id.btn_ok);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    public void setOkListener(View.OnClickListener listener) {
        okButton.setOnClickListener(listener);
    }
}
