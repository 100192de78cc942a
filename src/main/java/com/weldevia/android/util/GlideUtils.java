package com.weldevia.android.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.annotation.lIIll11II;

import com.bumptech.glide.IlIl1I111IIII_2;
import com.bumptech.glide.lIIlI1Il1III1.IIIIIlI1IIIl1_2;
import com.bumptech.glide.lIIlI1Il1III1.Ill111I1Ill.IIll11IIII;
import com.bumptech.glide.lIIlI1Il1III1.lIlIlIIllI_2;
import com.bumptech.glide.load.IIll11IIII.lIIll1IlllI1;
import com.bumptech.glide.load.IIll11IIII.ll1111llllI1l;
import com.bumptech.glide.load.lIIIl11ll11_2;
import com.bumptech.glide.load.lIIlI1Il1III1.IIIIIlI1IIIl1.l1IIlI11l1II;
import com.bumptech.glide.load.lIIlI1Il1III1.ll11II1lIIllI.Il1llll111_2;
import com.weldevia.android.WeldeViaApplication;
import com.weldevia.android.R;
import com.weldevia.android.skin.SkinManager;
import com.weldevia.framework.common.MainHandler;
import com.weldevia.framework.common.log.Logger2;

import java.util.concurrent.ExecutionException;

/**
 * Glide加载图片
 */
public final class GlideUtils {

    public static void loadRoundedIcon(ImageView imageView, String url, boolean isGif) {
        // A null or empty url returns at once and leaves the view as it is, with no placeholder
        // shown.
        if (TextUtils.isEmpty(url)) {
            return;
        }

        Context context = imageView.getContext();
        // Skip loads into a view whose Activity is already destroyed. isDestroyed exists only from
        // API 17, so older devices go straight to the load.
        if (context instanceof Activity && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Activity activity = (Activity) context;
            if (activity.isDestroyed()) {
                return;
            }
        }

        IlIl1I111IIII_2.lIII1I1lIII1I(imageView.getContext())
            .lIIIl11ll11()
            .lIIIl11ll11(url)
            .IlIl1I111IIII()
            .lIIIl11ll11(ll1111llllI1l.lIIIl11ll11)
            .lIII1I1lIII1I(R.drawable.ic_default)
            .IlIl1I111IIII(!isGif)
            .IlIl1I111IIII(new l1IIlI11l1II(WeldeViaApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.icon_radius)))
            .lIIIl11ll11(imageView);
    }


    public static void loadRoundedAvatar(ImageView imageView, String url, boolean isGif) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        Context context = imageView.getContext();
        // Same destroyed-Activity guard as loadRoundedIcon; below API 17 the load always starts.
        if (context instanceof Activity && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Activity activity = (Activity) context;
            if (activity.isDestroyed()) {
                return;
            }
        }

        IlIl1I111IIII_2.lIII1I1lIII1I(imageView.getContext())
            .lIIIl11ll11()
            .lIIIl11ll11(url)
            .IlIl1I111IIII()
            .lIIIl11ll11(ll1111llllI1l.lIIIl11ll11)
            .lIII1I1lIII1I(R.drawable.icon_avatar_h)
            .IlIl1I111IIII(!isGif)
            .IlIl1I111IIII(new l1IIlI11l1II(WeldeViaApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.icon_avatar_radius)))
            .lIIIl11ll11(imageView);
    }

    public static void loadImage(ImageView imageView, String url, boolean isGif) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        IlIl1I111IIII_2.lIII1I1lIII1I(imageView.getContext())
            .lIIIl11ll11()
            .lIIIl11ll11(url)
            .IlIl1I111IIII()
            .lIIIl11ll11(ll1111llllI1l.IIIIIlI1IIIl1)
            .IlIl1I111IIII(!isGif)
            .lIIIl11ll11(imageView);
    }

    /**
     * Unlike the rounded loaders, the radius here is the caller's corners value, not a dimension
     * resource.
     */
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

        IlIl1I111IIII_2.lIII1I1lIII1I(imageView.getContext())
            .lIIIl11ll11()
            .lIIIl11ll11(url)
            .IlIl1I111IIII(R.drawable.placeholder_img)
            .lIII1I1lIII1I(R.drawable.placeholder_img)
            .IlIl1I111IIII()
            .lIIIl11ll11(ll1111llllI1l.lIIIl11ll11)
            .IlIl1I111IIII(new RoundedCornersTransform(corners))
            .IlIl1I111IIII(!isGif)
            .lIIIl11ll11(imageView);
    }

    /**
     * The theme is read on every call, so the result can change between two calls.
     */
    private static int getPlaceholderImageRes() {
        return SkinManager.getInstance().isBlackTheme() ? R.drawable.placeholder_img_black : R.drawable.placeholder_img;
    }

    public static void preloadImage(Context context, String url) {
        // The url is checked inside the posted task, so an empty url still posts a run that does
        // nothing. Failures are only printed, never passed on.
        MainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(url)) {
                    try {
                        // 按原始尺寸加载
                        IlIl1I111IIII_2.lIII1I1lIII1I(context.getApplicationContext())
                                .lIIIl11ll11()
                                .lIIIl11ll11(url)
                                .Il1llll111(Integer.MIN_VALUE, Integer.MIN_VALUE)
                                .get();
                    } catch (ExecutionException e) {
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

        // The placeholder follows asIcon and the theme at call time. A later theme switch does not
        // touch loads already started.
        int placeholderResourceId = asIcon ? getPlaceholderIconRes() : getPlaceholderImageRes();

        IlIl1I111IIII_2.lIII1I1lIII1I(imageView.getContext())
            .lIIIl11ll11()
            .lIIIl11ll11(url)
            .IlIl1I111IIII(placeholderResourceId)
            .lIII1I1lIII1I(placeholderResourceId)
            .IlIl1I111IIII()
            .lIIIl11ll11(ll1111llllI1l.lIIIl11ll11)
            .IlIl1I111IIII(!isGif)
            .IlIl1I111IIII(new RoundedCornersTransform(corners))
            .lIIIl11ll11(imageView);
    }

    private static int getPlaceholderIconRes() {
        return SkinManager.getInstance().isBlackTheme() ? R.drawable.placeholder_icon_black : R.drawable.placeholder_icon;
    }

    @lIIll11II
    public static IIIIIlI1IIIl1_2 loadImageRequest(ImageView imageView, String url) {
        // Callers must check the result: an empty url starts nothing and returns null.
        if (!TextUtils.isEmpty(url)) {
            return IlIl1I111IIII_2.lIII1I1lIII1I(imageView.getContext())
                    .lIII1I1lIII1I()
                    .lIIIl11ll11(url)
                    .lIIIl11ll11(ll1111llllI1l.IIIIIlI1IIIl1)
                    .IlIl1I111IIII(true)
                    .lIIIl11ll11(imageView)
                    .IlIl1I111IIII();
        }
        return null;
    }

    @lIIll11II
    public static IIIIIlI1IIIl1_2 loadImageWithListener(Activity activity,ImageView imageView, int resId) {
        // Only positive resource ids start a load. Zero or a negative id returns null.
        if (resId>0) {
            return IlIl1I111IIII_2.lIIIl11ll11(activity)
                    .lIII1I1lIII1I()
                    .lIIIl11ll11(resId)
                    .ll11II1lIIllI()
                    .IlIl1I111IIII(new lIlIlIIllI_2<Il1llll111_2>() {
                        @Override
                        public boolean lIIIl11ll11(@lIIll11II lIIll1IlllI1 e, Object model,
                                                   IIll11IIII<Il1llll111_2> target, boolean isFirstResource) {
                            // The failure callback only logs, printing unknown when no exception
                            // is given. Both callbacks return false.
                            Logger2.log("GlideUtils","handle load exception: "+(e!=null?e.getMessage():"unknown")+"model: "+model);
                            return false;
                        }

                        @Override
                        public boolean lIIIl11ll11(Il1llll111_2 resource, Object model,
                                                   IIll11IIII<Il1llll111_2> target, lIIIl11ll11_2 dataSource, boolean isFirstResource) {
                            return false;
                        }
                    })
                    .lIIIl11ll11(imageView)
                    .IlIl1I111IIII();
        }
        return null;
    }

    public static Bitmap loadBitmap(Context context, String url) {
        try {
            // Both sizes are Integer.MIN_VALUE, as in preloadImage, so the image keeps the
            // source's own size. get waits for the result on the calling thread.
            return IlIl1I111IIII_2.lIII1I1lIII1I(context)
                    .lIIIl11ll11()
                    .lIIIl11ll11(url)
                    .IIIIIlI1IIIl1(Integer.MIN_VALUE, Integer.MIN_VALUE)
                    .get();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Reached only when the load failed or the wait was interrupted.
        return null;
    }

}
