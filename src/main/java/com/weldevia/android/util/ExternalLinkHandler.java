package com.weldevia.android.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import java.net.URISyntaxException;
import java.util.Arrays;
import java.util.Collection;

/**
 * 网页中非http链接交给外部应用打开
 */
public class ExternalLinkHandler {

    public static final Collection<String> schemes = Arrays.asList(
            "intent", "market", "mailto", "tel", "sms", "tg");

    /**
     * @param packageName 指定打开的应用，空串时由系统选择
     */
    public static void openUrl(Activity activity, String url, String packageName) {
        try {
            Intent intent;
            if (url.startsWith("intent:")) {
                intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);
            } else {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            }
            if (!TextUtils.isEmpty(packageName)) {
                intent.setPackage(packageName);
            }
            activity.startActivity(intent);
        } catch (URISyntaxException | ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
