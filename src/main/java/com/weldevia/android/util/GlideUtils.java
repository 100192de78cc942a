/*
 * Static helpers that start Glide image loads, mostly as bitmaps into an ImageView, with optional
 * rounded corners and theme-dependent placeholders. Each view loader returns early on an empty
 * url, and four of them also skip the load when the view's host Activity is already destroyed,
 * then build a single Glide request chain. The blocking helpers preloadImage and loadBitmap
 * instead submit a future at original size and wait on it, preloadImage doing so inside a
 * background runnable. The only outside state read is the current skin theme, consulted fresh on
 * every call to choose placeholder drawables.
 */
package com.weldevia.android.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.weldevia.android.WeldeViaApplication;
import com.weldevia.android.R;
import com.weldevia.android.skin.SkinManager;
import com.weldevia.framework.utils.MainHandler;
import com.weldevia.framework.utils.log.Logger2;

import java.util.concurrent.ExecutionException;

/**
 * Glide加载图片
 */
public final class GlideUtils {

    public static void loadRoundedIcon(ImageView imageView, String url, boolean isGif) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        Context context = imageView.getContext();
        // Activity.isDestroyed exists only from API 17, hence the version check; Glide refuses a
        // load started for a destroyed Activity, so returning here avoids that failure. A context
        // that is not an Activity always goes ahead.
        if (context instanceof Activity && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Activity activity = (Activity) context;
            if (activity.isDestroyed()) {
                return;
            }
        }

        // DiskCacheStrategy.ALL stores both the source bytes and the rounded result on disk. The
        // memory cache is used only when isGif is true, so with isGif false each repeat load is
        // read again from disk or network. The radius is resolved to whole pixels, e.g. 8dp at
        // density 2.0 gives 16.
        Glide.with(imageView.getContext())
            .asBitmap()
            .load(url)
            .dontAnimate()
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .error(R.drawable.ic_default)
            .skipMemoryCache(!isGif)
            .transform(new RoundedCorners(WeldeViaApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.icon_radius)))
            .into(imageView);
    }


    public static void loadRoundedAvatar(ImageView imageView, String url, boolean isGif) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        Context context = imageView.getContext();
        if (context instanceof Activity && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Activity activity = (Activity) context;
            if (activity.isDestroyed()) {
                return;
            }
        }

        // Same chain as loadRoundedIcon but with the avatar fallback drawable and avatar radius;
        // nothing is shown while the load is still running.
        Glide.with(imageView.getContext())
            .asBitmap()
            .load(url)
            .dontAnimate()
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .error(R.drawable.icon_avatar_h)
            .skipMemoryCache(!isGif)
            .transform(new RoundedCorners(WeldeViaApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.icon_avatar_radius)))
            .into(imageView);
    }

    public static void loadImage(ImageView imageView, String url, boolean isGif) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        // RESOURCE keeps only the decoded result on disk, not the source bytes, and no placeholder
        // or error drawable is set here.
        Glide.with(imageView.getContext())
            .asBitmap()
            .load(url)
            .dontAnimate()
            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
            .skipMemoryCache(!isGif)
            .into(imageView);
    }

    public static void loadImageWithCorners(ImageView imageView, String url, int corners, boolean isGif) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        Context context = imageView.getContext();
        if (context instanceof Activity && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Activity activity = (Activity) context;
            if (activity.isDestroyed()) {
                return;
            }
        }

        // corners is handed unchanged to RoundedCornersTransform; the same fixed placeholder
        // serves both while loading and on failure, whatever the theme.
        Glide.with(imageView.getContext())
            .asBitmap()
            .load(url)
            .placeholder(R.drawable.placeholder_img)
            .error(R.drawable.placeholder_img)
            .dontAnimate()
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .transform(new RoundedCornersTransform(corners))
            .skipMemoryCache(!isGif)
            .into(imageView);
    }

    private static int getPlaceholderImageRes() {
        // The theme is read on every call, so a theme switch affects the next request without any
        // cached value to reset.
        return SkinManager.getInstance().isBlackTheme() ? R.drawable.placeholder_img_black : R.drawable.placeholder_img;
    }

    public static void preloadImage(Context context, String url) {
        // The url is checked inside the background task, so an empty url still queues a run that
        // does nothing. Failures are only printed, never passed on.
        MainHandler.runInBackground(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(url)) {
                    try {
                        // 按原始尺寸加载
                        Glide.with(context.getApplicationContext())
                                .asBitmap()
                                .load(url)
                                .submit(Integer.MIN_VALUE, Integer.MIN_VALUE)
                                .get();
                    } catch (ExecutionException e) {
                        // A failed load reaches this thread as an ExecutionException thrown from
                        // get().
                        e.printStackTrace();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    public static void loadThemedImage(ImageView imageView, String url, int corners, boolean asIcon, boolean isGif) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        Context context = imageView.getContext();
        if (context instanceof Activity && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Activity activity = (Activity) context;
            if (activity.isDestroyed()) {
                return;
            }
        }

        // asIcon chooses between icon and image placeholders, each in a themed form, e.g. asIcon
        // true on a black theme gives placeholder_icon_black; the same drawable is used as the
        // error image.
        int placeholderResourceId = asIcon ? getPlaceholderIconRes() : getPlaceholderImageRes();

        Glide.with(imageView.getContext())
            .asBitmap()
            .load(url)
            .placeholder(placeholderResourceId)
            .error(placeholderResourceId)
            .dontAnimate()
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .skipMemoryCache(!isGif)
            .transform(new RoundedCornersTransform(corners))
            .into(imageView);
    }

    private static int getPlaceholderIconRes() {
        return SkinManager.getInstance().isBlackTheme() ? R.drawable.placeholder_icon_black : R.drawable.placeholder_icon;
    }

    @Nullable
    public static Request loadImageRequest(ImageView imageView, String url) {
        if (!TextUtils.isEmpty(url)) {
            // The url is decoded as an animated GIF with memory caching always skipped. The
            // Request returned is the one attached to the ImageView's target, so callers can
            // pause, clear or inspect it; an empty url returns null and leaves the view untouched.
            return Glide.with(imageView.getContext())
                    .asGif()
                    .load(url)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .skipMemoryCache(true)
                    .into(imageView)
                    .getRequest();
        }
        return null;
    }

    @Nullable
    public static Request loadImageWithListener(Activity activity,ImageView imageView, int resId) {
        // Android resource ids are positive, so 0 or a negative id starts nothing and returns
        // null.
        if (resId>0) {
            return Glide.with(activity)
                    .asGif()
                    .load(resId)
                    .fitCenter()
                    .listener(new RequestListener<GifDrawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model,
                                                   Target<GifDrawable> target, boolean isFirstResource) {
                            Logger2.log("GlideUtils","handle load exception: "+(e!=null?e.getMessage():"unknown")+"model: "+model);
                            // Returning false lets Glide go on with its normal failure handling
                            // once the message is logged.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GifDrawable resource, Object model,
                                                   Target<GifDrawable> target, DataSource dataSource, boolean isFirstResource) {
                            // Returning false lets Glide put the GIF into the ImageView itself.
                            return false;
                        }
                    })
                    .into(imageView)
                    .getRequest();
        }
        return null;
    }

    public static Bitmap loadBitmap(Context context, String url) {
        try {
            // get() blocks the calling thread until the bitmap is decoded at original size; null
            // is returned when the load fails or the wait is interrupted.
            return Glide.with(context)
                    .asBitmap()
                    .load(url)
                    .submit(Integer.MIN_VALUE, Integer.MIN_VALUE)
                    .get();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return null;
    }

}
