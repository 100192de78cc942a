/*
 * Holds shared constants for the client side: package names of other apps, intent actions, service
 * and class names, key strings, and file paths. Most are compile-time constants.
 * ORG_APACHE_HTTP_LEGACY_JAR, the two ComponentName fields, the array and the DECODED_ fields are
 * instead set by the static initializer when the class is first loaded, in the order they are
 * declared. The class has no methods or instance state, so nothing depends on call order beyond
 * that first load.
 */
package com.weldevia.virtual.client;

import android.content.ComponentName;

import com.weldevia.virtual.helper.singleton.SystemFiles;
import com.weldevia.virtual.helper.singleton.StringDecoder;

public class ClientConstants {

    /**
     * Compile-time String and int constants like these are copied into the classes that use them
     * when those classes are compiled, so changing a value here only takes effect once every user
     * is recompiled.
     */
    public static final String CHANNEL_GROUP_CHATS = "channel_group_chats";
    public static final String INDIVIDUAL_CHAT_DEFAULTS = "individual_chat_defaults";
    public static final String SANDHOOK_ENABLE = "key_sandhook_enable";
    public static final String GP_AUTOUPGRADE = "key_gp_auto_upgrade";

    public static final String WHATSAPP = "com.whatsapp";
    public static final String WHATSAPP_W4B = "com.whatsapp.w4b";
    public static final String FACEBOOK = "com.facebook.katana";
    public static final String LOGIN_ACTIVITY_NAME = ".ui.activity.GoogleAccountsActivity";
    public static final String GOOGLE_SEARCHBOX = "com.google.android.googlequicksearchbox";
    public static final String CHROME = "com.android.chrome";
    /**
     * The root ends with a slash, so a name joins directly: COPY_APK_ROOT + "x" + APK_SUFFIX gives
     * "/sdcard/weldevia/copyapk/x.apk".
     */
    public static final String COPY_APK_ROOT = "/sdcard/weldevia/copyapk/";
    public static final String APK_SUFFIX = ".apk";
    public static final String FACEAPP = "io.faceapp";
    public static final String GOOGLE_PHOTOS = "com.google.android.apps.photos";
    public static final String LORDS_MOBILE = "com.igg.android.lordsmobile";
    public static final String MOBILE_LEGENDS = "com.mobile.legends";
    public static final String DENAPokota = "com.dena.pokota";
    public static final String ANDROID_AUTO = "com.google.android.projection.gearhead";
    public static final String Instagram = "com.instagram.android";
    public static final String TACHYON = "com.google.android.apps.tachyon";
    public static final String Facebook_Messenger = "com.facebook.orca";
    public static final int CLIENT_ACTION_SEED = 1940562832;

    /**
     * Keys in this group share the dotted "apk.install." prefix, while the transact keys below use
     * underscores; keep each new key in the style of its group so lookups by exact string still
     * match.
     */
    public static final String apkInstallModeKey = "apk.install.mode";
    public static final String apkInstallInstallerKey = "apk.install.installer";
    public static final String apkInstallUpdateKey = "apk.install.update";
    public static final String apkInstallOldVersionCodeKey = "apk.install.old_versioncode";
    public static final String userIdKey = "user.id";
    public static final String transactNeedPluginKey = "transact_need_plugin";
    public static final String transactPackageKey = "transact_package";
    public static final String transactEventKey = "transact_event";
    public static final String transactEventCmdKey = "transact_event_cmd";
    public static final String transactResultCodeKey = "transact_result_code";
    public static final String transactIntentKey = "transact_intent";
    public static final String gmsUIComp = "com.google.android.gms.ui";
    public static final String GMS_PERSISTENT = "com.google.android.gms.persistent";
    public static final String SAFETYNET_START = "com.google.android.gms.safetynet.service.START";
    public static final String andTEstRunnerName = "android.test.runner";
    public static final String andTestBaseName = "android.test.base";
    public static final String orgApacheHttpLegacyName = "org.apache.http.legacy";
    public static final String BIND_ASSET_MODULE_SERVICE = "com.google.android.play.core.assetmoduleservice.BIND_ASSET_MODULE_SERVICE";
    public static final String ASSET_MODULE_INTERFACE = "com.google.android.play.core.assetpacks.protocol.IAssetModuleService";
    public static final String LicensingInterface = "com.android.vending.licensing.ILicensingService";
    /**
     * Chosen once at class load by checking the file system. If
     * "/system/framework/org.apache.http.legacy.boot.jar" exists, that path is used; otherwise the
     * result is "/system/framework/org.apache.http.legacy.jar". The field is not final, so any
     * code can reassign it later, and it is never inlined into callers.
     */
    public static String ORG_APACHE_HTTP_LEGACY_JAR = !SystemFiles.exists("/system/framework/org.apache.http.legacy.boot.jar") ? "/system/framework/org.apache.http.legacy.jar" : "/system/framework/org.apache.http.legacy.boot.jar";
    public static final String baseApkPathKey = "base.apk.path";
    public static final String emptyString = "";
    public static final int modeOne = 1;
    public static final int modeTwo = 2;
    /**
     * Unlike COPY_APK_ROOT, this path has no trailing slash, so joining a file name needs an
     * explicit "/".
     */
    public static final String systemFrameWork = "/system/framework";
    public static final String virtualTag = "virtual";
    public static final String appBrandUIName = "com.tencent.mm.plugin.appbrand.ui.AppBrandUI";
    public static final String shadownotificationServiceName = "com.weldevia.virtual.client.stub.ShadowNotificationService";
    public static final String TRICHROMELIBRARY = "com.google.android.trichromelibrary";
    public static final String Google_Keep = "com.google.android.keep";
    public static final String Google_Maps = "com.google.android.apps.maps";
    public static final String Google_Maps_old = "com.google.android.maps";
    public static final String FACEBOOK_UPLOAD_SERVICE = "com.facebook.analytics2.logger.LollipopUploadService";


    public static final String gplp = "com.google.android.libraries.geo.navcore.service.base.NavigationService";
    public static final String MINUTE_MAID = "com.google.android.gms.auth.uiflows.minutemaid.MinuteMaidActivity";
    public static final String PreAddAccountActivity = "com.google.android.gms.auth.uiflows.addaccount.PreAddAccountActivity";
    public static final String C2DM_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    public static final String DownAppActivity = "com.weldevia.android.ui.activity.DownAppActivity";
    public static final String binderDelegateService = "com.weldevia.virtual.server.IBinderDelegateService";
    public static final String DELAY_APP_MEASUREMENT_INIT = "com.google.android.gms.ads.DELAY_APP_MEASUREMENT_INIT";
    public static final String weldeviaMMI = "_VA_|_stop_foreground_";
    public static final String packageAdded = "com.weldevia.virtual.client.pm.PACKAGE_ADDED";
    public static final String packageRemoved = "com.weldevia.virtual.client.pm.PACKAGE_REMOVED";
    /**
     * Both ComponentName fields are built during class initialization and pair the package
     * "com.android.vending" with a fully qualified class name, so the class names must include
     * their package.
     */
    public static final ComponentName LICENSING_COMPONENT = new ComponentName("com.android.vending", "com.google.android.finsky.services.LicensingService");
    public static final String TRANSFER_DATA_PROVIDER_AUTHORITY = "va.transfer.data.transactProvider";
    public static final ComponentName ASSET_MODULE_COMPONENT = new ComponentName("com.android.vending", "com.google.android.finsky.assetmoduleservice.AssetModuleService");
    /**
     * Only the reference is final. Any code can overwrite the eight elements, and every reader
     * shares that one array.
     */
    public static final String[] arraymyapps = {"", "", "", "", "", "", "", ""};

    // Values decoded at class load time
    public static final String DECODED_FIRST = StringDecoder.decode("");
    /**
     * These five calls run after every field above, in textual order. If decode throws, the class
     * fails to initialize: the first access to any member that is not a compile-time constant
     * raises ExceptionInInitializerError, and later accesses fail with NoClassDefFoundError.
     */
    public static final String DECODED_SECOND = StringDecoder.decode("");
    public static final String DECODED_THIRD = StringDecoder.decode("");
    public static final String DECODED_FOURTH = StringDecoder.decode("");
    public static final String DECODED_FIFTH = StringDecoder.decode("");
}
