package com.weldevia.framework.utils;

import java.util.Locale;

/**
 * Small text helpers.
 */
public final class TextHelper {

    private TextHelper() {
    }

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    /** Upper-cases the first letter, e.g. "qualcomm sm8150" gives "Qualcomm sm8150". */
    public static String capitalize(String text) {
        if (isEmpty(text)) {
            return text;
        }
        return text.substring(0, 1).toUpperCase(Locale.US) + text.substring(1);
    }
}
