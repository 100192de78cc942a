/*
 * A WebView that configures itself once at construction (JavaScript on, no cache, zoom off) and
 * installs a single WebViewClientImpl; loadAppUrl resets that client, gives it a listener and
 * package name, then loads the URL.
 */
package com.weldevia.android.data.appwall;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * 加载落地页的WebView
 */
public class LoadAppUrlWebView extends WebView {

    /**
     * Created in configureWebView during construction and reused for every load, so loadAppUrl can
     * rely on it being non-null.
     */
    private WebViewClientImpl webViewClient;

    public LoadAppUrlWebView(Context context) {
        this(context, null);

    }

    public LoadAppUrlWebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors chain here, so configureWebView runs once per instance whichever
     * one is called.
     */
    public LoadAppUrlWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        configureWebView();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void configureWebView() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        // setMixedContentMode exists only from API 21, so older devices skip the call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        //是否支持页面放大
        settings.setBuiltInZoomControls(false);
        //不支持缩放
        settings.setSupportZoom(false);
        settings.setDisplayZoomControls(false);
        webViewClient = new WebViewClientImpl();
        setWebViewClient(webViewClient);
    }

    public void loadAppUrl(String url, String pkgName, WebViewClientImpl.UrlListener listener) {
        // Client state is set before loadUrl starts, so callbacks from this load see the new
        // listener and package name.
        webViewClient.clear();
        webViewClient.setListener(listener);
        webViewClient.setPkgName(pkgName);
        loadUrl(url);
    }
}
