/*
 * Full-window consent dialog that reports every user action as one of the ACTION_ constants
 * through PrivacyPolicyListener.onAction: the start and exit buttons, and two tappable links
 * inside the agreement sentence. The sentence is joined from four string resources, and the
 * privacy-policy and terms segments become ClickableSpans located by character offsets. Views are
 * built in onCreate, so the fields stay null until the dialog is shown. The back key is swallowed,
 * so the user must choose start or exit.
 */
package com.weldevia.android.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spanned;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.weldevia.android.R;
import com.weldevia.framework.utils.AppContext;

public class PrivacyPolicyDialog extends Dialog implements View.OnClickListener, DialogInterface.OnKeyListener {
    /**
     * Values passed to onAction to tell the listener which control was used.
     */
    public static final int ACTION_START = 1;
    public static final int ACTION_EXIT = 2;
    public static final int ACTION_PRIVACY = 3;
    public static final int ACTION_TERMS = 4;

    PrivacyPolicyListener listener;
    ViewGroup container;
    TextView agreementText;
    TextView startButton;
    TextView exitButton;

    public PrivacyPolicyDialog(@NonNull Context context) {
        super(context, R.style.CustomDialog);
    }

    void setUpViews() {
        container = findViewById(R.id.rl_container);
        agreementText = findViewById(R.id.agreement_action);
        startButton = findViewById(R.id.btn_start);
        exitButton = findViewById(R.id.btn_exit);
        // Resource order matters here: the span offsets below assume the privacy-policy text comes
        // right after the agreement text and the terms text is the very end of the string.
        String content = getContext().getString(R.string.agreement_check) + getContext().getString(R.string.privacy_policy) + getContext().getString(R.string.and) + getContext().getString(R.string.term_of_server);
        SpannableStringBuilder spannableStr = new SpannableStringBuilder(content);
        // The privacy span runs from the agreement length up to agreement length plus policy
        // length, with the end exclusive; for example, a 10-character prefix and a 14-character
        // policy name give indices 10 through 23.
        spannableStr.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                if (listener != null) {
                    listener.onAction(ACTION_PRIVACY);
                }
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(AppContext.getContext().getResources().getColor(R.color.color_248BFF));
                ds.setUnderlineText(true);
            }
        }, getContext().getString(R.string.agreement_check).length(), (getContext().getString(R.string.agreement_check).length() + getContext().getString(R.string.privacy_policy).length()), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        // The terms span is counted back from the end, from content.length() minus the terms
        // length up to content.length().
        spannableStr.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                if (listener != null) {
                    listener.onAction(ACTION_TERMS);

                }
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(AppContext.getContext().getResources().getColor(R.color.color_248BFF));
                int i = 7 & 1;
                ds.setUnderlineText(true);
            }
        }, (content.length() - getContext().getString(R.string.term_of_server).length()), content.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        agreementText.setText(spannableStr);
        // A transparent highlight keeps the link from flashing a background color when it is
        // tapped.
        agreementText.setHighlightColor(Color.TRANSPARENT);
        agreementText.setMovementMethod(LinkMovementMethod.getInstance());
        startButton.setOnClickListener(this);
        exitButton.setOnClickListener(this);
        // Because setUpViews runs last in onCreate, this turns outside touches back off after
        // onCreate enabled them.
        setCanceledOnTouchOutside(false);
        setOnKeyListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == startButton) {
            if (listener != null) {
                listener.onAction(ACTION_START);
            }
        } else if (v == exitButton) {
            if (listener != null) {
                listener.onAction(ACTION_EXIT);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_privacy_policy);
        setCanceledOnTouchOutside(true);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setUpViews();
    }

    public void setListener(PrivacyPolicyListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Returning true for every back-key event consumes it, so back cannot cancel the dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return false;
    }

    public interface PrivacyPolicyListener {
        void onAction(int action);
    }
}
