/*
 * Screen helpers that classify the device as large or pad-like, read and lock the requested
 * orientation, report screen size, make the status bar translucent and check the foreground
 * activity. isPad joins the configuration size class with an app setting. setOrientationByRotation
 * uses it to choose between forced portrait and locking the orientation that matches the current
 * display rotation. Size checks convert getMetrics values through DensityUtil.pxToDp, while
 * getRealWidth and getRealHeight return raw pixels from getRealMetrics.
 */
package com.weldevia.android.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;

import com.weldevia.android.autoupdate.AppConfig;
import com.weldevia.framework.utils.AppContext;
import com.weldevia.framework.utils.DensityUtil;
import com.weldevia.framework.utils.log.Logger2;

import java.util.List;

public class LargeScreenHelper {
    private static final String TAG = "LargeScreenHelper";

    public static boolean isLargeScreen(Context context) {

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        // Squaring and then taking the root leaves the dp value unchanged, so the test is whether
        // the shorter side is at least 600 dp: 800 by 1280 dp gives 800 and true, while 360 by 780
        // dp gives 360 and false.
        double x = Math.pow(DensityUtil.pxToDp(context, dm.widthPixels), 2);
        double y = Math.pow(DensityUtil.pxToDp(context, dm.heightPixels), 2);
        double screenInches = Math.min(Math.sqrt(x), Math.sqrt(y));

        Logger2.log(TAG, "xdp:" + Math.sqrt(x) + "ydp" + Math.sqrt(y));
        return screenInches >= 600;
    }

    public static boolean isPad(Context context) {
        Logger2.log(TAG, "isPad:" + hasLargeScreenLayout());
        // Needs both a LARGE or XLARGE size class and AppConfig's horizontal-screen support, so a
        // large tablet without that setting counts as not a pad.
        return hasLargeScreenLayout() && AppConfig.isSupportHorizontalScreen();
    }

    public static boolean hasLargeScreenLayout() {
        int screenSize = AppContext.getContext().getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK;
        // Size classes are ordered values inside the masked bits, so >= LARGE also accepts XLARGE.
        return screenSize >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * @return false:竖屏,true:横屏
     */
    public static boolean isLandscape(Activity activity) {
        // Reads the orientation the activity requested, not the physical one, so sensor or
        // unspecified modes return false even when the device is held sideways.
        int orientation = activity.getRequestedOrientation();
        return orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                || orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
    }

    public static void setOrientationByRotation(Activity activity) {
        // Devices that are not pads are always locked to portrait, whatever the rotation.
        if (!isPad(activity)) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            return;
        }
        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        int rotation = wm.getDefaultDisplay().getRotation();
        // Maps the current rotation to a fixed orientation, which locks the screen in its present
        // position instead of following the sensor; any other value leaves the request unchanged.
        switch (rotation) {
            case Surface.ROTATION_0:
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            case Surface.ROTATION_90://左往右旋转90,让顶部朝左
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
            case Surface.ROTATION_180:
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                break;
            case Surface.ROTATION_270:
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                break;
        }
    }

    public static String getScreenSizeInfo() {

        WindowManager wm = (WindowManager) AppContext.getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        double x = Math.pow(DensityUtil.pxToDp(AppContext.getContext(), dm.widthPixels), 2);
        double y = Math.pow(DensityUtil.pxToDp(AppContext.getContext(), dm.heightPixels), 2);
        return Math.sqrt(x) + "dp * " + Math.sqrt(y) + "dp";
    }

    public static void setTranslucentStatusBar(Activity activity) {
        // On API 21 and up, the layout flags let content draw behind the status bar in addition to
        // the translucent flag. API 19 and 20 get only the flag, and older versions get nothing.
        if (Build.VERSION.SDK_INT >= 21) {
            View decorView = activity.getWindow().getDecorView();
            decorView.setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else if (Build.VERSION.SDK_INT >= 19) {
            activity.getWindow()
                    .addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    public static boolean isTopActivity(Context context, String activityName) {
        if (context != null && !TextUtils.isEmpty(activityName)) {
            ActivityManager am = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);
            // Only the first task is requested, and the name must equal the full class name of its
            // top activity; a null context, an empty name or an empty task list gives false.
            List<ActivityManager.RunningTaskInfo> runningTaskInfos = am
                    .getRunningTasks(1);
            if (runningTaskInfos != null && runningTaskInfos.size() > 0) {
                if (activityName.equals(runningTaskInfos.get(0).topActivity
                        .getClassName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Return the screen width in pixels.
     *
     * @return the screen width in pixels
     */
    public static int getRealWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        // getRealMetrics includes the areas taken by system bars, unlike the getMetrics call used
        // by the size checks above.
        display.getRealMetrics(dm);
        return dm.widthPixels;
    }

    /**
     * Return the screen height in pixels.
     *
     * @return the screen height in pixels
     */
    public static int getRealHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getRealMetrics(dm);
        return dm.heightPixels;
    }

}
