package com.weldevia.android.util;

import android.graphics.Bitmap;

/**
 * Bitmap helpers.
 */
public class BitmapUtils {

    /**
     * Largest size in bytes of a compressed bitmap. Shortcut icons travel through a binder
     * transaction, which holds about 1 MiB in all.
     */
    private static final int MAX_BYTES = 512 * 1024;

    /**
     * Scales the bitmap down, keeping its aspect ratio, so that it takes at most 512 KiB; a
     * smaller one is returned as it is. For example, a 1024x1024 ARGB_8888 icon (4 MiB) becomes
     * 362x362.
     */
    public static Bitmap compress(Bitmap bitmap) {
        if (bitmap == null || bitmap.getByteCount() <= MAX_BYTES) {
            return bitmap;
        }
        double scale = Math.sqrt((double) MAX_BYTES / bitmap.getByteCount());
        int width = Math.max(1, (int) (bitmap.getWidth() * scale));
        int height = Math.max(1, (int) (bitmap.getHeight() * scale));
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
