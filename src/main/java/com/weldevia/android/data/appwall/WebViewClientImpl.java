/*
 * Watches each url a web view loads and tells a UrlListener when one matches the expected package.
 * Page start, page finish and the string form of url override all run the same match. mUrlValid
 * latches after the first match, so onUrlResult fires at most once until clear() resets it. A
 * finished store page that never matched is reported through onNetworkError instead. setPkgName
 * and setListener must be called before loading starts, or matches are judged against a null
 * package and results go nowhere.
 */
package com.weldevia.android.data.appwall;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.weldevia.framework.utils.log.Logger2;

public class WebViewClientImpl extends WebViewClient {

    private static final String GOOGLE_PLAY_APP_SCHEMA = "market://details";
    private static final String TAG = "AppWallManager";
    private String mPkgName;
    private UrlListener mListener;
    /**
     * This is the once-only latch. It is set on the first package match and stays set even when no
     * listener is attached.
     */
    private boolean mUrlValid;


    /**
     * Empty urls are skipped. Unlike onPageFinished, this path never reports a store page that did
     * not match.
     */
    private void handleOverrideUrlLoading(String url) {
        Logger2.debug(TAG, "handleOverrideUrlLoading url " + url);
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (AppMarketUtil.isPackageIdMatch(url, mPkgName)) {
            if (!mUrlValid) {
                mUrlValid = true;
                if (mListener != null) {
                    mListener.onUrlResult(url, true);
                }
            }
        }
    }

    /**
     * Resets all three fields so the client can be reused for another package. If mUrlValid were
     * left true, later matches would be ignored.
     */
    public void clear() {
        mPkgName = null;
        mListener = null;
        mUrlValid = false;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        Logger2.debug(TAG, "onPageFinished " + url);
        // The package match is tested before the general store-url test, so a store page for the
        // right package counts as success. Only other store pages reach the error branch.
        if (AppMarketUtil.isPackageIdMatch(url, mPkgName)) {
            if (!mUrlValid) {
                mUrlValid = true;
                if (mListener != null) {
                    mListener.onUrlResult(url, true);
                }
            }
        } else if (AppMarketUtil.isPlayStoreUrl(url)) {
            // The latch is not set on this path. Each further unmatched store page finish can
            // report onNetworkError again until a match arrives.
            if (!mUrlValid) {
                if (mListener != null) {
                    mListener.onNetworkError();
                }
            }
        }
        super.onPageFinished(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        Logger2.debug(TAG, "onPageStarted " + url);
        if (AppMarketUtil.isPackageIdMatch(url, mPkgName)) {
            if (!mUrlValid) {
                mUrlValid = true;
                if (mListener != null) {
                    mListener.onUrlResult(url, true);
                }
            }
        }
        super.onPageStarted(view, url, favicon);
    }

    /**
     * This newer overload only defers to super, so it runs no package check. Matches on those
     * devices still come through onPageStarted and onPageFinished.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return super.shouldOverrideUrlLoading(view, request);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        handleOverrideUrlLoading(url);
        return super.shouldOverrideUrlLoading(view, url);
    }

    /**
     * Load errors are only logged and are never passed to the listener.
     */
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        Logger2.info(TAG, "onReceivedError:" + description + " failUrl = " + failingUrl);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        Logger2.info(TAG, "onReceivedError " + request.getUrl().toString());
    }

    public void setListener(UrlListener listener) {
        this.mListener = listener;
    }

    public void setPkgName(String pkgName) {
        this.mPkgName = pkgName;
    }

    public interface UrlListener {

        void onUrlResult(String url, boolean isApp);

        void onNetworkError();
    }

}
