/*
 * Dialog that shows a formatted description, an install button and a close icon, with all click
 * handling supplied by the caller through the two setters. pluginName is only stored here for the
 * caller to read back; the dialog itself does not use it.
 */
package com.weldevia.android.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.weldevia.android.R;

public class Install64BitDialog extends Dialog {
    private Context context;
    private TextView descText;
    private Button installButton;
    private ImageView closeButton;
    private String pluginName;

    public Install64BitDialog(@NonNull Context context) {
        super(context);
        setUp(context);
    }

    public void setPluginName(String pluginName) {
        this.pluginName = pluginName;
    }

    public String getPluginName() {
        return pluginName;
    }

    private void setUp(Context context) {
        this.context = context;
        Window window = this.getWindow();
        if (window != null) {
            // requestFeature throws if it is called after content has been set, so this has to run
            // before setContentView below.
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }
        this.setContentView(R.layout.dialog_install_64_bit_plugin);
        closeButton = findViewById(R.id.iv_close);
        descText = findViewById(R.id.tv_desc);
        installButton = findViewById(R.id.btn_install);
        // The back key cancels the dialog, but outside taps do not.
        setCancelable(true);
        setCanceledOnTouchOutside(false);
    }

    public void setOnCloseClickListener(View.OnClickListener listener) {
        closeButton.setOnClickListener(listener);
    }

    public void showPluginDesc(String appLabel) {
        // An empty or null label falls back to the literal "app", so showPluginDesc(null) formats
        // the string resource with "app".
        if (TextUtils.isEmpty(appLabel)) {
            appLabel = "app";
        }
        String text = String.format(context.getString(R.string.install_64_bit_plugin_desc), appLabel);
        descText.setText(text);
    }

    public void setOnInstallClickListener(View.OnClickListener listener) {
        installButton.setOnClickListener(listener);
    }
}
