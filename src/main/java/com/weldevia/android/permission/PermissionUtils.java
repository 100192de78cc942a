/*
 * Holds the result states shared with PermissionCheckManager, along with helpers around them.
 * These are a grant check for a list of permissions, queries over a result map from permission
 * name to state, a persisted requested flag kept in AppConfig, and the text for a result dialog.
 * Result maps hold RESULT_GRANTED, RESULT_DENIED or RESULT_DENIED_FOREVER for each permission.
 */
package com.weldevia.android.permission;

import android.Manifest;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.weldevia.android.R;
import com.weldevia.android.autoupdate.AppConfig;
import com.weldevia.framework.utils.permission.PermissionChecker;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PermissionUtils {

    /**
     * AppConfig key behind the flag that markRequestedFlag sets and isRequestedFlagSet reads.
     */
    private static final String REQUESTED_FLAG_KEY = "key_required_permission_requested_flag";

    /**
     * Only RESULT_GRANTED (0) means granted; hasAnyNotGranted treats both negative values as not
     * granted.
     */
    public static final int RESULT_DENIED_FOREVER = -2;
    public static final int RESULT_DENIED = -1;
    public static final int RESULT_GRANTED = 0;
    /**
     * Filled once at class load: READ_EXTERNAL_STORAGE only from API level 16,
     * WRITE_EXTERNAL_STORAGE and READ_PHONE_STATE on every level.
     */
    public static final List<String> REQUIRED_PERMISSIONS = new ArrayList<>();

    static {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            REQUIRED_PERMISSIONS.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        REQUIRED_PERMISSIONS.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        REQUIRED_PERMISSIONS.add(Manifest.permission.READ_PHONE_STATE);

    }

    /**
     * The array's contents are ignored: a null or empty array gives false, and any other array
     * gives the stored flag.
     */
    public static boolean isRequestedFlagSet(String[] permissions) {
        if (permissions == null || permissions.length == 0) {
            return false;
        }
        return AppConfig.isKeyMarked(REQUESTED_FLAG_KEY);
    }

    public static boolean hasAllPermissions(@NonNull String[] permissions) {
        if (permissions.length == 0) {
            return true;
        }
        // Below Android 6.0 permissions are granted at install, so there is nothing to request at
        // runtime.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        return PermissionChecker.hasPermissions(permissions);
    }

    /**
     * A null map counts as nothing missing; for example {CAMERA=0, SEND_SMS=-1} gives true.
     */
    public static boolean hasAnyNotGranted(Map result) {
        if (result == null) {
            return false;
        }
        Set<String> keys = result.keySet();
        for (String key : keys) {
            int state = (int)result.get(key);
            if (state != RESULT_GRANTED) {
                return true;
            }
        }
        return false;
    }

    public static boolean hasDeniedForever(Map<String, Integer> result) {
        if (result == null) {
            return false;
        }
        Set<String> keys = result.keySet();
        for (String key : keys) {
            int state = result.get(key);
            if (PermissionUtils.RESULT_DENIED_FOREVER == state) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only permissions that are both listed and present in the map are checked, so extra map keys
     * are ignored; for example {CAMERA=-2} with [SEND_SMS] gives false.
     */
    public static boolean hasDeniedForeverIn(Map<String, Integer> result, String[] permissions) {
        if (result == null) {
            return false;
        }
        Set<String> resultKeySet = result.keySet();
        for (int i = 0; i < permissions.length; i++) {
            if (!resultKeySet.contains(permissions[i])) {
                continue;
            }
            int resultValue = result.get(permissions[i]);
            if (PermissionUtils.RESULT_DENIED_FOREVER == resultValue) {
                return true;
            }
        }
        return false;
    }

    public static void markRequestedFlag() {
        AppConfig.markKey(REQUESTED_FLAG_KEY);
    }

    /**
     * Builds the result text to display in result dialog.
     *
     * @param context the context object
     * @param result  the permission results map. The key is the permission and value
     *                as the state.
     * @return the text of result dialog
     */
    @NonNull
    public static PermissionDialogText buildResultDialogText(@NonNull Context context,
                                                             @NonNull Map<String, Integer> result) {
        PermissionDialogText ret = new PermissionDialogText();
        StringBuilder message = new StringBuilder();
        String permissionResultDesc = context.getString(R.string.permission_request_result_desc);
        message.append(permissionResultDesc);
        // The settings hint names only the first permanently denied key in the map's iteration
        // order; when there is none, the message is the result description alone.
        if (hasDeniedForever(result)) {
            String permission = "";
            for (String key : result.keySet()) {
                int state = (int)result.get(key);
                if (RESULT_DENIED_FOREVER == state) {
                    permission = key;
                    break;
                }
            }
            String settingRoute = String.format(context.getString(R.string.permission_request_result_setting_route), getPermissionHintText(context,
                    permission));
            message.append("\n");
            message.append(settingRoute);
        }
        ret.message = message.toString();
        ret.cancelText = context.getString(R.string.permission_request_result_cancel);
        ret.okText = context.getString(R.string.permission_request_result_ok);
        return ret;
    }

    /**
     * SEND_SMS and READ_PHONE_STATE have their own labels; any other permission, including the
     * empty string, falls back to the storage label.
     */
    private static String getPermissionHintText(Context context, String permission) {
        if (TextUtils.equals(permission, Manifest.permission.SEND_SMS)) {
            return context.getString(R.string.sms);
        } else if (TextUtils.equals(permission, Manifest.permission.READ_PHONE_STATE)) {
            return context.getString(R.string.phone);
        } else {
            return context.getString(R.string.storage);
        }
    }
}
