/*
 * Derives right-to-left layout from the default locale, always reporting left-to-right below API
 * 17. mirrorOffset negates an offset in the right-to-left case, so 12 becomes -12.
 */
package com.weldevia.android.util;

import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import java.util.Locale;

public class LayoutDirectionUtils {
    public static boolean isRtl() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return false;
        }
        int layoutDirection = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault());
        return layoutDirection == View.LAYOUT_DIRECTION_RTL;
    }

    public static int mirrorOffset(int offset) {
        return isRtl() ? -offset : offset;
    }
}
