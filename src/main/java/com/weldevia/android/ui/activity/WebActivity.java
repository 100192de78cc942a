/*
 * Shows one web page in an activity. A caller builds the Intent with createIntent or newIntent,
 * and onCreate reads those extras, binds the views, configures the WebView and starts the load
 * under a timeout. The WebViewClient callbacks, the retry listener and timeoutRunnable share the
 * timedOut and loadFailed flags, which decide whether hintView shows loading, shows an error or is
 * hidden. Links clicked in the page pass through shouldOpenUrl, and text typed in the optional
 * address bar becomes a URL or a search query through formatUrl. The JavascriptBridge exposed as
 * "android" acts only while the current page shares the starting URL's host.
 */
package com.weldevia.android.ui.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;

import com.weldevia.android.R;
import com.weldevia.android.base.AppConfig;
import com.weldevia.android.base.BaseActivity;
import com.weldevia.android.skin.SkinManager;
import com.weldevia.android.ui.TelegramHelper;
import com.weldevia.android.ui.widget.CustomEditText;
import com.weldevia.android.ui.widget.HintView;
import com.weldevia.android.util.ClickUtils;
import com.weldevia.android.util.ExternalLinkHandler;
import com.weldevia.android.util.LargeScreenHelper;
import com.weldevia.android.util.statistics.StatisticsSender;
import com.weldevia.android.vappsolution.VappHelper;
import com.weldevia.framework.utils.AppContext;
import com.weldevia.framework.utils.log.Logger2;
import com.weldevia.framework.utils.MainHandler;
import com.weldevia.framework.utils.NetworkUtils;
import com.weldevia.virtual.client.ipc.ActivityManagerProxy;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class WebActivity extends BaseActivity {

    private static final String TAG = "WebActivity";

    private static final String KEY_TITLE = "title";

    private static final String KEY_URL = "url";

    /**
     * Public extra keys under which createIntent stores the URL and title that readIntentArgs
     * reads back.
     */
    public static final String EXTRA_TITLE = "ARG_TITLE";

    public static final String EXTRA_URL = "ARG_URL";

    private static final String EXTRA_SHOW_SEARCH = "show_search";

    private static final String EXTRA_SUPPORT_ZOOM = "support_zoom";

    private static final String HTTP_PREFIX = "http://";

    private static final String FILE_PREFIX = "file://";

    private static final String HTTPS_PREFIX = "https://";

    private static final String GOOGLE_PLAY_PACKAGE = "com.android.vending";

    private static final String GOOGLE_SEARCH_URL = "http://www.google.com/search?q=";

    public static final String TERMS_URL = "http://api.appvendor.example/cms/terms_service_en.html";
    public static final String PRIVACY_URL = "http://api.appvendor.example/cms/private_policy_en.html";
    public static final String FAQ_URL = "http://appvendor.example/faq_client.html";

    /**
     * Ten seconds. After loadPage or a retry starts a load, timeoutRunnable fires after this delay
     * unless onPageFinished or onReceivedError cancels it first.
     */
    private static final int TIMEOUT_MS = 10 * 1000;

    /**
     * Set by timeoutRunnable and cleared by the retry listener. While it is true, onPageFinished
     * leaves the error hint visible instead of hiding it.
     */
    public boolean timedOut = false;

    /**
     * Set in onReceivedError so that a following onPageFinished does not hide the error hint;
     * onPageFinished then resets it to false for the next load.
     */
    public boolean loadFailed = false;

    private static final String ZH_HK_LANGUAGE = "zh_hk";

    /**
     * The starting URL with the theme and language query appended by loadPage; the error button
     * listener reloads exactly this string.
     */
    public String fullUrl;

    // ui
    private RelativeLayout inputContainer;
    protected WebView webView;
    private ImageButton backButton;
    private ImageView refreshButton;
    private CustomEditText inputEdit;
    private TextView toolbarRight;
    private TextView titleView;
    private HintView hintView;
    /**
     * Title and URL of the last page whose title arrived, filled by onReceivedTitle; the address
     * bar switches between the two as focus changes.
     */
    private Map<String, String> pageInfo = new HashMap<>();

    private String url;
    public String title;
    /**
     * True while the page has reported through goToDetailsPage that a details view is open. For
     * the FAQ URL, onBackPressed then asks the page to go back instead of navigating.
     */
    public boolean detailsPageShown;
    private boolean showSearch;
    private boolean supportZoom;

    private TelegramHelper faqLauncher;

    /**
     * Written by onPageStarted and read by the JavascriptBridge methods, which WebView calls on a
     * thread other than the main thread, hence volatile.
     */
    private volatile String pageUrl;

    /**
     * Compares hosts case-insensitively, so a page on the same host as url but at another path
     * counts as own. Returns false when either URL is empty or the starting URL has no host.
     */
    private boolean isOwnPage() {
        String current = pageUrl;
        if (TextUtils.isEmpty(current) || TextUtils.isEmpty(url)) {
            return false;
        }
        String host = Uri.parse(url).getHost();
        return host != null && host.equalsIgnoreCase(Uri.parse(current).getHost());
    }

    private void hideHint() {
        if (hintView != null) {
            hintView.applyTheme();
        }
    }

    /**
     * Returns AppConfig.languageCode, except when that code is "zh" and the lowercased default
     * locale string ends in "hant" (such as zh_tw_#hant); then it returns "zh_hk".
     */
    private String getLanguage() {
        if (TextUtils.equals("zh", AppConfig.languageCode)) {
            String localeName = Locale.getDefault().toString().toLowerCase();
            if (localeName.endsWith("hant")) {
                return ZH_HK_LANGUAGE;
            }
        }
        return AppConfig.languageCode;
    }

    /**
     * Reads the extras set by createIntent. A missing title becomes an empty string so titleView
     * never receives null, while an empty URL is only logged. Opening the privacy or terms URL
     * also sends a statistics event.
     */
    private void readIntentArgs() {
        url = getIntent().getStringExtra(EXTRA_URL);
        title = getIntent().getStringExtra(EXTRA_TITLE);
        showSearch = getIntent().getBooleanExtra(EXTRA_SHOW_SEARCH, false);
        supportZoom = getIntent().getBooleanExtra(EXTRA_SUPPORT_ZOOM, false);

        if (TextUtils.isEmpty(url)) {
            Logger2.logWarn(TAG, new Object[]{"load url is empty"});
        }
        if (TextUtils.isEmpty(title)) {
            title = "";
        }

        if (TextUtils.equals(url, PRIVACY_URL)) {
            StatisticsSender.getInstance().sendStatistics("WEB_BROWSER", "web_privacy_policy_show", false);
        } else if (TextUtils.equals(url, TERMS_URL)) {
            StatisticsSender.getInstance().sendStatistics("WEB_BROWSER", "web_term_of_server_show", false);
        }
    }

    /**
     * Must run after bindViews, because the callbacks use webView, hintView and inputEdit. It must
     * also run before loadPage so that the clients are in place for the first load.
     */
    private void setupWebView() {
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        // Zoom and doubled text size apply only when the caller asked for zoom and the page is the
        // privacy or terms URL.
        if (supportZoom && (TextUtils.equals(url, PRIVACY_URL) ||
                TextUtils.equals(url, TERMS_URL))) {
            webView.getSettings().setSupportZoom(true);
            webView.getSettings().setTextZoom(200);
        }
        // The database path only needs to be set before API 19.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            String dir = "/data/data/" + webView.getContext().getPackageName() + "/databases/";
            webView.getSettings().setDatabasePath(dir);
        }
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webView.requestFocus(View.FOCUS_DOWN);

        // Remove the built-in JavaScript interfaces of the WebView.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
            webView.removeJavascriptInterface("accessibility");
            webView.removeJavascriptInterface("accessibilityTraversal");
        }

        // Pages reach the JavascriptBridge methods as window.android.
        webView.addJavascriptInterface(new JavascriptBridge(), "android");
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Both the title and the URL are needed, because the address bar shows one or the
                // other depending on focus.
                if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(view.getUrl())) {
                    pageInfo.put("title", title);
                    pageInfo.put("url", view.getUrl());
                    inputEdit.setText(title);
                    inputEdit.setSelection(TextUtils.isEmpty(title) ? 0 : title.length());
                }
            }
        });
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                pageUrl = url;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // After a failure or timeout the error hint stays. Otherwise the pending timeout
                // is cancelled and the hint is hidden 200 ms later.
                if (!loadFailed && !timedOut) {
                    MainHandler.removeCallbacks(timeoutRunnable);
                    MainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            hintView.setVisibility(View.GONE);
                        }
                    }, 200);
                }
                loadFailed = false;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Set before stopping so that an onPageFinished arriving afterwards keeps the
                // error hint instead of hiding it.
                loadFailed = true;
                MainHandler.removeCallbacks(timeoutRunnable);
                // Exceptions from stopping or clearing the view are ignored so that the error hint
                // below is still shown.
                try {
                    view.stopLoading();
                } catch (Exception e) {
                }

                try {
                    view.clearView();
                } catch (Exception e) {
                }

                hintView.setVisibility(View.VISIBLE);
                hintView.setState(HintView.ViewState.NETWORK_ERROR,
                        getString(R.string.network_loading_error), getString(R.string.re_load));
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancels the timeout and shows the SslError text in the error hint, with a label
                // made of blank spaces.
                MainHandler.removeCallbacks(timeoutRunnable);
                hintView.setVisibility(View.VISIBLE);
                hintView.setState(HintView.ViewState.NETWORK_ERROR, error.toString(), "   ");
            }

            // Newer WebView versions call this overload. It forwards the request URL to the string
            // overload, so both paths end in shouldOpenUrl.
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest paramWebResourceRequest) {
                return shouldOverrideUrlLoading(webView, paramWebResourceRequest.getUrl().toString());

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return shouldOpenUrl(view, url);
            }
        });
    }


    /**
     * Returns early if hintView is null. For a url U, a dark theme and language "en", fullUrl
     * becomes U?color=dark&language=en; with a light theme it becomes U?language=en.
     */
    private void loadPage() {
        if (hintView == null) {
            return;
        }
        if (SkinManager.getInstance().isBlackTheme()) {
            fullUrl = url + "?color=dark" + "&language=" + getLanguage();
        } else {
            fullUrl = url + "?language=" + getLanguage();
        }
        // The error button restarts the load from fullUrl with both flags cleared. With no network
        // it skips loading, and timeoutRunnable shows the error again after 500 ms.
        hintView.setErrorListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hintView.setVisibility(View.VISIBLE);
                hintView.setState(HintView.ViewState.LOADING);
                loadFailed = false;
                timedOut = false;
                if (NetworkUtils.isNetworkAvailable()) {
                    webView.loadUrl(fullUrl);
                    MainHandler.postDelayed(timeoutRunnable, TIMEOUT_MS);
                } else {
                    MainHandler.postDelayed(timeoutRunnable, 500);
                }
            }
        });
        hintView.setState(HintView.ViewState.LOADING);
        webView.loadUrl(fullUrl);
        MainHandler.postDelayed(timeoutRunnable, TIMEOUT_MS);
    }

    /**
     * Marks the load as timed out, stops it and shows the network error with a reload button. Any
     * Throwable thrown inside is swallowed.
     */
    Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            timedOut = true;
            try {
                webView.stopLoading();
                hintView.setVisibility(View.VISIBLE);
                hintView.setState(HintView.ViewState.NETWORK_ERROR,
                        getString(R.string.network_loading_error), getString(R.string.re_load));
            } catch (Throwable e) {
            }
        }
    };

    /**
     * The keyboard is hidden in a posted task, which runs after clearFocus has taken effect.
     */
    private void hideKeyboard() {
        inputEdit.clearFocus();
        inputEdit.post(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(inputEdit.getWindowToken(), 0);
            }
        });
    }

    /**
     * Needs readIntentArgs to have run first: showSearch, title and url decide whether the address
     * bar is visible, what the toolbar title says and whether the right toolbar action is set up.
     */
    private void bindViews() {
        webView = findViewById(R.id.webview);
        hintView = findViewById(R.id.hint);
        refreshButton = findViewById(R.id.imageViewRefresh);
        inputEdit = findViewById(R.id.input_edit);
        inputContainer = findViewById(R.id.input_container);
        backButton = findViewById(R.id.nav_back);
        titleView = findViewById(R.id.toolbar_title);
        toolbarRight = findViewById(R.id.toolbar_right);
        if (showSearch) {
            inputContainer.setVisibility(View.VISIBLE);
        } else {
            inputContainer.setVisibility(View.GONE);
        }
        titleView.setText(title);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The FAQ URL makes the right toolbar action visible. ClickUtils.isFastClick drops
        // repeated taps, and the helper is created on the first accepted tap and then reused.
        if (TextUtils.equals(url, FAQ_URL)) {
            toolbarRight.setVisibility(View.VISIBLE);
            toolbarRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (ClickUtils.isFastClick())
                        return;

                    if (faqLauncher == null) {
                        faqLauncher = new TelegramHelper();
                    }
                    faqLauncher.onTelegramClick(WebActivity.this, "from_faq");
                }
            });
        }

        setupListeners();
    }

    private void setupListeners() {
        // While the address bar is unfocused the button reloads the page; while it is focused the
        // button clears the typed text. This matches the icon swap in onFocusChanged.
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (inputEdit.isUnfocused()) {
                    webView.reload();
                } else {
                    inputEdit.setText("");
                }
            }
        });

        inputEdit.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter is reported as handled even when the text is empty. Non-empty text hides
                // the keyboard and is loaded after formatUrl turns it into a URL.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    String keyword = inputEdit.getEditableText().toString();
                    if (!TextUtils.isEmpty(keyword)) {
                        hideKeyboard();
                        String url = formatUrl(keyword);
                        if (!TextUtils.isEmpty(url)) {
                            webView.loadUrl(url);
                        }
                    }
                    return true;
                }
                return false;
            }
        });

        // 切换图标
        inputEdit.setSearchInterface(new CustomEditText.SearchListener() {
            @Override
            public void onSearchTextChanged(String text) {
                if (!TextUtils.isEmpty(text) && inputEdit.isInputFocused()) {
                    refreshButton.setImageResource(R.drawable.browser_close);
                }
            }

            // On focus the field shows the page URL with the cursor at its end; on losing focus it
            // shows the page title again and the refresh icon returns.
            @Override
            public void onFocusChanged(boolean hasFocus) {
                if (hasFocus) {
                    refreshButton.setImageResource(R.drawable.browser_close);
                    String url = pageInfo.get("url");
                    inputEdit.setText(url);
                    inputEdit.setSelection(TextUtils.isEmpty(url) ? 0 : url.length());
                } else {
                    inputEdit.setText(pageInfo.get("title"));
                    refreshButton.setImageResource(R.drawable.browser_refresh);
                }
            }
        });

    }

    @Override
    public void onRetry() {
        super.onRetry();
        hideHint();
        loadPage();
    }

    /**
     * The privacy and terms pages close the activity directly. The FAQ page with an open details
     * view is told to go back through its backNotifyToPage script. In every other case the WebView
     * history is walked back before the activity itself goes back.
     */
    @Override
    public void onBackPressed() {
        if (TextUtils.equals(url, PRIVACY_URL) || TextUtils.equals(url, TERMS_URL)) {
            finish();
        } else if (TextUtils.equals(url, FAQ_URL) && detailsPageShown && webView != null) {
            webView.loadUrl("javascript:backNotifyToPage()");
            detailsPageShown = false;
        } else {
            if (webView != null && webView.canGoBack()) {
                webView.goBack();
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LargeScreenHelper.setOrientationByRotation(this);
        if (!LargeScreenHelper.isPad((Context) this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_web);
        readIntentArgs();
        bindViews();
        setupWebView();
        loadPage();
        hideHint();
        detailsPageShown = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            ViewGroup parent = (ViewGroup) webView.getParent();
            if (parent != null) {
                parent.removeView(webView);
            }
            webView.clearHistory();
            webView.clearCache(true);
            webView.destroy();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (webView != null) {
            webView.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
        }
    }

    /**
     * Returns true for every non-empty URL, so the WebView never loads one by itself. Google
     * redirect links open the Play store, schemes listed in ExternalLinkHandler.schemes go to that
     * handler, and every other URL is loaded into view here. An empty URL returns false and is
     * left to the WebView.
     */
    private boolean shouldOpenUrl(WebView view, String url) {
        if (!TextUtils.isEmpty(url)) {
            Logger2.debug("webLog", "handle url=" + url);
            if (isGoogleRedirect(url)) {
                String decodedUrl = "";
                try {
                    decodedUrl = URLDecoder.decode(url, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                String detailUrl = Uri.parse(Uri.parse(decodedUrl).getQueryParameter("url"))
                        .getQueryParameter("link");
                Logger2.debug("webLog", "###detailUrl=" + detailUrl);
                openInGooglePlay(detailUrl);
                return true;
            }
            Uri uri = Uri.parse(url);
            String scheme = uri.getScheme();
            if (ExternalLinkHandler.schemes.contains(scheme)) {
                ExternalLinkHandler.openUrl(this, url, "");
                return true;
            }
            view.loadUrl(url);
            return true;
        }
        return false;
    }

    private boolean isGoogleRedirect(String url) {
        return url.startsWith("https://google.com/url");
    }

    /**
     * Opens a page with no address bar and with zoom requested; zoom still takes effect only for
     * the privacy and terms URLs.
     */
    public static Intent newIntent(String url, String title) {
        return createIntent(url, title, false, true);
    }

    /**
     * Targets the Play store package in a new task and starts it through ActivityManagerProxy. An
     * ActivityNotFoundException is printed and otherwise ignored.
     */
    private void openInGooglePlay(String url) {
        try {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setPackage(GOOGLE_PLAY_PACKAGE);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ActivityManagerProxy.getInstance().startActivity(intent, 0);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    private static String formatUrl(String keyword) {
        if (TextUtils.isEmpty(keyword)) {
            return null;
        }
        keyword = keyword.trim();
        if (keyword.startsWith("www.")) {
            keyword = "http://" + keyword;
        } else if (keyword.startsWith("ftp.")) {
            keyword = "ftp://" + keyword;
        }

        boolean hasSpace = keyword.contains(" ");
        boolean hasDot = keyword.contains(".");
        boolean isIpAddress = TextUtils.isDigitsOnly(keyword.replace(".", "")) &&
                keyword.replace(".", "").length() >= 4 &&
                keyword.contains(".");
        boolean isAbout = keyword.contains("about:");
        boolean hasProtocolPrefix = keyword.startsWith("ftp://") ||
                keyword.startsWith(HTTP_PREFIX) ||
                keyword.startsWith(FILE_PREFIX) ||
                keyword.startsWith(HTTPS_PREFIX) ||
                isIpAddress;

        // A space forces a search even when a dot is present, as in "a.b c". Text with no dot,
        // such as "cats", is searched too. Text containing about: is never searched.
        boolean shouldGoSearch = (hasSpace || !hasDot) && !isAbout;
        String searchUrl = null;

        if (isIpAddress) {
            if (!keyword.startsWith(HTTP_PREFIX) || !keyword.startsWith(HTTPS_PREFIX)) {
                keyword = HTTP_PREFIX + keyword;
            }
        }

        // For example, "cats and dogs" is encoded to cats+and+dogs and becomes the q value,
        // followed by ie=UTF-8.
        if (shouldGoSearch) {
            try {
                keyword = URLEncoder.encode(keyword, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            searchUrl = GOOGLE_SEARCH_URL + keyword + "&ie=UTF-8";
        } else {
            if (!hasProtocolPrefix) {
                keyword = HTTP_PREFIX + keyword;
            }
            searchUrl = keyword;
        }
        return searchUrl;
    }


    /**
     * Stores all four values as the extras that readIntentArgs reads back; the Intent targets this
     * class from the application context.
     */
    public static Intent createIntent(String url, String title, boolean showSearch, boolean supportZoom) {
        Intent intent = new Intent(AppContext.getContext(), WebActivity.class);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_SHOW_SEARCH, showSearch);
        intent.putExtra(EXTRA_SUPPORT_ZOOM, supportZoom);
        return intent;
    }

    /**
     * Its methods run when page JavaScript calls window.android. Each one returns without effect
     * unless isOwnPage holds, so pages on other hosts reached by navigation do nothing through
     * them.
     */
    class JavascriptBridge {

        @JavascriptInterface
        public void goToDetailsPage(boolean detailsPage, boolean showGp) {
            if (!isOwnPage()) {
                return;
            }
            Logger2.logDebug(TAG, new Object[]{"hf020201_goToDetailsPage :" + detailsPage + "  showGp:" + showGp});
            // Recorded for onBackPressed, which then routes back presses on the FAQ page to the
            // page's backNotifyToPage script.
            detailsPageShown = detailsPage;
            if (detailsPage && showGp) {
                StatisticsSender.getInstance().sendStatistics("sidebar", "faq_gp_entrance_show", false);
            }

        }

        @JavascriptInterface
        public void goToGooglePlay() {
            if (!isOwnPage()) {
                return;
            }
            Logger2.logDebug(TAG, new Object[]{"hf020201_goToGooglePlay"});
            StatisticsSender.getInstance().sendStatistics("sidebar", "faq_gp_entrance_click", false);
            // Acts only when the Play store package is installed in the virtual environment. If it
            // is enabled, the code launches UpgradeGPActivity; otherwise it asks VappHelper to
            // launch the package and only logs the outcome.
            if (VappHelper.getInstance().isInstalledInVirtual("com.android.vending")) {
                if (VappHelper.getInstance().isEnabledPackage("com.android.vending")) {
                    UpgradeGPActivity.launch(0, "com.android.vending");
                } else {
                    VappHelper.getInstance().launchPackage("com.android.vending", new VappHelper.Callback() {
                        @Override
                        public void onFailure() {
                            Logger2.logDebug(TAG, new Object[]{"goToGooglePlay Fail"});
                        }

                        @Override
                        public void onSuccess() {
                            Logger2.logDebug(TAG, new Object[]{"goToGooglePlay Success"});
                        }
                    });
                }
            }

        }
    }
}
