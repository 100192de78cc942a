/*
 * Works out the app's language and country codes once, in a static initializer that runs on first
 * use of the class, and exposes them as public static fields next to fixed constants for storage
 * paths, time units, sizes and configuration keys. The country code comes from the GRS country
 * lookup on devices that isHuaweiDevice accepts, then from the SIM's country ISO, then from the
 * default Locale, and regionSource records which of these supplied it. The initializer reads
 * resources and system services through WeldeViaApplication.getInstance().
 */
package com.weldevia.android.base;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.weldevia.android.WeldeViaApplication;
import com.weldevia.android.util.RomUtils;
import com.weldevia.android.util.LayoutDirectionUtils;
import com.weldevia.virtual.helper.compat.SupportHelper;
import com.huawei.hms.framework.network.grs.GrsApi;

import java.io.File;
import java.util.Locale;

public class AppConfig {

    /**
     * Returns true when any of three checks passes: the build brand matches case-insensitively,
     * the RomUtils ROM name equals "EMUI" exactly, or SupportHelper reports a match. initRegion
     * uses the result to decide whether to query GRS.
     */
    public static boolean isHuaweiDevice() {
        String ROM_NAME = RomUtils.getRomName();
        return (Build.BRAND.equalsIgnoreCase("HUAWEI")
                || TextUtils.equals(ROM_NAME, "EMUI") // 使用EMUI ROM
                || SupportHelper.isHuaweiSystem());
    }

    // 是否使用RTL
    public static boolean isRtl() {
        return LayoutDirectionUtils.isRtl();
    }

    static {
        // Language is set before region. The constants these methods read are compile-time
        // constants, so they are usable here even though they are declared further down.
        initLanguage();
        initRegion();
    }

    private static void initLanguage() {
        languageCode = WeldeViaApplication.getInstance().getResources().getConfiguration().locale.getLanguage();
        // An empty language, as in a locale with no language, falls back to "en".
        if (TextUtils.isEmpty(languageCode)) {
            languageCode = "en";
        }
    }

    // 地区来源依次为: 华为设备的GRS, SIM卡, 系统Locale
    private static void initRegion() {
        if (isHuaweiDevice()) {
            String grsRegion = GrsApi.getCountryCode(WeldeViaApplication.getInstance(), true).getCountryCode();
            // GRS is accepted only if it is non-empty, is not "UNKNOWN" in any case, and is
            // exactly two characters. For example, "cn" is kept as given, without uppercasing,
            // while "CHN" falls through to the SIM.
            if (!TextUtils.isEmpty(grsRegion) && !grsRegion.equalsIgnoreCase(UNKNOWN_COUNTRY_CODE) && grsRegion.length() == 2) {
                countryCode = grsRegion;
                regionSource = REGION_SOURCE_GRS;
                return;
            }
        }

        TelephonyManager telephonyManager = (TelephonyManager) WeldeViaApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
        // With no telephony service the method returns here, so countryCode and regionSource keep
        // their default null.
        if (telephonyManager == null) {
            return;
        }
        countryCode = telephonyManager.getSimCountryIso().toUpperCase();
        // regionSource is chosen before the Locale fallback. An empty SIM ISO marks LOCALE, and
        // the code below then fills countryCode, which can itself be empty for a locale with no
        // country.
        if (TextUtils.isEmpty(countryCode)) {
            regionSource = REGION_SOURCE_LOCALE;
        } else {
            regionSource = REGION_SOURCE_SIM;
        }

        if (TextUtils.isEmpty(countryCode)) {
            countryCode = Locale.getDefault().getCountry().toUpperCase();
        }
    }

    public static final String REGION_SOURCE_GRS = "1";
    public static final String REGION_SOURCE_SIM = "2";
    public static final String REGION_SOURCE_LOCALE = "3";

    /**
     * These three fields must stay without initializers. Static initializers run in textual order,
     * so an initializer here would run after the static block and overwrite its values.
     */
    public static String languageCode;
    public static String countryCode;
    public static String regionSource;

    private static final String UNKNOWN_COUNTRY_CODE = "UNKNOWN";

    public static String appDirName = "weldevia";
    public static final String STORE_NAME = "Gstore";
    public static final int MAX_RETRY_COUNT = 10;
    public static boolean grsResolved = false;

    public static final String APP_DIR_NAME = "weldevia";

    public interface StorageDirs {
        // 根目录: weldevia/
        String ROOT_DIR = APP_DIR_NAME;
        // 日志目录: weldevia/log/
        String LOG_DIR = ROOT_DIR + File.separator + "log";
        // 崩溃日志目录: weldevia/crash/
        String CRASH_DIR = ROOT_DIR + File.separator + "crash";
        // Apk目录: weldevia/apk/
        String APK_DIR = ROOT_DIR + File.separator + "apk";
    }

    public interface TimeConstants {
        long ONE_SECOND_MILLIS = 1000;
        /**
         * ONE_SECOND_MILLIS is a long, so each product is computed in long; ONE_DAY_MILLIS is
         * 86,400,000.
         */
        long ONE_MINUTE_MILLIS = 60 * ONE_SECOND_MILLIS;
        long ONE_HOUR_MILLIS = 60 * ONE_MINUTE_MILLIS;
        long ONE_DAY_MILLIS = 24 * ONE_HOUR_MILLIS;
    }

    public interface SizeLimits {
        /**
         * The int product 1,048,576 fits in an int and is widened to long.
         */
        long ONE_MEGABYTE = 1024 * 1024;
    }

    public interface ConfigKeys {
        String CONFIG_KEY_1 = "a2V5X2FkX2NvbmZpZ19jdXN0b21fdmFsdWU=";
        String CONFIG_KEY_2 = "a2V5X2FkX2NvbmZpZ19vdGhlcl90eXBl";
        String CONFIG_KEY_3 = "a2V5X3NoYXJlX29wZW5fdmFsdWU=";
        String CONFIG_KEY_4 = "a2V5X2RpYWxvZ19ndWlsZF9zdGF0ZQ==";
    }
}
