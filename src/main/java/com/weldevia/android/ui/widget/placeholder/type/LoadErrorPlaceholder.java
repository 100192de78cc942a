package com.weldevia.android.ui.widget.placeholder.type;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldevia.android.R;
import com.weldevia.android.skin.SkinManager;
import com.weldevia.android.ui.widget.placeholderview.core.PlaceHolder;

/**
 * Shown over a list whose load failed. The caller puts its retry on the root view's click.
 */
public class LoadErrorPlaceholder extends PlaceHolder {

    public LoadErrorPlaceholder() {
    }

    @Override
    public int onCreateView() {
        return R.layout.placeholder_load_error;
    }

    @Override
    public void onViewCreate(Context context, View view) {
        boolean black = SkinManager.getInstance().isBlackTheme();
        int textColor = context.getResources().getColor(black ? R.color.color_loading_text_black : R.color.color_loading_text);
        view.setBackgroundColor(context.getResources().getColor(black ? R.color.color_bg_white_black : R.color.color_bg_white));
        ((ImageView) view.findViewById(R.id.iv_placeholder_icon)).setImageResource(black ? R.drawable.error_black : R.drawable.error);
        ((TextView) view.findViewById(R.id.tv_placeholder_text)).setTextColor(textColor);
        ((TextView) view.findViewById(R.id.tv_placeholder_tips)).setTextColor(textColor);
    }

    @Override
    public void onAttach() {
    }

    @Override
    public void onDetach() {
    }
}
