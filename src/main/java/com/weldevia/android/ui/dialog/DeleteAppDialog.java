/*
 * Confirmation dialog for removing an app, showing its icon and name with cancel and confirm
 * buttons, each of which logs a statistics event tagged with the caller's source. Cancel dismisses
 * the dialog itself, while confirm only calls the DeleteConfirmListener, so the caller decides
 * when to close it. The listener must be set before confirm is pressed, and setSource before any
 * click so the events carry it.
 */
package com.weldevia.android.ui.dialog;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.weldevia.android.R;
import com.weldevia.android.util.GlideUtils;
import com.weldevia.android.util.statistics.StatisticsSender;

public class DeleteAppDialog extends ScaledDialog implements View.OnClickListener {

    public DeleteAppDialog(@NonNull Context context) {
        super(context);
        initDialog(context);
    }

    DeleteConfirmListener listener;

    private ImageView appIcon;
    private TextView appNameView;

    private Button cancelButton;
    private Button confirmButton;

    private String source;

    private void initDialog(Context context) {
        setContentView(R.layout.dialog_delete_app);
        setCanceledOnTouchOutside(false);
        findViews();
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    public void setSource(String source) {
        // Only stored here; it is read as the extra value of both statistics events in onClick.
        this.source = source;
    }

    @Override
    public void onClick(View view) {
        // One listener serves both buttons, so the view id tells them apart.
        if (view.getId() == R.id.delete_cancel) {
            StatisticsSender.getInstance().sendStatisticsWithEx1("app_item_menu", "remove_dialog_close", source, false);
            dismiss();
        } else if (view.getId() == R.id.delete_confirm) {
            StatisticsSender.getInstance().sendStatisticsWithEx1("app_item_menu", "remove_dialog_confirm_click", source, false);
            // The dialog stays open here; whoever receives onConfirm must dismiss it if needed.
            listener.onConfirm();
        }
    }

    private void findViews() {
        appIcon = findViewById(R.id.app_icon);
        appNameView = findViewById(R.id.app_name);

        cancelButton = findViewById(R.id.delete_cancel);
        confirmButton = findViewById(R.id.delete_confirm);
    }

    public void setIcon(Drawable realDrawable, String iconUrl) {

        if (realDrawable != null) {
            // The icon is copied through its constant state so this view gets its own drawable
            // instance and changing its bounds here does not move the original wherever else it is
            // drawn.
            realDrawable = realDrawable.getConstantState().newDrawable();
            appIcon.setImageDrawable(realDrawable);
        } else {
            // Without a drawable, the icon is fetched from iconUrl and shown rounded.
            GlideUtils.loadRoundedIcon(appIcon, iconUrl, true);
        }

    }

    public void setAppName(String appName) {
        appNameView.setText(appName);
    }

    public void setListener(DeleteConfirmListener listener) {
        this.listener = listener;
    }

    public interface DeleteConfirmListener {
        void onConfirm();
    }

}
