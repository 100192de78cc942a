// Stand-in for the HMS Ads Kit (com.huawei.hms.ads; not served by any registry here): the display
// events of a splash ad.
package com.huawei.hms.ads.splash;

public class SplashAdDisplayListener {
    public void onAdShowed() {
    }

    public void onAdClick() {
    }
}
