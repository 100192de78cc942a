/*
 * Glide bitmap transformation that center-crops the source to the requested size and then rounds
 * the corners of the cropped bitmap. Equality, hash and disk cache key are all fixed values, so
 * every instance counts as the same transformation.
 */
package com.weldevia.android.util;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.security.MessageDigest;

public class RoundedCornersTransform extends BitmapTransformation {

    private static final String cacheId = "com.weldevia.android.util.lIIllllII1I";
    /**
     * Disk cache key bytes, built from the class name.
     */
    private static final byte[] cacheIdBytes = RoundedCornersTransform.class.getName().getBytes(Key.CHARSET);

    private int radius;

    public RoundedCornersTransform(int radius) {
        this.radius = radius;
    }

    /**
     * Any two instances are equal and share one hash, whatever their radius.
     */
    @Override
    public boolean equals(Object obj) {
        return obj instanceof RoundedCornersTransform;
    }

    @Override
    public int hashCode() {
        return cacheId.hashCode();
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // Cropping first means the corners are rounded on the final output size.
        Bitmap result = TransformationUtils.centerCrop(
                pool,toTransform,outWidth,outHeight);
        // the corner radius is always 10, whatever was passed to the constructor
        return TransformationUtils.roundedCorners(
                pool,result,10);
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(cacheIdBytes);
    }
}
