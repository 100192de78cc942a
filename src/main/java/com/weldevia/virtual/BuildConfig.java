package com.weldevia.virtual;

/**
 * build time information maybe useful
 */
public final class BuildConfig {
    @Deprecated
    public static final String PACKAGE_NAME_LEGACY = "com.weldevia.virtual";
    public static final String PACKAGE_NAME="com.weldevia.virtual";
    public static final String BASE_PACKAGE = "com.weldevia.android";
    public static final String ADDON_PACKAGE = "com.weldevia.android.addon.arm32";
    public static final String FLAVOR = "";
    public static final String BUILD_TYPE = "release";
    public static final String VERSION_NAME = "V3.2.0";
    public static final boolean DEBUG=false;
    public static final String VERSION_SUFFIX = "";
    public static final int INVALID_ID = -1;

    public static final String AUTHORITY_PREFIX_KEY = "com.weldevia.android.addon.arm32"+".authority32_prefix";
    public static final boolean ENABLED_FLAG=false;
}
