/*
 * Update prompt that switches between two modes through updateState: a button row for choosing, or
 * a progress bar shown during the update. The cancel button is hidden when the update is forced.
 * Views are bound in the constructor and the bar starts at 0 of 100, so setProgress expects a
 * percentage. The two flags are stored only so callers can query the current mode through
 * isForceUpdate and isShowProgress.
 */
package com.weldevia.android.ui.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.weldevia.android.R;

public class UpdateDialog extends ScaledDialog {
    private Context context;
    private TextView descText;
    private Button updateButton;
    private ProgressBar progressBar;
    private Button cancelButton;
    private boolean forceUpdate;
    private boolean showProgress;

    public UpdateDialog(@NonNull Context context) {
        super(context);
        setUp(context);
    }

    private void setUp(Context context) {
        this.context = context;
        setContentView(R.layout.dialog_update_tips);
        descText = findViewById(R.id.tv_desc);
        updateButton = findViewById(R.id.btn_update);
        cancelButton = findViewById(R.id.btn_cancel);
        progressBar = findViewById(R.id.bar_progress);
        progressBar.setMax(100);
        setProgress(0);
        setCancelable(true);
        setCanceledOnTouchOutside(false);
    }

    public boolean isForceUpdate() {
        return forceUpdate;
    }

    public void setOnUpdateClickListener(View.OnClickListener listener) {
        updateButton.setOnClickListener(listener);
    }

    /**
     * The two visibility decisions are independent. For example, updateState(true, false) shows
     * the button row, hides the progress bar and hides cancel, while updateState(false, true)
     * hides the row, shows the bar and makes cancel visible.
     */
    public void updateState(boolean forceUpdate, boolean showProgress) {
        this.forceUpdate = forceUpdate;
        this.showProgress = showProgress;
        if (showProgress) {
            findViewById(R.id.ll_btn_opt).setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.ll_btn_opt).setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
        if (forceUpdate) {
            cancelButton.setVisibility(View.GONE);
        } else {
            cancelButton.setVisibility(View.VISIBLE);
        }
    }

    public boolean isShowProgress() {
        return showProgress;
    }

    public void setDescription(String description) {
        descText.setText(description);
    }

    /**
     * Values are on the 0–100 scale set in setUp.
     */
    public void setProgress(int progress) {
        progressBar.setProgress(progress);
    }

    public void setOnCancelClickListener(View.OnClickListener listener) {
        cancelButton.setOnClickListener(listener);

    }
}
