/*
 * Compound view that inflates a product item layout into itself, binds four children by annotated
 * id through ViewInjector, and sets name and price text. applyStyle switches the item to a
 * highlighted look: it shows the extra text view, offsets and enlarges the container, recolors
 * both texts, and picks the container background by whether the skin manager reports a black
 * theme.
 */
package com.weldevia.android.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldevia.android.R;
import com.weldevia.android.skin.SkinManager;
import com.weldevia.android.util.inject.InjectView;
import com.weldevia.android.util.inject.ViewInjector;
import com.weldevia.framework.utils.DensityUtil;

public class ProductItemView extends RelativeLayout {
    @InjectView(R.id.product_name)
    TextView productName;
    @InjectView(R.id.product_price)
    TextView productPrice;
    @InjectView(R.id.item_container)
    LinearLayout itemContainer;
    @InjectView(R.id.better)
    TextView betterText;

    public ProductItemView(Context context) {
        this(context, null);
    }

    public ProductItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors end here, passing null attributes and a default style of 0 when
     * these are omitted.
     */
    public ProductItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The layout is attached to this view first, so the injected ids can be found among its
        // children. Injecting before inflating would leave no children to bind.
        LayoutInflater.from(context).inflate(R.layout.product_vip_item_layout, this, true);
        ViewInjector.inject(this);
    }

    public void setName(String name) {
        this.productName.setText(name);
    }

    public void setPrice(CharSequence price) {
        this.productPrice.setText(price);
    }

    /**
     * Nothing in this class hides betterText or restores the colors again, so the highlighted look
     * lasts for the rest of this view's life. The cast requires the container's parent to supply
     * RelativeLayout params. The 15 and 66 dp values are converted to pixels for the screen
     * density.
     */
    public void applyStyle() {
        betterText.setVisibility(VISIBLE);
        LayoutParams layoutParams = (LayoutParams) itemContainer.getLayoutParams();
        layoutParams.topMargin = DensityUtil.dp2px(getContext(), 15.0F);
        layoutParams.height = DensityUtil.dp2px(getContext(), 66.0F);
        productPrice.setTextColor(getResources().getColor(R.color.color_FFF357));
        productName.setTextColor(Color.WHITE);
        if (SkinManager.getInstance().isBlackTheme()) {
            itemContainer.setBackgroundResource(R.drawable.bg_green_rectangle_small_cornor_shape_black);
        } else {
            itemContainer.setBackgroundResource(R.drawable.bg_green_rectangle_small_cornor_shape);
        }
        // Setting the changed params back on the container is what makes the new margin and height
        // take effect in the next layout pass.
        itemContainer.setLayoutParams(layoutParams);
    }
}
