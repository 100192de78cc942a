/*
 * WebView subclass whose every constructor passes its Context through createCompatContext before
 * handing it to the superclass, so the same substitution applies whether the view is built in code
 * or inflated from XML. On API levels 21 and 22 the context is replaced by one built from an empty
 * Configuration. On other levels the given context is used unchanged.
 */
package com.weldevia.android.ui.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * lollipop webview fix.
 */
public class LollipopFixedWebView extends WebView {

    public LollipopFixedWebView(Context context) {
        super(createCompatContext(context));
    }

    /**
     * The SDK check only passes when SDK_INT is 21 or 22, that is, from LOLLIPOP up to but not
     * including M. For example, 22 gets a new configuration context, while 19 or 23 return the
     * caller's context itself.
     */
    public static Context createCompatContext(Context context) {
        int sdkInt = Build.VERSION.SDK_INT;
        if (sdkInt >= Build.VERSION_CODES.LOLLIPOP) {
            if (sdkInt < Build.VERSION_CODES.M) {
                return context.createConfigurationContext(new Configuration());
            }
        }
        return context;
    }

    public LollipopFixedWebView(Context context, AttributeSet attrs) {
        super(createCompatContext(context), attrs);
    }

    public LollipopFixedWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(createCompatContext(context), attrs, defStyleAttr);
    }

    /**
     * This superclass constructor exists only from API 21, hence the TargetApi annotation, so
     * callers on older levels must not use this overload.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public LollipopFixedWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(createCompatContext(context), attrs, defStyleAttr, defStyleRes);
    }

    public LollipopFixedWebView(Context context, AttributeSet attrs, int defStyleAttr, boolean privateBrowsing) {
        super(createCompatContext(context), attrs, defStyleAttr, privateBrowsing);
    }
}
