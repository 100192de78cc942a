/*
 * Shows a dimmed full-screen overlay on the main activity's drawer layout that repeats a launcher
 * item at a given window position and points at it with an arrow and tip text. show builds the
 * overlay, places the item and the tip relative to windowLocation minus the status bar height,
 * attaches it, sends a show statistic and marks the tips as shown. Tapping anywhere on the overlay
 * sends a click statistic and calls hide, which hides and detaches it. The overlay field is the
 * state the three methods share, and isShowing is true only while it exists and is visible.
 */
package com.weldevia.android.ui;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldevia.android.WeldeViaApplication;
import com.weldevia.android.R;
import com.weldevia.android.base.AppConfig;
import com.weldevia.android.data.model.AppItemModel;
import com.weldevia.android.ui.activity.main.MainActivity;
import com.weldevia.android.ui.widget.LauncherItemView;
import com.weldevia.android.util.statistics.StatisticsSender;
import com.weldevia.framework.utils.AppContext;
import com.weldevia.framework.utils.DensityUtil;

public class InstallGuide {
    /**
     * Holds the overlay from the latest show call; hide leaves it set but GONE, so isShowing then
     * returns false.
     */
    private RelativeLayout overlay;

    /**
     * windowLocation is read as {x, y} in window pixels, so it needs at least two elements;
     * itemWidth sets the copied item's width. A second call replaces this field without removing
     * an overlay that is already attached.
     */
    public void show(final MainActivity activity, int[] windowLocation, int itemWidth) {
        overlay = new RelativeLayout(activity);
        // Clickable so that a tap anywhere on the dimmed area is taken by the overlay instead of
        // the views beneath it, and every tap dismisses the guide.
        overlay.setClickable(true);
        overlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticsSender.getInstance().sendStatistics("newer_guild", "first_install_guide_click", false);
                hide(activity);
            }
        });

        // Alpha 190 of 255, about 75% opaque black.
        overlay.setBackgroundColor(Color.argb(190, 0, 0, 0));

        RelativeLayout.LayoutParams tempParams = new RelativeLayout.LayoutParams(itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT);

        LauncherItemView view = new LauncherItemView(activity);
        view.setData(new AppItemModel("com.android.vending",true));
        view.vipIconView.setVisibility(View.INVISIBLE);

        // getIdentifier returns 0 when the platform has no such dimen, which leaves the height at
        // 0.
        int statusBar = AppContext.getContext().getResources().getIdentifier("status_bar_height", "dimen", "android");
        int statusBarHeight=0;
        if (statusBar > 0) {
            statusBarHeight=AppContext.getContext().getResources().getDimensionPixelSize(statusBar);
        }

        tempParams.leftMargin = windowLocation[0];
        // Moves the window y into the drawer layout's space; a window y of 400 with a 72 px status
        // bar gives a top margin of 328.
        tempParams.topMargin = windowLocation[1]-statusBarHeight;

        view.setLayoutParams(tempParams);

        final TextView tipsText = new TextView(activity);
        tipsText.setTextColor(Color.WHITE);
        tipsText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tipsText.setText(WeldeViaApplication.getAppContext().getResources().getString(R.string.click_install));
        Drawable arrowDrawable = WeldeViaApplication.getAppContext().getResources().getDrawable(R.drawable.icon_guild_click);
        boolean isArLanguage = TextUtils.equals(AppConfig.languageCode, "ar");
        // A compound drawable is only drawn once its bounds are set, here to its minimum size.
        arrowDrawable.setBounds(0, 0, arrowDrawable.getMinimumWidth(), arrowDrawable.getMinimumHeight());
        // For the "ar" language code the arrow sits to the right of the text, otherwise to its
        // left.
        if (isArLanguage) {
            tipsText.setCompoundDrawables(null,null,arrowDrawable,null);
        } else {
            tipsText.setCompoundDrawables(arrowDrawable,null ,null,null);
        }

        tipsText.setCompoundDrawablePadding(DensityUtil.dp2px(activity,8.0F));

        RelativeLayout.LayoutParams tipsParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The tip's top edge sits 30 dp above the item's top edge.
        tipsParams.topMargin = windowLocation[1]- DensityUtil.dp2px(activity, 30.0F)-statusBarHeight;
        // For "ar" the tip is placed by a fixed right margin from resources; otherwise its left
        // margin is the item's x plus 53 dp.
        if (isArLanguage) {
            tipsParams.rightMargin = WeldeViaApplication.getAppContext().getResources().getDimensionPixelSize(R.dimen.guild_install_tips_margin);
        } else {
            tipsParams.leftMargin = windowLocation[0]+DensityUtil.dp2px(activity,53.0F);
        }
        tipsText.setLayoutParams(tipsParams);

        overlay.addView(view);
        overlay.addView(tipsText);

        // Added last so it is drawn over the drawer's other children, and MATCH_PARENT makes it
        // cover the whole drawer.
        activity.getDrawerLayout().addView(overlay, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        StatisticsSender.getInstance().sendStatistics("newer_guild", "first_install_guide_show", false);

        // Uses the autoupdate AppConfig, not the base AppConfig imported above.
        com.weldevia.android.autoupdate.AppConfig.markInstallGuildTipsShown();
    }

    public boolean isShowing() {
        return overlay != null &&  overlay.getVisibility() == View.VISIBLE;
    }

    /**
     * Does nothing until show has created an overlay.
     */
    public void hide(final MainActivity activity) {
        if (overlay != null) {
            overlay.setVisibility(View.GONE);
            activity.getDrawerLayout().removeView(overlay);
        }
    }
}
