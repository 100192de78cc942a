/*
 * Shows one launcher grid cell inflated from a layout: an app icon, name, recommend badge and VIP
 * badge. setData binds an AppItemModel, either as an add-folder placeholder or as an app. It
 * records which of the two it is in the plus_sign_tag view tag. The icon comes from the model's
 * drawable or is loaded from its URL through GlideUtils.
 */
package com.weldevia.android.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.weldevia.android.R;
import com.weldevia.android.autoupdate.AppConfig;
import com.weldevia.android.data.model.AppItemModel;
import com.weldevia.android.util.GlideUtils;

public class LauncherItemView extends LinearLayout {

    private AppItemModel model;

    public ImageView appIconView;
    public ImageView recommendIconView;

    public TextView appNameView;
    public ImageView vipIconView;

    private RelativeLayout appIconLayout;

    public LauncherItemView(Context context) {
        this(context, null);
    }

    public LauncherItemView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LauncherItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        View itemView = LayoutInflater.from(context).inflate(R.layout.new_device_rcmd_gird_item, this, true);

        appIconView = itemView.findViewById(R.id.iv_appicon);
        recommendIconView = itemView.findViewById(R.id.iv_recommend);
        appIconLayout = itemView.findViewById(R.id.layout_icon);
        appNameView = itemView.findViewById(R.id.tv_appname);
        vipIconView = itemView.findViewById(R.id.iv_vip);

    }

    public RelativeLayout getAppIconLayout() {
        return appIconLayout;
    }

    public ImageView getAppIconView() {
        return appIconView;
    }

    public AppItemModel getModel() {
        return model;
    }

    /**
     * A null model is ignored, leaving the previous binding shown. Both badges are reset to GONE
     * first, because the same view can be bound again to another model.
     */
    public void setData(AppItemModel model) {
        if (model == null) return;

        this.model = model;
        recommendIconView.setVisibility(GONE);
        vipIconView.setVisibility(GONE);
        if (model.isAddSymbol) {
            appIconView.setImageResource(R.drawable.ic_add_folder);
            // INVISIBLE rather than GONE keeps the name's space, so the cell keeps its height.
            appNameView.setVisibility(INVISIBLE);
            setTag(R.id.plus_sign_tag, true);
        } else {
            setTag(R.id.plus_sign_tag, false);
            Drawable logoDrawable = model.getLogoDrawable();

            // A local drawable takes priority over iconUrl; with neither, the icon keeps whatever
            // image it already had.
            if (logoDrawable != null) {
                appIconView.setImageDrawable(logoDrawable);
            } else if (!TextUtils.isEmpty(model.iconUrl)) {
                GlideUtils.loadRoundedIcon(appIconView, model.iconUrl, true);
            }
            appNameView.setText(model.getAppName());
            appNameView.setVisibility(VISIBLE);
            // The recommend badge shows only for recommended apps that are not installed.
            if (!model.installed && model.isRecommend) {
                recommendIconView.setVisibility(VISIBLE);
            }
            // The VIP badge shows only for the Play Store package, and only when
            // AppConfig.getGooglePlayShow() returns 4.
            if (TextUtils.equals(model.pkgName, "com.android.vending") && AppConfig.getGooglePlayShow() == 4) {
                vipIconView.setVisibility(VISIBLE);
            }
        }
    }
}
