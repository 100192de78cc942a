/*
 * Checks, pins and updates home-screen shortcuts through the platform ShortcutManager and its
 * AndroidX compat wrapper, and falls back to reading the launcher's favorites content provider.
 * Pinned-state checks first scan ShortcutManager's pinned list by id on API 25 and above.
 * Otherwise they query the favorites table by title and serialized intent, at a URI that
 * getFavoritesUri resolves from the launcher's authority. requestPinShortcut does not itself send
 * a pin request. It inspects the current state and reports exactly one ShortcutPinCallback method
 * per call.
 */
package com.weldevia.android.util.shortcut;

import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;

import java.util.Collections;
import java.util.List;

public class ShortcutManagerHelper {

    public interface ShortcutResultCallback {
        void onResult(boolean success);
        void onComplete(boolean added);
    }

    /**
     * Receives the outcome of requestPinShortcut; every path through that method invokes exactly
     * one of these three methods.
     */
    public interface ShortcutPinCallback {
        void onFailure();
        void onAlreadyPinned();

        /**
         * 华为 API 26/27 上已存在同名的固定快捷方式时回调，视为已创建。
         */
        void onAssumedSuccess();
    }

    public static boolean isPinRequestSupported(@NonNull Context context) {
        return ShortcutManagerCompat.isRequestPinShortcutSupported(context);
    }

    private static Uri getFavoritesUri(Context context) {
        StringBuilder builder = new StringBuilder();
        String authority = LauncherAuthorityHelper.getAuthority(context);
        // Trimming treats a whitespace-only authority as missing, so the permission-based lookup
        // runs for it too.
        if (authority == null || authority.trim().equals("")) {
            authority = LauncherAuthorityHelper.getAuthorityByPermission(context, LauncherAuthorityHelper.getLauncherPackageName(context) + ".permission.READ_SETTINGS");
        }
        builder.append("content://");
        // isEmpty also covers a null result from the permission-based lookup.
        if (TextUtils.isEmpty(authority)) {
            int sdkInt = Build.VERSION.SDK_INT;
            if (sdkInt < 8) {
                builder.append("com.android.launcher.settings");
            } else if (sdkInt < 19) {
                builder.append("com.android.launcher2.settings");
            } else {
                builder.append("com.android.launcher3.settings");
            }
        } else {
            builder.append(authority);
        }
        builder.append("/favorites?notify=true");
        return Uri.parse(builder.toString());
    }

    /**
     * Returns false below API 25 or without the service; otherwise it passes on ShortcutManager's
     * own boolean, which only concerns shortcuts already published with the same id.
     */
    public static boolean updateShortcut(Context context, ShortcutInfoCompat info) {
        if (Build.VERSION.SDK_INT >= 25) {
            ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
            if (shortcutManager==null){
                return false;
            }
            return shortcutManager.updateShortcuts(Collections.singletonList(info.toShortcutInfo()));
        }
        return false;
    }

    /**
     * Without an IntentSender nothing is notified when the user confirms, and a true result only
     * means the request was handed to the launcher.
     */
    public static boolean pinShortcut(@NonNull Context context, @NonNull ShortcutInfoCompat shortcut) {
        return ShortcutManagerCompat.requestPinShortcut(context, shortcut, null);
    }

    public static boolean pinShortcut(@NonNull Context context, @NonNull ShortcutInfoCompat shortcut, @Nullable IntentSender intentSender) {
        return ShortcutManagerCompat.requestPinShortcut(context, shortcut, intentSender);
    }

    /**
     * Matches rows whose title and serialized intent both equal the arguments. Any exception, such
     * as a missing provider or a denied read, is printed and yields false.
     */
    public static boolean hasFavoriteShortcut(Context context, String title, Intent intent) {
        boolean exists = false;
        try {
            // intent.toUri(0) must produce exactly the string the launcher stored, so any
            // difference in extras or flags makes the row miss.
            Cursor cursor = context.getContentResolver().query(getFavoritesUri(context), new String[]{"title", "intent"}, "title=?  and intent=?", new String[]{title, intent.toUri(0)}, null);
            // The cursor is closed only after its count is read; a null cursor counts as not
            // found.
            exists = cursor != null && cursor.getCount() > 0;
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return exists;
    }

    /**
     * Returns true on an id match in the pinned list, and otherwise on a favorites row whose title
     * equals ID.
     */
    public static boolean isShortcutPinned(@NonNull Context context, @NonNull String ID, Intent intent) {
        if (Build.VERSION.SDK_INT >= 25) {
            ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
            if (shortcutManager==null){
                return false;
            }
            List<ShortcutInfo> shortcutInfoList = shortcutManager.getPinnedShortcuts();
            for (ShortcutInfo info : shortcutInfoList) {
                if (info.getId().equals(ID)) {
                    return true;
                }
            }
        }
        // Reached below API 25 and also on API 25+ when no pinned id matched, so the favorites
        // query serves as a second check with ID used as the title.
        return hasFavoriteShortcut(context, ID, intent);
    }

    /**
     * -1 means no limit could be read, either below API 25 or because the service is unavailable.
     */
    public static int getIconMaxWidth(Context context) {
        if (Build.VERSION.SDK_INT >= 25) {
            ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
            if (shortcutManager==null){
                return -1;
            }
            return shortcutManager.getIconMaxWidth();
        }
        return -1;
    }

    /**
     * 检查快捷方式是否已固定，并通过回调通知结果。
     *
     * @return API 25 及以上确认已固定（或视为已创建）时为 true，否则为 false
     */
    public static boolean requestPinShortcut(@NonNull Context context, @NonNull String ID,
                                             CharSequence label, Intent intent,
                                             ShortcutPinCallback callback) {
        if (Build.VERSION.SDK_INT >= 25) {
            ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
            if (shortcutManager == null) {
                callback.onFailure();
                return false;
            }
            boolean equalLabel = false;
            List<ShortcutInfo> shortcutInfoList = shortcutManager.getPinnedShortcuts();
            // An id match returns at once, while a label match is only remembered, so an id match
            // later in the list still takes precedence.
            for (ShortcutInfo info : shortcutInfoList) {
                if (info.getId().equals(ID)) {
                    callback.onAlreadyPinned();
                    return true;
                }
                if (label.equals(info.getShortLabel())) {
                    equalLabel = true;
                }
            }
            // The manufacturer string is lowercased before comparison; the assumed-success path
            // needs a label match and API 26 or 27.
            if (equalLabel && Build.MANUFACTURER.toLowerCase().equals("huawei")) {
                int api = Build.VERSION.SDK_INT;
                if (api >= 26 && api <= 27) {
                    // 华为 API 26/27 上，已有同名固定快捷方式时视为创建成功
                    callback.onAssumedSuccess();
                    return true;
                }
            }
            callback.onFailure();
        } else {
            // Below API 25 the favorites table decides between the two callbacks, but the method
            // still returns false on both.
            if (!hasFavoriteShortcut(context, ID, intent)) {
                callback.onFailure();
            } else {
                callback.onAlreadyPinned();
            }
        }
        return false;
    }

    /**
     * Mirrors getIconMaxWidth, with -1 for the same two cases.
     */
    public static int getIconMaxHeight(Context context) {
        if (Build.VERSION.SDK_INT >= 25) {
            ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
            if (shortcutManager==null){
                return -1;
            }
            return shortcutManager.getIconMaxHeight();
        }
        return -1;
    }
}
