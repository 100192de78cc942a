/*
 * Gates the launch of an installed app on the runtime permissions configured for its package, and
 * shows an explanatory dialog followed by a system request when any of them is missing.
 * checkAndRequestPermissions reloads cloudPermissionMap from AppConfig and expands its group codes
 * through PermissionGroupMapper. If anything is still denied, it calls showPermissionDialog, which
 * stores the dialog, the package name and two flags in static fields. The hosting activity must
 * pass its request result to onRequestPermissionsResult, which reads that static state, so the
 * result is only meaningful after showPermissionDialog has run. A persisted set under
 * PERMISSION_FILE_NAME remembers permissions already seen as permanently denied, and user choices
 * are reported through reportPermissionEvent.
 */
package com.weldevia.android.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.weldevia.android.autoupdate.AppConfig;
import com.weldevia.android.data.model.AppItemModel;
import com.weldevia.android.ui.activity.VappLoadingActivity;
import com.weldevia.android.ui.dialog.PermissionCheckDialog;
import com.weldevia.android.ui.proxyapp.ProxyAppTransferActivity;
import com.weldevia.android.util.ShortcutHandleActivity;
import com.weldevia.android.util.statistics.StatisticsSender;
import com.weldevia.android.vappsolution.VappHelper;
import com.weldevia.framework.utils.permission.PermissionChecker;
import com.weldevia.framework.utils.log.Logger2;
import com.weldevia.virtual.client.ipc.VirtualPackageManager;
import com.weldevia.virtual.client.core.VirtualCore;
import com.weldevia.virtual.server.pm.PackageSetting;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PermissionCheckManager {
    private static final String PERMISSION_FILE_NAME = "vapp_permission_file";
    public static final int PERMISSION_REQUEST_CODE = 1003;
    /**
     * Per-permission states from the latest request result, keyed by permission name with the
     * RESULT_* values of PermissionUtils; a new map replaces it on every
     * onRequestPermissionsResult call.
     */
    private static Map<String, Integer> permissionResults;
    /**
     * Set to true only by the dialog's turn-on button; the dismiss listener reads it to decide
     * whether to finish the hosting activity.
     */
    static boolean userConfirmed;
    private static final String TAG = "StartVAppCheckManager";
    /**
     * Package name to group codes; for example "[1001,1005]" becomes {"1001","1005"}. Rebuilt by
     * loadCloudPermissions.
     */
    private static Map<String, String[]> cloudPermissionMap = new HashMap<>();
    /**
     * True when the last shown dialog included a permission already recorded as permanently
     * denied; onRequestPermissionsResult opens app settings only in that case.
     */
    static boolean hasForeverDenied;
    static PermissionCheckDialog dialog;
    /**
     * Package of the last shown dialog, used for events in onRequestPermissionsResult because that
     * callback receives no app item.
     */
    static String packageName;

    /**
     * Apps whose package setting has appMode 0 are read through the virtual package manager, all
     * others through the host one; any exception yields a null icon.
     */
    static Drawable loadAppIcon(String packageName) {
        PackageManager pm = VirtualCore.get().getHostPackageManager();
        Drawable iconRes = null;
        try {
            PackageSetting ps = VirtualCore.get().getPackageSetting(packageName);
            if (ps != null && ps.appMode == 0) {
                iconRes = VirtualPackageManager.get().getPackageInfo(packageName, 0, 0).applicationInfo.loadIcon(pm);
            } else {
                iconRes = pm.getPackageInfo(packageName, 0).applicationInfo.loadIcon(pm);
            }
        } catch (Exception e) {
            Logger2.error(TAG, new Object[]{e.getMessage()});
            e.printStackTrace();
            iconRes = null;
        }
        return iconRes;
    }

    public static void loadCloudPermissions() {
        Logger2.trace("hf_getCloudPermissionMap");
        Map<String, String> permissionMap = (HashMap<String, String>) AppConfig.getPermissionCloudValue();
        if (permissionMap == null || permissionMap.size() < 0) {
            return;
        }
        // Clearing before filling drops packages that are no longer configured; when the config is
        // null, the previous map is kept.
        cloudPermissionMap.clear();
        Iterator<String> keys = permissionMap.keySet().iterator();
        while (keys.hasNext()) {
            String key = (String) keys.next();
            String value = permissionMap.get(key);
            // the value is a bracketed list, e.g. "[1001,1005]"
            String listStr = value.substring(1, value.length() - 1);
            String[] values = null;
            // Entries are not trimmed and the value needs at least two characters. "[1001, 1005]"
            // yields " 1005", which getPermissionsForPackage drops, and "[]" yields a single empty
            // code, which is dropped too.
            values = listStr.split(",");
            cloudPermissionMap.put(key, values);
        }
    }

    public static List<String> getPermissionsForPackage(String packageName) {
        List<String> permissions = new ArrayList<>();
        // An unknown package yields an empty list, and codes that PermissionGroupMapper does not
        // know are skipped; for example {"1004"} expands to READ_CONTACTS, WRITE_CONTACTS and
        // GET_ACCOUNTS.
        String[] values = cloudPermissionMap.get(packageName);
        if (values != null) {
            for (int position = 0; position < values.length; position++) {
                String permissionKey = values[position];
                String[] permissionList = PermissionGroupMapper.getPermissionsForGroup(permissionKey);
                if (PermissionGroupMapper.getPermissionsForGroup(permissionKey) != null) {
                    permissions.addAll(Arrays.asList(permissionList));
                }
            }
        }
        return permissions;
    }

    /**
     * Returns true when the launch may go ahead at once: the app is not installed in the virtual
     * core, an update is pending for it, or every configured permission is held (an empty list
     * counts as held). Returns false after showing the dialog, and the dialog's listeners take
     * over from there.
     */
    public static boolean checkAndRequestPermissions(AppItemModel appItem, Activity activity) {
        if (!VirtualCore.get().isAppInstalled(appItem.getPackageName())) {
            return true;
        }
        VappHelper vappHelper = VappHelper.getInstance();
        if (vappHelper.isUpdateAvailable(appItem.getPackageName())) {
            return true;
        }
        // The configuration is re-read on every check, so the latest cloud values apply.
        loadCloudPermissions();
        String packageName = appItem.getPackageName();
        List<String> permissions = getPermissionsForPackage(packageName);
        String[] permissionStrings = new String[permissions.size()];
        permissions.toArray(permissionStrings);
        if (PermissionUtils.hasAllPermissions(permissionStrings)) {
            return true;
        }
        showPermissionDialog(activity, appItem, permissionStrings);
        return false;
    }

    /**
     * Only permissions that are still denied go to the system request.
     * shouldShowRequestPermissionRationale is also false for a permission that was never asked, so
     * a permission counts as permanently denied only when it is also in the persisted set. A
     * single such permission switches the dialog to showPermissionDesc with the denied list
     * instead of the plain description.
     */
    public static void showPermissionDialog(Activity activity, AppItemModel appItem, String[] permissions) {
        dialog = new PermissionCheckDialog(activity, loadAppIcon(appItem.getPackageName()));
        // These flags are static and shared with the listeners and onRequestPermissionsResult, so
        // each new dialog must reset them.
        hasForeverDenied = false;
        userConfirmed = false;
        packageName = appItem.getPackageName();
        List<String> permissionsStrings = new ArrayList<>();
        for (String permission : permissions) {
            int hasPermission = ContextCompat.checkSelfPermission(activity, permission);
            if (hasPermission == PackageManager.PERMISSION_DENIED) {
                Set<String> firstRequested = AppConfig.getPermissionFirstApply(PERMISSION_FILE_NAME);
                boolean denyForever = !ActivityCompat.shouldShowRequestPermissionRationale(activity, permission) && firstRequested.contains(permission);
                if (denyForever) {
                    hasForeverDenied = true;
                }
                permissionsStrings.add(permission);
            }
        }
        String[] permissionStringsSet = permissionsStrings.toArray(new String[permissionsStrings.size()]);

        if (hasForeverDenied) {
            dialog.showPermissionDesc(appItem.appName, permissionStringsSet);
        } else {
            dialog.showDescription(appItem.appName);
        }
        // Shortcut, loading and proxy transfer activities are finished when the dialog closes
        // without confirmation; any other activity stays open.
        dialog.setOnDismissListener(dialogInterface -> {
            if (activity instanceof ShortcutHandleActivity){
                if (!userConfirmed){
                    activity.finish();
                }
            }
            if (activity instanceof VappLoadingActivity){
                if (!userConfirmed){
                    activity.finish();
                }
            }
            if (activity instanceof ProxyAppTransferActivity){
                if (!userConfirmed){
                    activity.finish();
                }
            }
        });
        // Back reports dialog_back, and the dismiss that follows runs the dismiss listener while
        // userConfirmed is still false.
        dialog.setOnCancelListener(dialogInterface -> {
            reportPermissionEvent("permission_dialog", "dialog_back", appItem.getPackageName(), toPermissionGroupCodes(permissionStringsSet, activity));
            dialog.dismiss();
        });
        // userConfirmed must be set before dismiss, because dismissing triggers the listener that
        // would otherwise finish the activity; the result arrives in the activity with
        // PERMISSION_REQUEST_CODE.
        dialog.setOnTurnOnClickListener(view -> {
            ActivityCompat.requestPermissions(activity, permissionStringsSet, PERMISSION_REQUEST_CODE);
            userConfirmed = true;
            reportPermissionEvent("permission_dialog", "dialog_enable_click", appItem.getPackageName(), toPermissionGroupCodes(permissionStringsSet, activity));
            dialog.dismiss();
        });
        reportPermissionEvent("permission_dialog", "dialog_show", appItem.getPackageName(), toPermissionGroupCodes(permissionStringsSet, activity));
        dialog.show();
    }

    /**
     * Sends perms as text through StatisticsSender; for example {"1001","1004"} becomes "[1001,
     * 1004]". The debug log adds a comma-joined copy with a trailing comma ("1001,1004,") and the
     * package name.
     */
    public static void reportPermissionEvent(String type, String action, String packageName, String[] perms) {
        String[] permissions = cloudPermissionMap.get(packageName);
        List<String> expands = new ArrayList<>();
        StringBuilder stringBuilder = new StringBuilder();
        for (String s : perms) {
            stringBuilder.append(s).append(",");
        }
        expands.add(stringBuilder.toString());
        expands.add(packageName);
        StatisticsSender.getInstance().sendStatisticsWithEx1(type, action, Arrays.toString(perms), false);
        Logger2.debug(TAG, new Object[]{"type:"+ type +"  action:"+action + "  expands:" + Arrays.toString(expands.toArray(new String[0]))});
    }

    /**
     * Classifies each result as granted, denied while the system would still show a rationale, or
     * otherwise denied forever. grantResults must be index-aligned with permissions, as Android
     * delivers them, and typeSet limits each permission group to one event per call.
     */
    public static void onRequestPermissionsResult(Activity activity, @NonNull String[] permissions, @NonNull int[] grantResults) {
        permissionResults = new HashMap<>();
        Set<String> typeSet = new HashSet<>();
        for (int i = 0; i < permissions.length; i++) {
            String permission = permissions[i];
            int grantResult = grantResults[i];
            String permissionType = PermissionGroupMapper.getGroupText(activity, permission, false);
            int permissionState = grantResult == PackageManager.PERMISSION_GRANTED ? PermissionUtils.RESULT_GRANTED
                    : ActivityCompat.shouldShowRequestPermissionRationale(activity, permission) ?
                    PermissionUtils.RESULT_DENIED : PermissionUtils.RESULT_DENIED_FOREVER;

            if (permissionState == PermissionUtils.RESULT_DENIED_FOREVER) {
                // A permanently denied permission not yet in the persisted set gets recorded, so
                // the next dialog treats it as denied forever. Within this result, only the first
                // permission of each group is added and reported as refuse_forever_click.
                Set<String> firstRequested = AppConfig.getPermissionFirstApply(PERMISSION_FILE_NAME);
                if (!firstRequested.contains(permission)) {
                    if (!TextUtils.isEmpty(permissionType) && !typeSet.contains(permissionType)) {
                        typeSet.add(permissionType);
                        firstRequested.add(permission);
                        reportPermissionEvent("permission_dialog", "refuse_forever_click", packageName, new String[]{permissionType});
                    }
                    AppConfig.setPermissionFirstApply(PERMISSION_FILE_NAME, (HashSet<String>) firstRequested);
                }
            }

            permissionResults.put(permission, permissionState);

            // Groups already reported above are in typeSet and get no second event; denied-forever
            // permissions never produce allow or refuse events.
            if (!TextUtils.isEmpty(permissionType) && !typeSet.contains(permissionType)) {
                typeSet.add(permissionType);
                if (permissionState == PermissionUtils.RESULT_GRANTED) {
                    reportPermissionEvent("permission_dialog", "allow_click", packageName, new String[]{permissionType});
                } else if (permissionState == PermissionUtils.RESULT_DENIED) {
                    reportPermissionEvent("permission_dialog", "refuse_click", packageName, new String[]{permissionType});
                }
            }
        }
        typeSet.clear();

        // Settings open only when this result has a permanently denied permission and the dialog
        // had already flagged one, so a first permanent refusal does not jump straight to
        // settings.
        if (PermissionUtils.hasDeniedForeverIn(permissionResults, permissions)) {
            if (hasForeverDenied) {
                PermissionChecker.openAppSettings(activity);
            }
        }
    }

    /**
     * Maps permissions to distinct group codes and drops those with no group; for example
     * READ_CONTACTS, WRITE_CONTACTS and CAMERA give "1004" and "1001" in HashSet order, not input
     * order.
     */
    public static String[] toPermissionGroupCodes(String[] permissions, Activity activity) {
        Set<String> typeSet = new HashSet<>();
        for (String permission : permissions) {
            String permissionText = PermissionGroupMapper.getGroupText(activity, permission, false);
            if (!TextUtils.isEmpty(permissionText) && !typeSet.contains(permissionText)) {
                typeSet.add(permissionText);
            }
        }
        return typeSet.toArray(new String[typeSet.size()]);
    }
}
