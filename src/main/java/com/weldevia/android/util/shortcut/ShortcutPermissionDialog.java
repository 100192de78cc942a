/*
 * Creates clone-app shortcuts when ShortcutHelper reports a usable permission state, and otherwise
 * shows a dialog asking for that permission. checkAndCreateShortcut reads the state, sends one
 * statistics event per branch, and either calls createShortcut or shows the lazily built,
 * non-cancelable dialog. The dialog's OK button passes the stored userId to
 * ShortcutHelper.requestShortcutPermission and creates no shortcut itself. userId defaults to 0
 * unless setUserId or create sets it first.
 */
package com.weldevia.android.util.shortcut;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.weldevia.android.R;
import com.weldevia.android.data.model.AppItemModel;
import com.weldevia.android.util.AlertDialogStyler;
import com.weldevia.android.util.BitmapUtils;
import com.weldevia.android.util.statistics.StatisticsSender;
import com.weldevia.virtual.client.core.VirtualCore;

public class ShortcutPermissionDialog {
    /**
     * Built once by buildDialog and reused on later shows.
     */
    private AlertDialog dialog;
    @NonNull
    public Activity activity;

    /**
     * Passed both to the permission request and to createCloneShortcut, alongside the item's own
     * userId.
     */
    private int userId;

    public ShortcutPermissionDialog(@NonNull Activity activity) {
        this.activity = activity;
    }

    /**
     * The listeners read userId and dialog when clicked, so a setUserId call made after building
     * still applies.
     */
    private void buildDialog() {
        if (dialog == null) {
            dialog = new AlertDialog.Builder(activity, R.style.AlertDialogTheme)
                    .setMessage(activity.getString(R.string.short_cut_permissions_dialog_desc))
                    .setNegativeButton(activity.getString(R.string.permission_request_result_cancel),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialog.dismiss();
                                }
                            })
                    .setPositiveButton(activity.getString(R.string.permission_request_result_ok),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // The permission request is issued before dismissal; the
                                    // shortcut still has to be created by a later call.
                                    ShortcutHelper.requestShortcutPermission(userId, activity);
                                    dialog.dismiss();
                                }
                            })
                    .setCancelable(false)
                    .create();
        }
    }

    /**
     * Does nothing when the dialog was never built or is hidden.
     */
    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public ShortcutPermissionDialog setUserId(int userId) {
        this.userId = userId;
        return this;
    }

    public static ShortcutPermissionDialog create(@NonNull Activity activity, int userId) {
        return new ShortcutPermissionDialog(activity).setUserId(userId);
    }

    /**
     * A null item is ignored, with no statistics sent.
     */
    public void checkAndCreateShortcut(AppItemModel appItemModel) {
        if (appItemModel == null) return;

        int state = ShortcutHelper.getShortcutPermission();

        // States 0 and -2 both go straight to creation; every other value shows the dialog.
        if (state == 0) {
            StatisticsSender.getInstance().sendStatistics(
                    "shortcut_permission",
                    "open",
                    false
            );
            createShortcut(appItemModel, appItemModel.appName);
        } else if (state == -2) {
            // 无法确认时允许继续，是否成功以实际创建为准
            StatisticsSender.getInstance().sendStatistics(
                    "shortcut_permission",
                    "inconclusive",
                    false
            );
            createShortcut(appItemModel, appItemModel.appName);
        } else {
            StatisticsSender.getInstance().sendStatistics(
                    "shortcut_permission",
                    "close",
                    false
            );
            buildDialog();
            dialog.show();
            // Styling runs after show(), once the dialog window and its views exist.
            AlertDialogStyler.applyDialogStyle(dialog, activity);
        }
    }

    /**
     * The success toast and statistics appear only when createCloneShortcut returns true; a false
     * result is silent here.
     */
    private void createShortcut(AppItemModel appItemModel, String appName) {
        if (ShortcutHelper.createCloneShortcut(
                activity,
                appItemModel.userId,
                appItemModel.getPackageName(),
                null,
                userId,
                new VirtualCore.ShortcutCustomizer() {
                    @Override
                    public Bitmap getIcon(Bitmap icon) {
                        // Icons of 1048576 bytes or more are compressed. For example, a 512x512
                        // ARGB_8888 bitmap is exactly 1048576 bytes and is compressed, while
                        // 256x256 (262144 bytes) passes unchanged.
                        return icon.getByteCount() >= 1048576
                                ? BitmapUtils.compress(icon) : icon;
                    }

                    @Override
                    public String getName(String name) {
                        // An empty appName keeps the supplied name and appends "+", so "Notes"
                        // becomes "Notes+".
                        return TextUtils.isEmpty(appName) ? name + "+" : appName;
                    }
                }
        )) {
            Toast.makeText(activity, activity.getString(R.string.create_short_cut_success),
                    Toast.LENGTH_SHORT).show();
            StatisticsSender.getInstance().sendStatisticsWithEx1(
                    "shortcut",
                    "create_shortcut",
                    appItemModel.pkgName,
                    false
            );
        }
    }

    /**
     * Same as dismiss, but it reports whether a visible dialog was actually closed.
     */
    public boolean dismissIfShowing() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            return true;
        }
        return false;
    }
}
