package com.weldevia.android.ui.widget.placeholder.state;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.weldevia.android.R;
import com.weldevia.android.skin.SkinManager;
import com.weldevia.android.ui.widget.placeholderview.core.PlaceHolder;

/**
 * 盖在内容上的加载遮罩：网络请求进行中显示（遮罩可点击，拦住下面的内容），结束或出错时移除
 */
public class NetworkErrorPlaceholder extends PlaceHolder {

    @Override
    public int onCreateView() {
        return R.layout.placeholder_busy;
    }

    @Override
    public void onViewCreate(Context context, View view) {
        boolean black = SkinManager.getInstance().isBlackTheme();
        ((TextView) view.findViewById(R.id.tv_placeholder_text)).setTextColor(
                context.getResources().getColor(black ? R.color.color_loading_text_black : R.color.color_loading_text));
    }

    @Override
    public void onAttach() {
    }

    @Override
    public void onDetach() {
    }
}
