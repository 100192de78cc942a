/*
 * Constant values for the ad module: an enum of ad formats, four parallel sets of ad unit id
 * strings that share the same nine placement names, source type codes and scene ids. The scene ids
 * serve as the posId keys elsewhere in this document: AdPrefs builds config and last-show keys
 * from them, AdShowPolicy compares posId with AdSceneIds.bgInsert, and VappStateReceiver passes
 * them to showInsertAd. All fields in the four id sets and in AdSceneIds are public static but not
 * final, so any caller can reassign them at runtime.
 */
package com.weldevia.android.data.ads;

public class AdConstants {
    /**
     * Format argument handed to BaseAdManager.createAd; InsertAdHandlerActivity always passes
     * INSERT.
     */
    public enum AdFormat {
        BANNER,
        INSERT,
        NATIVE,
    }

    /**
     * Each of the four id sets has the same nine fields, so code that picks a set keeps using the
     * same field name for a placement.
     */
    public static class AdUnitIdsPrimary {
        public static String launchSplash = "PRIMARY_LAUNCH_SPLASH_AD_UNIT_ID";
        public static String shortcutSplash = "PRIMARY_SHORTCUT_SPLASH_AD_UNIT_ID";
        public static String vappSplash = "PRIMARY_VAPP_SPLASH_AD_UNIT_ID";
        /**
         * Empty in this set and in the secondary set, while the tertiary and quaternary sets hold
         * a value for bgInsert.
         */
        public static String bgInsert = "";
        public static String shortcutInsert = "PRIMARY_SHORTCUT_INSERT_AD_UNIT_ID";
        public static String resumeInsert = "PRIMARY_RESUME_INSERT_AD_UNIT_ID";
        public static String vappInsert = "PRIMARY_VAPP_INSERT_AD_UNIT_ID";
        public static String mainInsert = "PRIMARY_MAIN_INSERT_AD_UNIT_ID";
        public static String mainBanner = "MAIN_BANNER_AD_UNIT_ID";
    }

    public static class AdUnitIdsSecondary {
        public static String launchSplash = "SECONDARY_LAUNCH_SPLASH_AD_UNIT_ID";
        public static String shortcutSplash = "SECONDARY_SHORTCUT_SPLASH_AD_UNIT_ID";
        public static String vappSplash = "SECONDARY_VAPP_SPLASH_AD_UNIT_ID";
        public static String bgInsert = "";
        public static String shortcutInsert = "SECONDARY_SHORTCUT_INSERT_AD_UNIT_ID";
        public static String resumeInsert = "SECONDARY_RESUME_INSERT_AD_UNIT_ID";
        public static String vappInsert = "SECONDARY_VAPP_INSERT_AD_UNIT_ID";
        public static String mainInsert = "SECONDARY_MAIN_INSERT_AD_UNIT_ID";
        /**
         * Holds the same string as the primary set's mainBanner, not a secondary-specific value.
         */
        public static String mainBanner = "MAIN_BANNER_AD_UNIT_ID";
    }

    /**
     * Unlike the first two sets, every field here, bgInsert included, is non-empty.
     */
    public static class AdUnitIdsTertiary {
        public static String launchSplash = "TERTIARY_LAUNCH_SPLASH_AD_UNIT_ID";
        public static String shortcutSplash = "TERTIARY_SHORTCUT_SPLASH_AD_UNIT_ID";
        public static String vappSplash = "TERTIARY_VAPP_SPLASH_AD_UNIT_ID";
        public static String bgInsert = "TERTIARY_BG_INSERT_AD_UNIT_ID";
        public static String shortcutInsert = "TERTIARY_SHORTCUT_INSERT_AD_UNIT_ID";
        public static String resumeInsert = "TERTIARY_RESUME_INSERT_AD_UNIT_ID";
        public static String vappInsert = "TERTIARY_VAPP_INSERT_AD_UNIT_ID";
        public static String mainInsert = "TERTIARY_MAIN_INSERT_AD_UNIT_ID";
        public static String mainBanner = "TERTIARY_MAIN_BANNER_AD_UNIT_ID";
    }

    public static class AdUnitIdsQuaternary {
        public static String launchSplash = "QUATERNARY_LAUNCH_SPLASH_AD_UNIT_ID";
        public static String shortcutSplash = "QUATERNARY_SHORTCUT_SPLASH_AD_UNIT_ID";
        public static String vappSplash = "QUATERNARY_VAPP_SPLASH_AD_UNIT_ID";
        public static String bgInsert = "QUATERNARY_BG_INSERT_AD_UNIT_ID";
        public static String shortcutInsert = "QUATERNARY_SHORTCUT_INSERT_AD_UNIT_ID";
        public static String resumeInsert = "QUATERNARY_RESUME_INSERT_AD_UNIT_ID";
        public static String vappInsert = "QUATERNARY_VAPP_INSERT_AD_UNIT_ID";
        public static String mainInsert = "QUATERNARY_MAIN_INSERT_AD_UNIT_ID";
        public static String mainBanner = "QUATERNARY_MAIN_BANNER_AD_UNIT_ID";
    }

    /**
     * Held as strings. hms "1001" is the source AdConfig.defaultConfig puts in its single
     * unit.
     */
    public interface AdTypeCodes {
        /**
         * Codes are compared as strings, so a lookup must use these exact values, not ints.
         */
        String pangle = "1010";
        String codeSlot2 = "1009";
        String codeSlot3 = "1007";
        String hms = "1001";
    }

    /**
     * The same strings act as posId values, so changing one also changes the preference keys
     * AdPrefs derives from it and drops the stored config and last-show time for that position.
     */
    public static class AdSceneIds {
        public static String launchSplash = "ad_scene_launch_splash";
        public static String shortcutSplash = "ad_scene_shortcut_splash";
        public static String vappSplash = "ad_scene_vapp_splash";
        public static String shortcutInsert = "ad_scene_shortcut_insert";
        public static String resumeInsert = "ad_scene_resume_insert";
        public static String vappInsert = "ad_scene_vapp_insert";
        public static String mainInsert = "ad_scene_main_insert";
        public static String bgInsert = "ad_scene_bg_insert";
        public static String mainBanner = "ad_scene_main_banner";
    }
}
