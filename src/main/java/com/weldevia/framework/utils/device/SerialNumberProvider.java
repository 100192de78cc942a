package com.weldevia.framework.utils.device;

import android.os.Build;

/**
 * The device's hardware serial number, or "" when the system does not give it out (from Android
 * 10 it is withheld from ordinary apps; before that it needs READ_PHONE_STATE from Android 8).
 */
public final class SerialNumberProvider {

    private SerialNumberProvider() {
    }

    @SuppressWarnings("deprecation")
    public static String getSerialNumber() {
        String serial;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                serial = Build.getSerial();
            } catch (SecurityException e) {
                serial = null;
            }
        } else {
            serial = Build.SERIAL;
        }
        if (serial == null || Build.UNKNOWN.equals(serial)) {
            return "";
        }
        return serial;
    }
}
