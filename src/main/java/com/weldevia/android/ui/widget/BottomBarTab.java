/*
 * Builds one bottom navigation tab in code: a centered column with a tinted icon and a small
 * title, plus a hidden count bubble over the icon's corner. The tint depends on both selection and
 * theme. setSelected chooses the selected or unselected color pair by the skin manager's
 * black-theme flag, while updateColors chooses it by the system night mode. The bubble's text also
 * stores the unread count: setUnreadCount writes it and getUnreadCount parses it back, so the two
 * must agree on the "99+" form.
 */
package com.weldevia.android.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;

import com.weldevia.android.R;
import com.weldevia.android.skin.SkinManager;
import com.weldevia.android.skin.SkinResources;

/**
 * 底部导航栏条目
 */
public class BottomBarTab extends FrameLayout {
    private ImageView icon;
    private TextView badgeView;
    private TextView titleView;
    /**
     * Stays -1 until a BottomBar assigns the insertion index through setTabPosition.
     */
    private int tabPosition = -1;
    /**
     * Kept for the color lookups in setSelected and updateColors.
     */
    private Context context;

    public BottomBarTab(Context context, @DrawableRes int iconResId, CharSequence title) {
        this(context, null, iconResId, title);
    }

    public BottomBarTab(Context context, AttributeSet attrs, int iconResId, CharSequence title) {
        this(context, attrs, 0, iconResId, title);
    }

    public BottomBarTab(Context context, AttributeSet attrs, int defStyleAttr, int iconResId, CharSequence title) {
        super(context, attrs, defStyleAttr);
        initViews(context, iconResId, title);
    }

    /**
     * 初始化条目View
     *
     * @param context     上下文
     * @param iconResId   图标id
     * @param title       条目标题
     */
    private void initViews(Context context, int iconResId, CharSequence title) {
        this.context = context;
        // Resolves the theme's borderless selectable background so the tab shows touch feedback;
        // the TypedArray is recycled once the drawable has been read.
        TypedArray typedArray = context.obtainStyledAttributes(new int[]{R.attr.selectableItemBackgroundBorderless});
        Drawable drawable = typedArray.getDrawable(0);
        setBackgroundDrawable(drawable);
        typedArray.recycle();

        LinearLayout iconContainer = new LinearLayout(context);
        iconContainer.setOrientation(LinearLayout.VERTICAL);
        iconContainer.setGravity(Gravity.CENTER);
        FrameLayout.LayoutParams iconContainerParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        iconContainerParams.gravity = Gravity.CENTER;
        iconContainer.setLayoutParams(iconContainerParams);

        icon = new ImageView(context);
        // 27 dp converted to pixels for the display density, so it is 81 px at density 3.0.
        int iconSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 27, getResources().getDisplayMetrics());
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(iconSize, iconSize);
        icon.setImageResource(iconResId);
        icon.setLayoutParams(iconParams);
        // Every tab starts with the light unselected tint whatever the theme. setSelected or
        // updateColors must run before the dark colors appear.
        icon.setColorFilter(ContextCompat.getColor(context, R.color.tab_unselect));
        iconContainer.addView(icon);

        titleView = new TextView(context);
        titleView.setText(title);
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
        // The one-argument setTextSize uses sp, so the 10 sp title scales with the user's font
        // size setting.
        titleView.setTextSize(10);
        titleView.setTextColor(ContextCompat.getColor(context, R.color.tab_unselect));
        titleView.setLayoutParams(titleParams);
        iconContainer.addView(titleView);
        addView(iconContainer);

        int size = dpToPx(context, 20f);
        int padding = dpToPx(context, 5f);
        badgeView = new TextView(context);
        badgeView.setBackgroundResource(R.drawable.bg_msg_bubble);
        badgeView.setMinWidth(size);
        badgeView.setTextColor(0xffffffff);
        badgeView.setPadding(padding, 0, padding, 0);
        badgeView.setGravity(Gravity.CENTER);
        // The bubble is 20 dp high with a 20 dp minimum width, so a single digit is at least as
        // wide as it is high; longer text widens it past its 5 dp side padding.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, size);
        // The bubble is centered in the tab, then FrameLayout adds the left margin and subtracts
        // the bottom margin. This shifts it 17 dp right and 14 dp up from the center, toward the
        // icon's corner.
        params.gravity = Gravity.CENTER;
        params.leftMargin = dpToPx(context, 17f);
        params.bottomMargin = dpToPx(context, 14f);
        badgeView.setLayoutParams(params);
        badgeView.setVisibility(GONE);
        addView(badgeView);
    }

    public int getTabPosition() {
        return tabPosition;
    }

    /**
     * 获取条目消息未读数
     *
     * @return 未读消息数
     */
    public int getUnreadCount() {
        // Reading the text back, empty text gives 0, "99+" gives 99, and text that fails to parse
        // gives 0. So setUnreadCount(150) followed by getUnreadCount() returns 99, not 150.
        if (TextUtils.isEmpty(badgeView.getText()))
            return 0;

        if (badgeView.getText().toString().equals("99+"))
            return 99;

        try {
            return Integer.valueOf(badgeView.getText().toString());
        } catch (Exception e) {

        }
        return 0;
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        if (selected) {
            // The skin manager's black theme decides between the dark and light color pair,
            // applied to both the icon tint and the title.
            if (SkinManager.getInstance().isBlackTheme()) {
                icon.setColorFilter(ContextCompat.getColor(context, R.color.tab_select_black));
                titleView.setTextColor(ContextCompat.getColor(context, R.color.tab_select_black));
            } else {
                icon.setColorFilter(ContextCompat.getColor(context, R.color.tab_select));
                titleView.setTextColor(ContextCompat.getColor(context, R.color.tab_select));
            }
        } else {
            if (SkinManager.getInstance().isBlackTheme()) {
                icon.setColorFilter(ContextCompat.getColor(context, R.color.tab_unselect_black));
                titleView.setTextColor(ContextCompat.getColor(context, R.color.tab_unselect_black));
            } else {
                icon.setColorFilter(ContextCompat.getColor(context, R.color.tab_unselect));
                titleView.setTextColor(ContextCompat.getColor(context, R.color.tab_unselect));
            }
        }
    }

    public void setTabPosition(int position) {
        tabPosition = position;

        // Position 0 is selected when assigned, so the first tab added to a BottomBar starts
        // highlighted; other positions keep their current state.
        if (position == 0) {
            setSelected(true);
        }
    }

    /**
     * 设置条目未读消息
     *
     * @param msgCount 未读消息数
     */
    public void setUnreadCount(int msgCount) {
        String contentText;
        // Zero or a negative count hides the bubble and stores "0", which getUnreadCount parses
        // back as 0.
        if (msgCount <= 0) {
            contentText = String.valueOf(0);
            badgeView.setText(contentText);
            badgeView.setVisibility(GONE);
            return;
        }

        badgeView.setVisibility(VISIBLE);
        // Counts above 99 show as "99+": 120 shows "99+", while 99 shows "99".
        if (msgCount > 99) {
            contentText = "99+";
        } else {
            contentText = String.valueOf(msgCount);
        }
        badgeView.setText(contentText);
    }

    /**
     * 更新条目颜色
     *
     * @param independent 是否为选中状态
     */
    public void updateColors(boolean independent) {
        // Unlike setSelected, this follows the system night mode reported by SkinResources rather
        // than the skin manager's theme. A true flag applies the selected pair.
        SkinResources skinResources = new SkinResources(getResources());
        if (independent) {
            if (skinResources.isSystemNightMode()) {
                icon.setColorFilter(ContextCompat.getColor(context, R.color.tab_select_black));
                titleView.setTextColor(ContextCompat.getColor(context, R.color.tab_select_black));
            } else {
                icon.setColorFilter(ContextCompat.getColor(context, R.color.tab_select));
                titleView.setTextColor(ContextCompat.getColor(context, R.color.tab_select));
            }
            return;
        }

        if (skinResources.isSystemNightMode()) {
            icon.setColorFilter(ContextCompat.getColor(context, R.color.tab_unselect_black));
            titleView.setTextColor(ContextCompat.getColor(context, R.color.tab_unselect_black));
        } else {
            icon.setColorFilter(ContextCompat.getColor(context, R.color.tab_unselect));
            titleView.setTextColor(ContextCompat.getColor(context, R.color.tab_unselect));
        }
    }

    /**
     * dp转换px
     * @param context     上下文
     * @param dp          转换的dp值
     * @return 转换的px值
     */
    private int dpToPx(Context context, float dp) {
        // Multiplies dp by the display density and truncates; 17 dp at density 2.75 is 46.75,
        // which gives 46 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
}
