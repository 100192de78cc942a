/*
 * Holds shared values for the app wall: two wall type codes, the bundle key used to pass a type,
 * and three string ids.
 */
package com.weldevia.android.data.appwall.constant;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class AppWallConstants {

    public static final int TYPE_APP = 1;
    public static final int TYPE_GAME = 2;
    public static final String BUNDLE_KEY_APP_WALL_TYPE = "bundle_app_wall_type";

    /**
     * The annotation has source retention and lists no allowed values, so on its own it checks
     * nothing.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface AppWallType {
    }

    public interface AppWallTypeIds {
        String ID_1001 = "1001";
        String ID_1002 = "1002";
        String ID_1003 = "1003";
    }
}
