/*
 * Static helpers that gather device and app values, such as model, SDK level, Android id and
 * advertising id. They also build an encoded request token from those values and a policy id.
 */
package com.weldevia.android.data.appwall.model;

import android.os.Build;
import android.text.TextUtils;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.weldevia.framework.utils.AppContext;
import com.weldevia.framework.utils.StringEncoder;
import com.weldevia.framework.utils.log.Logger2;
import com.weldevia.virtual.client.core.VirtualCore;

public class DeviceInfo {

    private static String TAG = "AppWallManager";
    /**
     * Filled lazily by getDeviceId. An empty result is fetched again on the next call instead of
     * being cached.
     */
    private static String cachedId;

    public static String getModel() {
        return android.os.Build.MODEL;
    }

    /**
     * Play services refuses this lookup on the main thread, and any failure, including that one,
     * is logged and turned into an empty string.
     */
    public static String getVirtualUserId() {
        try {
            return AdvertisingIdClient.getAdvertisingIdInfo(VirtualCore.get().getContext()).getId();
        }catch (Exception ex){
            Logger2.info(TAG, ex.getMessage());
        }
        return "";
    }

    public static int getSdkVersion() {
        return android.os.Build.VERSION.SDK_INT;
    }

    public static int getVersionCode() {
        // The version code is a fixed number and is not read from the installed package.
        return 51;
    }

    public static String getDeviceId() {
        if (TextUtils.isEmpty(cachedId)) {
            cachedId = com.weldevia.android.util.DeviceInfo.getAndroidId(AppContext.getContext());
        }
        return cachedId;
    }

    /**
     * The argument is ignored, here and in getBrand.
     */
    public static String getDevice(Object o) {
        return android.os.Build.DEVICE;
    }

    public static String getBrand(Object o) {
        return android.os.Build.BRAND;
    }

    /**
     * Concatenates the stored ad id, device id, policy id, SDK level and current millis before
     * encoding. Because of the timestamp, two calls with the same policy id give different tokens.
     */
    public static String generateToken(String policyId) {
        return StringEncoder.encode(AppWallPrefs.getGoogleAdId() + getDeviceId() + policyId + getSdkVersion() + System.currentTimeMillis());
    }

}
