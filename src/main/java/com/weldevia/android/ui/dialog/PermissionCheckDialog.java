/*
 * Dialog with an app icon, a description and a turn-on button, used to ask the user to grant
 * permissions. The description is either a single formatted sentence from showDescription, or,
 * from showPermissionDesc, a prefix followed by the distinct group names that
 * PermissionGroupMapper returns for the given permission strings. Everything is built in the
 * constructor, so the show methods and setOnTurnOnClickListener can be called right after
 * construction.
 */
package com.weldevia.android.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.weldevia.android.R;
import com.weldevia.android.permission.PermissionGroupMapper;

import java.util.HashSet;
import java.util.Set;

public class PermissionCheckDialog extends Dialog {
    private PermissionState state = PermissionState.Normal;
    private ImageView iconView;
    private TextView turnOnButton;
    private Context context;
    private TextView descText;

    private enum PermissionState {
        Normal, Denied, PermanentDenied;
    }

    public PermissionCheckDialog(@NonNull Context context, @NonNull Drawable icon) {
        super(context);
        this.context = context;
        Window window = this.getWindow();
        if (window != null) {
            window.requestFeature(
                    Window.FEATURE_NO_TITLE);
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }
        this.setCanceledOnTouchOutside(false);
        this.setCancelable(true);
        this.setContentView(R.layout.dialog_permission_check);
        iconView = findViewById(R.id.icon);
        turnOnButton = findViewById(R.id.btn_turn_on);
        descText = findViewById(R.id.tv_desc);
        // LinkMovementMethod makes any clickable spans in the description text respond to taps.
        descText.setMovementMethod(LinkMovementMethod.getInstance());
        iconView.setImageDrawable(icon);
    }

    /**
     * Permissions that map to the same group add its name only once, and empty group names are
     * skipped. Each name is followed by ", ", and the last two characters are then cut off, so
     * groups Camera and Location produce text ending in "Camera, Location".
     */
    private String buildPermissionDesc(String appName, String[] permissions) {
        String text = String.format(context.getString(R.string.permit_permissions_dialog_desc_more), appName);
        StringBuilder result = new StringBuilder(text);
        Set<String> groups = new HashSet<>();
        for (String permission : permissions) {
            String groupName = PermissionGroupMapper.getGroupText(context, permission, true);
            if (!TextUtils.isEmpty(groupName) && !groups.contains(groupName)) {
                groups.add(groupName);
                result.append(groupName).append(", ");
            }
        }
        groups.clear();
        return result.substring(0, result.length() - 2);
    }

    public void setOnTurnOnClickListener(View.OnClickListener listener) {
        turnOnButton.setOnClickListener(listener);
    }

    public void showPermissionDesc(String appName, String[] permissions) {
        descText.setText(buildPermissionDesc(appName, permissions));
    }

    public void showDescription(String appName) {
        String text = String.format(context.getString(R.string.permit_permissions_dialog_desc), appName);
        descText.setText(text);
    }
}
