/*
 * Wraps a loaded ad object together with the time it was created. isValid accepts it only while
 * the ad is non-null, less than 55 minutes old and the user lacks VIP access. Subclasses decide
 * what release frees.
 */
package com.weldevia.android.data.ads.hms;

import com.weldevia.android.hwpay.VipManager;

import java.util.concurrent.TimeUnit;

// 统一的缓存管理
public abstract class CachedAd<T> {
    protected long loadTime;
    boolean released;
    T ad;

    public CachedAd(T ad) {
        this.ad = ad;
        this.released = false;
        this.loadTime = System.currentTimeMillis();
    }

    public boolean isValid() {
        if (ad == null) return false;
        // With VIP access every cached ad counts as invalid, so callers never see a ready ad.
        if (VipManager.getInstance().hasVipAccess()) {
            return false;
        }
        // 缓存超过55分钟视为过期
        return (System.currentTimeMillis() - loadTime) < TimeUnit.MINUTES.toMillis(55);
    }

    public T getAd() {
        return ad;
    }

    public abstract void release();
}
