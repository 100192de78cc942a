/*
 * Shows read-only device details (brand, model, country, source and a mid value) in a borderless
 * dialog with a close icon. The constructor inflates the layout and caches the text views, so each
 * setter can be called right after construction and simply replaces one field's text. Closing is
 * left to the caller through setCloseListener; tapping outside does not dismiss, while the back
 * key does.
 */
package com.weldevia.android.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.weldevia.android.R;

public class AnalogDeviceDialog extends Dialog {

    private TextView brandView;
    private TextView modelView;
    private TextView countryView;
    private TextView sourceView;
    private ImageView closeView;
    private TextView midView;

    private Context context;

    public AnalogDeviceDialog(@NonNull Context context) {
        super(context);
        init(context);

    }

    private void init(Context context) {
        this.context = context;
        Window window = getWindow();
        if (window != null) {
            // requestFeature must come before setContentView, otherwise the platform throws; the
            // transparent background lets the layout's own shape show as the dialog's edges.
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }
        setCanceledOnTouchOutside(false);
        setCancelable(true);
        setContentView(R.layout.dialog_analog_device);

        brandView = findViewById(R.id.text_brand);
        modelView = findViewById(R.id.text_model);
        countryView = findViewById(R.id.text_country);
        sourceView = findViewById(R.id.text_source);
        closeView = findViewById(R.id.img_close);
        midView = findViewById(R.id.text_mid);
    }

    public void setSource(String source) {
        sourceView.setText(source);
    }

    public void setModel(String model) {
        modelView.setText(model);
    }

    public void setCountry(String country) {
        countryView.setText(country);
    }

    public void setMid(String mid) {
        midView.setText(mid);

    }

    public void setCloseListener(View.OnClickListener listener) {
        // The close icon has no handler of its own, so it does nothing until a listener is set
        // here.
        closeView.setOnClickListener(listener);
    }

    public void setBrand(String brand) {
        brandView.setText(brand);
    }
}
