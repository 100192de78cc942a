package com.weldevia.android.ui.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.weldevia.android.R;

/**
 * Asks for a redeem code. The listener sends it to the server and reports the answer back through
 * showSuccess, showFailure and showError. Once a result is shown the input is hidden, and the
 * submit button only closes the dialog.
 */
public class RedeemCodeDialog extends ScaledDialog implements View.OnClickListener {

    private EditText codeInput;
    private TextView resultText;
    private TextView errorText;
    private Button submitButton;
    private ImageView closeView;
    private RedeemListener listener;

    public RedeemCodeDialog(@NonNull Context context) {
        super(context);
        setContentView(R.layout.dialog_redeem_code);
        codeInput = findViewById(R.id.et_redeem_code);
        resultText = findViewById(R.id.tv_redeem_result);
        errorText = findViewById(R.id.tv_redeem_error);
        submitButton = findViewById(R.id.btn_redeem_submit);
        closeView = findViewById(R.id.iv_redeem_close);
        submitButton.setOnClickListener(this);
        closeView.setOnClickListener(this);
        setCancelable(true);
        setCanceledOnTouchOutside(false);
    }

    public void setListener(RedeemListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (listener == null) {
            return;
        }
        if (v.getId() == R.id.btn_redeem_submit) {
            listener.onSubmit(codeInput.getText().toString().trim());
        } else if (v.getId() == R.id.iv_redeem_close) {
            listener.onClose();
        }
    }

    /**
     * Every showing starts with an empty input and no result or error.
     */
    @Override
    public void show() {
        if (!isShowing()) {
            codeInput.setText("");
            codeInput.setVisibility(View.VISIBLE);
            resultText.setVisibility(View.GONE);
            submitButton.setText(R.string.redeem_submit);
            showError("");
        }
        super.show();
    }

    public boolean isCodeInputHidden() {
        return codeInput.getVisibility() != View.VISIBLE;
    }

    /**
     * An empty message hides the error line.
     */
    public void showError(String message) {
        errorText.setText(message);
        errorText.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
    }

    public void showSuccess(int days) {
        showResult(getContext().getString(R.string.redeem_success, days));
    }

    /**
     * errno -1 means no answer came back from the server.
     */
    public void showFailure(int errno) {
        if (errno == -1) {
            showResult(getContext().getString(R.string.network_send_error));
        } else {
            showResult(getContext().getString(R.string.redeem_failed, errno));
        }
    }

    private void showResult(String text) {
        codeInput.setVisibility(View.GONE);
        resultText.setText(text);
        resultText.setVisibility(View.VISIBLE);
        submitButton.setText(R.string.redeem_ok);
    }

    public interface RedeemListener {
        void onSubmit(String code);

        void onClose();
    }
}
