package com.weldevia.android.util;

/**
 * 防止快速重复点击
 */
public class ClickUtils {

    private static final IntervalTimer clickTimer = new IntervalTimer();

    /**
     * 距上次有效点击不足500ms时返回true
     */
    public static boolean isFastClick() {
        return clickTimer.isThrottled();
    }
}
