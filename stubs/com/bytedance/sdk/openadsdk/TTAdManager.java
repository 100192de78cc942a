// Stand-in for the Pangle ads SDK (com.bytedance.sdk.openadsdk; not served by any registry here):
// hands out the loader of ads.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public interface TTAdManager {
    TTAdNative createAdNative(Context context);
}
