/*
 * Lets a caller pass at most once per interval: a call passes, and restarts the interval, only
 * when the time since the last passing call has reached it; the no-argument form uses 500 ms.
 */
package com.weldevia.android.util;

/**
 * @description 间隔定时器
 */

public class IntervalTimer {
    private long lastTime;

    public boolean isThrottled(long interval) {
        Long now = System.currentTimeMillis();
        if (now - lastTime >= interval) {
            lastTime = now;
            return false;
        }
        return true;
    }

    public boolean isThrottled() {
        Long now = System.currentTimeMillis();
        if (now - lastTime >= 500) {
            lastTime = now;
            return false;
        }
        return true;
    }
}
