/*
 * Resolves an app-wall offer link by loading it in a hidden web view attached to the activity's
 * content frame, then sends the user to the app store. When a result comes back, the listener
 * opens the reported url if it counted as an app link, or otherwise opens store details by package
 * name, and then detaches the web view. On a network error it shows a toast and, if a placeholder
 * manager was given, removes its network-error placeholder.
 */
package com.weldevia.android.data.appwall;

import android.app.Activity;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;

import com.weldevia.android.WeldeViaApplication;
import com.weldevia.android.R;
import com.weldevia.android.ui.widget.placeholder.state.NetworkErrorPlaceholder;
import com.weldevia.android.ui.widget.placeholderview.core.PlaceHolderManagerImpl;
import com.weldevia.android.util.ToastHelper;
import com.weldevia.framework.utils.log.Logger2;

public class AppUrlChecker {

    private static final String TAG = "AppWallManager";

    /**
     * If the activity has no window or content frame, the method returns before any loading
     * starts, so neither callback ever fires.
     */
    public static void checkUrl(Activity activity, final String pkgName, final String url, final PlaceHolderManagerImpl placeHolder) {
        Window window = activity.getWindow();
        if (window == null) {
            return;
        }
        final FrameLayout contentView = window.getDecorView().findViewById(android.R.id.content);
        if (contentView == null) {
            return;
        }
        // Hidden web view that follows the url until it resolves to the store page
        final LoadAppUrlWebView webView = new LoadAppUrlWebView(activity);
        webView.setVisibility(View.GONE);
        webView.loadAppUrl(url, pkgName, new WebViewClientImpl.UrlListener() {

            @Override
            public void onUrlResult(String url, boolean isApp) {
                // isApp chooses between the two store paths. True opens the resolved url as is,
                // and false rebuilds the target from pkgName alone.
                if (isApp) {
                    Logger2.info(TAG, "url " + url + " is valid app");
                    AppMarketUtil.openPlayStoreUrl(url);
                } else {
                    AppMarketUtil.openAppDetail(pkgName);
                    Logger2.info(TAG, "url " + url + " is not valid",
                            "通过包名跳转Google Play");
                }
                // Detaching here takes the hidden view out of the layout once the answer is known.
                // Only the result path does this; the error path leaves the view attached.
                contentView.removeView(webView);
            }

            @Override
            public void onNetworkError() {
                ToastHelper.showToastSafely(WeldeViaApplication.getInstance().getString(R.string.network_send_error));
                if (placeHolder != null) {
                    placeHolder.remove(NetworkErrorPlaceholder.class);
                }
            }
        });

        // The view is added after the listener is wired. Because it is GONE, it takes no space in
        // the content frame.
        contentView.addView(webView);
    }

}
