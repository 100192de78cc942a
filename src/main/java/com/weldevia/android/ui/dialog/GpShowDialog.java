/*
 * Borderless dialog that shows a name passed in as googlePlayName, an optional price row, and
 * subscribe and close buttons. The name is set once in the constructor; price and product text,
 * the price row's visibility and both click handlers are set afterwards by the caller, and neither
 * button does anything until its listener is supplied. The back key and outside taps use the
 * default Dialog behaviour.
 */
package com.weldevia.android.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.weldevia.android.R;

public class GpShowDialog extends Dialog {

    Context context;

    Button closeButton;
    Button subscribeButton;
    TextView priceView;
    TextView productView;

    LinearLayout priceLayout;

    TextView nameView;

    public GpShowDialog(@NonNull Context context, String googlePlayName) {
        super(context);
        init(context, googlePlayName);
    }

    private void init(Context context, String googlePlayName) {
        this.context = context;
        this.context = context;
        Window window = getWindow();
        if (window != null) {
            // The title feature has to be removed before setContentView is called, or the platform
            // throws; the transparent background lets the layout draw its own frame.
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }
        setContentView(R.layout.dialog_gp_is_show);
        closeButton = findViewById(R.id.gp_show_close);
        subscribeButton = findViewById(R.id.gp_show_subscribe);
        priceView = findViewById(R.id.tx_gp_show_price);
        nameView = findViewById(R.id.google_play_name);
        productView = findViewById(R.id.tx_gp_show_product);
        priceLayout = findViewById(R.id.Ll_gp_show_price);

        // The name is fixed at construction; no setter changes it later.
        nameView.setText(googlePlayName);
    }

    public void setCloseListener(View.OnClickListener listener) {
        closeButton.setOnClickListener(listener);
    }

    public void setPriceInfo(String price, String productName) {
        // Both strings are shown exactly as given, with no formatting of the price.
        priceView.setText(price);
        productView.setText(productName);

    }

    // Hides the price row when gone is true.
    public void setPriceVisible(boolean gone) {
        // Passing false makes the row VISIBLE again, so the row can be toggled both ways.
        priceLayout.setVisibility(gone ? View.GONE : View.VISIBLE);
    }

    public void setSubscribeListener(View.OnClickListener onClickListener) {
        subscribeButton.setOnClickListener(onClickListener);
    }

}
