/*
 * Borderless dialog with a settings button and a close icon, each forwarding to a listener
 * supplied by the caller. Neither control has a default action or dismisses the dialog, so both
 * listeners must be set before showing it. The back key closes it, while taps outside do not.
 */
package com.weldevia.android.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.weldevia.android.R;

public class PermissionSettingDialog  extends Dialog {

    private Button settingButton;
    private ImageView closeView;

    private Context context;

    public PermissionSettingDialog(@NonNull Context context) {
        super(context);
        init(context);

    }

    private void init(Context context) {
        this.context = context;
        Window window = getWindow();
        if (window != null) {
            // requestFeature must run before setContentView adds content, otherwise the platform
            // throws.
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }
        setCanceledOnTouchOutside(false);
        setCancelable(true);
        setContentView(R.layout.dialog_permission_setting);

        settingButton = findViewById(R.id.permission_setting_button);
        closeView = findViewById(R.id.permission_setting_close);
    }

    public void setSettingListener(View.OnClickListener listener) {
        // The dialog stays open after the click; the listener must dismiss it if it should close.
        settingButton.setOnClickListener(listener);
    }

    public void setCloseListener(View.OnClickListener listener) {
        closeView.setOnClickListener(listener);
    }
}
