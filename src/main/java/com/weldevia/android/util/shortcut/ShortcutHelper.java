/*
 * Adds, removes and checks home-screen shortcuts, and finds out whether the current system lets
 * this app create them. Creation goes through addShortcutWithBitmap, which wraps a label, bitmap
 * icon and launch intent in a ShortcutInfoCompat and hands it to ShortcutManagerHelper for
 * pinning; addShortcutWithIconPath first decodes a downscaled icon from a file.
 * getShortcutPermission picks one system-specific probe by RomUtils checks and maps its answer
 * onto the PERMISSION_* codes. launchPermissionSettings and requestShortcutPermission pick a
 * matching settings screen and fall back to the app-details screen when starting it throws.
 * createCloneShortcut ties these together for a package installed in VirtualCore.
 */
package com.weldevia.android.util.shortcut;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.annotation.NonNull;
import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.graphics.drawable.IconCompat;

import com.weldevia.android.util.RomUtils;
import com.weldevia.framework.utils.AppContext;
import com.weldevia.framework.utils.log.Logger2;
import com.weldevia.virtual.client.ipc.VirtualPackageManager;
import com.weldevia.virtual.client.core.VirtualCore;
import com.weldevia.virtual.helper.singleton.BitmapConverter;
import com.weldevia.virtual.remote.InstalledAppInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/** 添加桌面快捷方式助手类. */
public final class ShortcutHelper {

    /** 安装快捷方式广播 */
    public static final String ACTION_INSTALL_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";

    /** 卸载快捷方式广播 */
    public static final String ACTION_UNINSTALL_SHORTCUT = "com.android.launcher.action.UNINSTALL_SHORTCUT";
    /**
     * Result codes shared by every permission probe; createCloneShortcut goes on to pin only when
     * the probe returns DEFAULT or UNKNOWN.
     */
    public static final int PERMISSION_GRANTED = 1;
    public static final int PERMISSION_DENIED = -1;
    public static final int PERMISSION_UNKNOWN = -2;
    public static final int PERMISSION_DEFAULT = 0;

    /**
     * Read through getprop; buildMiuiPermissionIntent drops the first character of the value and
     * parses the rest as an integer.
     */
    private static final String MIUI_VERSION_PROPERTY = "ro.miui.ui.version.name";

    /**
     * The constructor is private and throws, so even reflective construction fails; every method
     * is static.
     */
    private ShortcutHelper() throws InstantiationException {
        throw new InstantiationException("This class is not for instantiation");
    }

    /**
     * Resolves the label of this app's own package. It returns null when no PackageInfo comes back
     * and an empty string when the package name is not found. queryBbkLauncherPermission compares
     * launcher row titles against this value.
     */
    private static String getAppLabel(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(context.getApplicationContext().getPackageName(), 0);
            if (packageInfo == null) {
                return null;
            } else {
                return packageInfo.applicationInfo.loadLabel(pm).toString();
            }
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Scans a launcher provider's favorites table for a row whose title equals this app's label
     * and maps its shortcutPermission column: 1 or 17 give DENIED, 16 gives DEFAULT and 18 gives
     * GRANTED. A matching row holding any other value is skipped and the scan continues. A missing
     * resolver, a null cursor, a missing column or any exception yields UNKNOWN, and the cursor is
     * closed on every path.
     */
    public static int queryBbkLauncherPermission(@NonNull Context context) {
        ContentResolver resolver = context.getContentResolver();
        if (resolver == null) {
            return PERMISSION_UNKNOWN;
        }
        Cursor cursor = null;
        try {
            cursor = resolver.query(Uri.parse("content://com.bbk.launcher2.settings/favorites"), null, null, null,
                    null);
            if (cursor == null) {
                return PERMISSION_UNKNOWN;
            }
            while (cursor.moveToNext()) {
                String label = cursor.getString(cursor.getColumnIndexOrThrow("title"));
                // getAppLabel is called again for each row. Empty titles are never compared, so an
                // empty app label never matches.
                if (!TextUtils.isEmpty(label) && label.equals(getAppLabel(context))) {
                    int permission = cursor
                            .getInt(cursor.getColumnIndexOrThrow("shortcutPermission"));
                    if (permission == 1 || permission == 17) {
                        return PERMISSION_DENIED;
                    } else if (permission == 16) {
                        return PERMISSION_DEFAULT;
                    } else if (permission == 18) {
                        return PERMISSION_GRANTED;
                    }
                }
            }
            return PERMISSION_UNKNOWN;
        } catch (Exception ignored) {
            return PERMISSION_UNKNOWN;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * On API 24 and above this returns the generic app-details intent. Below that it targets an
     * explicit security activity with the package in the packageName extra, without checking that
     * the activity exists; a failed start is handled by the callers' catch blocks.
     */
    private static Intent buildMeizuSafeIntent(Context context) {
        Intent intent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent = buildAppDetailsIntent(context);
        } else {
            intent = new Intent("com.meizu.safe.security.SHOW_APPSEC");
            intent.putExtra("packageName", context.getPackageName());
            intent.setComponent(new ComponentName("com.meizu.safe",
                    "com.meizu.safe.security.AppSecActivity"));
        }
        return intent;
    }

    /**
     * 查询 launcher_shortcut_permission_settings 中记录的快捷方式权限
     *
     * @param context 上下文
     * @return {@link #PERMISSION_DEFAULT} 或 {@link #PERMISSION_DENIED}
     *         或 {@link #PERMISSION_UNKNOWN}
     */
    public static int querySecureLauncherPermission(@NonNull Context context) {
        ContentResolver resolver = context.getContentResolver();
        if (resolver == null) {
            return PERMISSION_UNKNOWN;
        }
        Cursor cursor = null;
        try {
            cursor = resolver.query(Uri.parse("content://settings/secure/launcher_shortcut_permission_settings"), null,
                    null, null, null);
            if (cursor == null) {
                return PERMISSION_UNKNOWN;
            }
            String pkgName = context.getApplicationContext().getPackageName();
            while (cursor.moveToNext()) {
                String name = cursor.getString(cursor.getColumnIndex("value"));
                if (!TextUtils.isEmpty(name)) {
                    // Matches by substring within each row's value, checking DEFAULT before
                    // DENIED. For package com.a, a value containing "com.a, 1" gives DEFAULT and
                    // one containing "com.a, 0" gives DENIED.
                    if (name.contains(pkgName + ", 1")) {
                        return PERMISSION_DEFAULT;
                    }
                    if (name.contains(pkgName + ", 0")) {
                        return PERMISSION_DENIED;
                    }
                }
            }
            return PERMISSION_UNKNOWN;
        } catch (Exception ignored) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Reached only when the query or the scan threw; the exception is swallowed and reported
        // as UNKNOWN.
        return PERMISSION_UNKNOWN;
    }

    /**
     * Calls AppOpsManager.checkOpNoThrow by reflection for this app's uid and package, with op 60
     * on API 19 and 10017 on later versions. A result of 0 maps to DEFAULT, 1 to DENIED and 5 to
     * GRANTED. Any other value, a null result or any reflection or invocation failure gives
     * UNKNOWN, while below API 19 DEFAULT is returned without a check.
     */
    public static int checkAppOpsPermission(@NonNull Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return PERMISSION_DEFAULT;
        }

        try {
            int op = 10017;
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
                op = 60;
            }
            AppOpsManager appOpsMgr = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            String pkg = context.getApplicationContext().getPackageName();
            int uid = context.getApplicationInfo().uid;
            @SuppressLint("PrivateApi")
            Class<?> appOpsClass = Class.forName(AppOpsManager.class.getName());
            Method checkOpNoThrowMethod = appOpsClass.getDeclaredMethod("checkOpNoThrow", int.class, int.class,
                    String.class);

            Object result = checkOpNoThrowMethod.invoke(appOpsMgr, op, uid, pkg);
            if (result == null) {
                return PERMISSION_UNKNOWN;
            }

            // invoke returns a boxed value, so the result is compared through its string form.
            switch (result.toString()) {
                case "0":
                    return PERMISSION_DEFAULT;
                case "1":
                    return PERMISSION_DENIED;
                case "5":
                    return PERMISSION_GRANTED;
            }
        } catch (Exception ignored) {

        }
        return PERMISSION_UNKNOWN;
    }

    /**
     * Tries two explicit components in turn and returns the first one that resolves to an
     * activity; if neither resolves, the third component is returned unchecked. The same Intent
     * object is reused, so only its component changes and the packagename extra stays set across
     * attempts.
     */
    private static Intent buildVivoPermissionIntent(Context context) {
        Intent intent = new Intent();
        intent.putExtra("packagename", context.getPackageName());
        intent.setComponent(new ComponentName("com.bbk.launcher2",
                "com.bbk.launcher2.installshortcut.PurviewActivity"));
        if (hasActivityToHandle(context, intent)) {
            return intent;
        }

        intent.setComponent(new ComponentName("com.vivo.permissionmanager",
                "com.vivo.permissionmanager.activity.SoftPermissionDetailActivity"));
        if (hasActivityToHandle(context, intent)) {
            return intent;
        }

        intent.setComponent(
                new ComponentName("com.iqoo.secure", "com.iqoo.secure.safeguard.SoftPermissionDetailActivity"));
        return intent;
    }

    /**
     * For a property value such as V10, the leading character is dropped and 10 is parsed. Version
     * 9 or later targets an explicit permission-editor activity, 7 or 8 sends the editor action
     * with no component, and lower versions, an empty property or an unparsable number fall back
     * to app details.
     */
    private static Intent buildMiuiPermissionIntent(Context context) {
        String versionName = getSystemProperty(MIUI_VERSION_PROPERTY);
        if (TextUtils.isEmpty(versionName)) {
            return buildAppDetailsIntent(context);
        }

        int miuiVersion = 0;
        try {
            miuiVersion = Integer.parseInt(versionName.substring(1));
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return buildAppDetailsIntent(context);
        }

        if (miuiVersion >= 9) {
            Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
            intent.setComponent(new ComponentName("com.miui.securitycenter",
                    "com.miui.permcenter.permissions.PermissionsEditorActivity"));
            intent.putExtra("extra_pkgname", context.getPackageName());
            return intent;
        } else if (miuiVersion >= 7) {
            Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
            intent.putExtra("extra_pkgname", context.getPackageName());
            return intent;
        }

        return buildAppDetailsIntent(context);
    }

    /**
     * Shared fallback for every permission path: the system app-details settings screen for this
     * package, addressed with a package: URI.
     */
    private static Intent buildAppDetailsIntent(Context context) {
        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
        intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        return intent;
    }

    /**
     * decodeScaledBitmap returns null for a file it cannot decode, and that null is passed on to
     * addShortcutWithBitmap as is.
     */
    public static void addShortcutWithIconPath(Context context, Intent process, String shortcutName, String iconPath) {
        Bitmap bitmap = decodeScaledBitmap(iconPath);
        addShortcutWithBitmap(context, process, shortcutName, bitmap);
    }

    private static Uri buildFavoritesUri(Context context) {
        StringBuilder builder = new StringBuilder();
        String userAuthority = LauncherAuthorityHelper.getAuthority(context);
        if (userAuthority == null || userAuthority.trim().equals("")) {
            userAuthority = LauncherAuthorityHelper.getAuthorityByPermission(context,
                    LauncherAuthorityHelper.getLauncherPackageName(context) + ".permission.READ_SETTINGS");
        }
        builder.append("content://");
        if (TextUtils.isEmpty(userAuthority)) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
                builder.append("com.android.launcher.settings");
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                builder.append("com.android.launcher2.settings");
            } else {
                builder.append("com.android.launcher3.settings"); // 4.4+
            }
        } else {
            builder.append(userAuthority);
        }

        builder.append("/favorites?notify=true");
        return Uri.parse(builder.toString());
    }

    /**
     * Uses the launcher's shortcut settings screen when an activity resolves for it. Otherwise the
     * same intent is switched to a permission manager component, which is returned without a
     * resolve check.
     */
    private static Intent buildOppoPermissionIntent(Context context) {
        Intent intent = new Intent();
        intent.putExtra("packageName", context.getPackageName());
        intent.setClassName("com.oppo.launcher", "com.oppo.launcher.shortcut.ShortcutSettingsActivity");
        if (hasActivityToHandle(context, intent)) {
            return intent;
        }

        intent.setComponent(new ComponentName("com.color.safecenter",
                "com.color.safecenter.permission.PermissionManagerActivity"));
        return intent;
    }

    /**
     * Always targets one fixed permission screen, with no extras and no resolve check; if the
     * activity is missing, the start fails in the caller and its catch block takes over.
     */
    private static Intent buildHuaweiPermissionIntent(Context context) {
        Intent intent = new Intent();
        ComponentName comp = new ComponentName("com.huawei.systemmanager",
                "com.huawei.permissionmanager.ui.MainActivity");
        intent.setComponent(comp);
        return intent;
    }

    /**
     * The shortcut name serves as both the ShortcutInfoCompat id and its short label, so two
     * shortcuts with the same name share an id.
     */
    public static void addShortcutWithBitmap(Context context, Intent intent, String shortcutName, Bitmap bitmap) {
        final ShortcutInfoCompat shortcutInfo = new ShortcutInfoCompat.Builder(context, shortcutName).setShortLabel(shortcutName)
                .setIcon(IconCompat.createWithBitmap(bitmap))
                .setIntent(intent).build();
        ShortcutManagerHelper.pinShortcut(context, shortcutInfo);
    }

    /**
     * Picks the screen using the same RomUtils order as requestShortcutPermission.
     * AppContext.getContext() need not be an Activity, so FLAG_ACTIVITY_NEW_TASK is added. If the
     * start throws, for example because the explicit component is absent, the app-details screen
     * is started instead; a failure of that second start propagates to the caller.
     */
    public static void launchPermissionSettings() {
        Intent intent;
        if (RomUtils.isHuawei()) {
            intent = buildHuaweiPermissionIntent(AppContext.getContext());
        } else if (RomUtils.isMiui()) {
            intent = buildMiuiPermissionIntent(AppContext.getContext());
        } else if (RomUtils.isOppo()) {
            intent = buildOppoPermissionIntent(AppContext.getContext());
        } else if (RomUtils.isVivo()) {
            intent = buildVivoPermissionIntent(AppContext.getContext());
        } else if (RomUtils.isMeizu()) {
            intent = buildMeizuSafeIntent(AppContext.getContext());
        } else {
            intent = buildAppDetailsIntent(AppContext.getContext());
        }
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            AppContext.getContext().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Intent details = buildAppDetailsIntent(AppContext.getContext());
            details.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AppContext.getContext().startActivity(details);
        }
    }

    /**
     * Sends the legacy uninstall broadcast, keyed by name and launch intent. Whether a launcher
     * acts on it is up to the launcher, and nothing reports back to this method.
     */
    public static void removeShortcut(Context context, Intent intent, String shortcutName) {
        Intent removeIntent = new Intent(ACTION_UNINSTALL_SHORTCUT);
        removeIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, shortcutName);// 快捷方式的名称
        removeIntent.putExtra("duplicate", false);// 是否允许重复创建
        removeIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);// 点击执行的意图
        context.sendBroadcast(removeIntent);
    }

    /**
     * Delegates entirely to ShortcutManagerHelper, matching by name and intent.
     */
    public static boolean hasShortcut(Context context, String shortcutName, Intent intent) {
        return ShortcutManagerHelper.isShortcutPinned(context, shortcutName, intent);
    }

    /**
     * Decodes in two passes: the first reads only the dimensions, and the second decodes with an
     * inSampleSize derived from the width alone. For a 600-pixel-wide image, 600 / 144 = 4, so it
     * is decoded at about a quarter of each side; widths up to 144 keep a sample size of 1.
     */
    private static Bitmap decodeScaledBitmap(String imagePath) {
        final int scale = 144;
        int tempScale = 1;
        BitmapFactory.Options opts;

        opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;// 图片在内存只分配长宽
        opts.inDither = true;
        opts.inPreferredConfig = Bitmap.Config.ARGB_8888;

        BitmapFactory.decodeFile(imagePath, opts);

        int width = opts.outWidth;
        int height = opts.outHeight;

        // BitmapFactory reports -1 dimensions when the file cannot be decoded, so no second pass
        // is attempted.
        if (width == -1 || height == -1) {
            return null;
        }

        if (width > scale) {
            tempScale = width / scale;
            Logger2.debug("压缩比例：" + tempScale);
        }

        // Keeps inSampleSize at least 1.
        if (tempScale <= 0) {
            tempScale = 1;
        }
        // A fresh Options object is used so that inJustDecodeBounds from the first pass does not
        // carry over; otherwise the second decode would also return no bitmap.
        opts = new BitmapFactory.Options();
        opts.inSampleSize = tempScale;// 设置缩放比例

        opts.inDither = true;
        opts.inPreferredConfig = Bitmap.Config.ARGB_8888;

        return BitmapFactory.decodeFile(imagePath, opts);
    }

    /**
     * Runs the getprop shell command and returns the first line of its output. An IOException
     * yields an empty string, while a command that prints nothing yields null from readLine.
     */
    private static String getSystemProperty(String propName) {
        String line;
        BufferedReader input = null;
        try {
            Process p = Runtime.getRuntime().exec("getprop " + propName);
            input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
            line = input.readLine();
        } catch (IOException ignored) {
            return "";
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                }
            }
        }
        return line;
    }

    /**
     * Uses one probe per system, chosen by RomUtils checks in a fixed order, so a device matching
     * several checks gets the first. The probes are checkHuaweiBroadcastPermission,
     * checkAppOpsPermission, querySecureLauncherPermission and queryBbkLauncherPermission in that
     * order; every other system, including one matched only by isMeizu, reports UNKNOWN.
     */
    public static int getShortcutPermission() {
        int permission;
        if (RomUtils.isHuawei()) {
            permission = checkHuaweiBroadcastPermission(AppContext.getContext());
        } else if (RomUtils.isMiui()) {
            permission = checkAppOpsPermission(AppContext.getContext());
        } else if (RomUtils.isOppo()) {
            permission = querySecureLauncherPermission(AppContext.getContext());
        } else if (RomUtils.isVivo()) {
            permission = queryBbkLauncherPermission(AppContext.getContext());
        } else {
            permission = PERMISSION_UNKNOWN;
        }
        return permission;
    }

    /**
     * 获取华为快捷方式权限
     *
     * @param context 上下文
     * @return {@link #PERMISSION_DEFAULT}
     * or {@link #PERMISSION_DENIED}
     * or {@link #PERMISSION_UNKNOWN}
     */
    public static int checkHuaweiBroadcastPermission(@NonNull Context context) {
        final Intent intent = new Intent(ACTION_INSTALL_SHORTCUT);
        boolean canSend = false;
        try {
            // The Class object is passed as the receiver, so canSendBroadcast has to be static for
            // the call to work; invoke ignores the receiver for static methods. The probed intent
            // carries only the INSTALL_SHORTCUT action.
            Class<?> clzz = Class.forName("com.huawei.hsm.permission.PermissionManager");
            Method func = clzz.getDeclaredMethod("canSendBroadcast", Context.class, Intent.class);
            canSend = (boolean) func.invoke(clzz, context, intent);
        } catch (ClassNotFoundException ignored) {
            return PERMISSION_UNKNOWN; // 获取失败
        } catch (NoSuchMethodException ignored) {
            return PERMISSION_UNKNOWN; // 获取失败
        } catch (IllegalAccessException ignored) {
            return PERMISSION_UNKNOWN; // 获取失败
        } catch (InvocationTargetException ignored) {
            return PERMISSION_UNKNOWN; // 获取失败
        }
        return canSend ? PERMISSION_DEFAULT : PERMISSION_DENIED;
    }

    /**
     * Chooses the same screen as launchPermissionSettings but starts it for a result on the given
     * activity, so no NEW_TASK flag is added and requestCode comes back through onActivityResult.
     * If the first start throws, app details is started with the same request code.
     */
    public static void requestShortcutPermission(int requestCode, Activity activity) {
        Intent intent;
        if (RomUtils.isHuawei()) {
            intent = buildHuaweiPermissionIntent(AppContext.getContext());
        } else if (RomUtils.isMiui()) {
            intent = buildMiuiPermissionIntent(AppContext.getContext());
        } else if (RomUtils.isOppo()) {
            intent = buildOppoPermissionIntent(AppContext.getContext());
        } else if (RomUtils.isVivo()) {
            intent = buildVivoPermissionIntent(AppContext.getContext());
        } else if (RomUtils.isMeizu()) {
            intent = buildMeizuSafeIntent(AppContext.getContext());
        } else {
            intent = buildAppDetailsIntent(AppContext.getContext());
        }

        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            e.printStackTrace();
            activity.startActivityForResult(buildAppDetailsIntent(AppContext.getContext()), requestCode);
        }
    }

    /**
     * True when at least one activity that supports the default category matches the intent. The
     * builders use this to decide whether to fall through to the next candidate component.
     */
    private static boolean hasActivityToHandle(Context context, Intent intent) {
        return context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0;
    }

    // 为虚拟应用创建桌面快捷方式，快捷方式权限被拒绝时返回 false
    public static boolean createCloneShortcut(@Nullable Activity activity, int userId, String pkg, Intent extraIntent,
                                              int appId, VirtualCore.ShortcutCustomizer callback) {
        // A package unknown to VirtualCore returns false before any other work is done.
        InstalledAppInfo appInfo = VirtualCore.get().getInstalledAppInfo(pkg, 0);
        if (appInfo == null) {
            return false;
        }
        ApplicationInfo info = appInfo.getApplicationInfo(userId);

        // With a null activity, AppContext supplies both the package manager and the context used
        // for pinning.
        Context context = activity != null ? activity : AppContext.getContext();
        PackageManager pm = context.getPackageManager();
        String label = "";
        Bitmap icon = null;

        // For shared packages, the ApplicationInfo source paths are set to the APK path from
        // VirtualPackageManager before the label and icon are loaded. Failures here are only
        // logged: the empty label remains, and a null icon stops creation below.
        if (VirtualCore.get().isPackageShared(pkg)) {
            String path = VirtualPackageManager.get().getApkPath(pkg, 0, 0);
            if (TextUtils.isEmpty(path)) {
                return false;
            }
            try {
                // Label and icon are loaded from the APK at the resolved path.
                info.sourceDir = path;
                info.publicSourceDir = path;
                label = pm.getApplicationLabel(info).toString();
                icon = BitmapConverter.drawableToBitmap(pm.getApplicationIcon(info));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Non-shared packages load the label and icon straight from the per-user
            // ApplicationInfo, and any Throwable ends the call with false.
            try {
                label = info.loadLabel(pm).toString();
                icon = BitmapConverter.drawableToBitmap(info.loadIcon(pm));
            } catch (Throwable e) {
                return false;
            }
        }
        if (icon == null) {
            return false;
        }

        // The customizer may replace either value, and a null return keeps the original; for
        // example, getName returning null leaves the loaded label in place.
        if (callback != null) {
            String newTitle = callback.getName(label);
            if (newTitle != null) {
                label = newTitle;
            }
            Bitmap newIcon = callback.getIcon(icon);
            if (newIcon != null) {
                icon = newIcon;
            }
        }

        Intent shortcutIntent = VirtualCore.get().getLaunchIntent(pkg, userId);
        if (shortcutIntent == null) {
            return false;
        }
        // VirtualCore builds the intent the shortcut will fire from the launch intent,
        // extraIntent, package and user.
        Intent addIntent = VirtualCore.get().buildShortcutIntent(shortcutIntent, extraIntent, pkg, userId);
        // The permission check runs only after the label and icon are loaded. Pinning goes ahead
        // for DEFAULT or UNKNOWN, so systems without a probe still get the shortcut.
        int permission = getShortcutPermission();
        if (permission != PERMISSION_DEFAULT && permission != PERMISSION_UNKNOWN) {
            return false;
        }
        // true means the request was handed to addShortcutWithBitmap; it does not confirm that the
        // launcher accepted it.
        addShortcutWithBitmap(context, addIntent, label, icon);
        return true;
    }

    /**
     * SOURCE retention keeps this annotation out of class files, so reflection at runtime cannot
     * see it.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface SourceOnly {
    }
}
