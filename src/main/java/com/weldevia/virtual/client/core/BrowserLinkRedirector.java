/*
 * For VIEW intents whose URL starts with a prefix registered for the calling package, decides
 * whether to pin the intent to Chrome, divert it when Chrome is missing, or forward it to a Chrome
 * plugin. Each public entry point first checks matchesUrlPrefix, then consults VirtualCore for
 * installed packages and settings. Diversion goes either to a host download activity or to the
 * host's transact provider as a numbered command bundle. One instance is shared through
 * SingletonProvider, and the only shared state is the static prefix map, which is filled once at
 * class load.
 */
package com.weldevia.virtual.client.core;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.weldevia.virtual.client.stub.StubPackageInfo;
import com.weldevia.virtual.helper.singleton.IntentUtils;
import com.weldevia.virtual.helper.singleton.SingletonProvider;
import com.weldevia.virtual.os.VUserHandle;
import com.weldevia.virtual.server.pm.PackageSetting;

import java.util.HashMap;

public class BrowserLinkRedirector {

    // URL prefixes handled by Chrome, keyed by the calling package
    private static final HashMap<String, String> urlPrefixes = new HashMap<>();
    static {
        urlPrefixes.put("com.instagram.android", "https://m.facebook.com/");
        urlPrefixes.put("hu.webvalto.bkkfutar", "https://fiok.bkk.hu/");
        urlPrefixes.put("de.zalando.mobile", "https://accounts.zalando.com/");
        urlPrefixes.put("my.saphelink", "https://auth-gateway.saphe.com");
    }

    /**
     * Returns true only when the URL matches, the intent's target package is exactly
     * com.android.chrome, Chrome has a package setting, and that setting is a plugin while the
     * core is not admin-controlled. Any failed check yields false.
     */
    private boolean isChromeRedirectNeeded(String callingPackage, Intent intent) {
        if (intent == null) {
            return false;
        }
        if (matchesUrlPrefix(callingPackage, intent)) {
            String targetPackage = IntentUtils.getTargetPackage(intent);
            if (!TextUtils.equals(targetPackage, "com.android.chrome")) {
                return false;
            }
            PackageSetting chromeSetting = VirtualCore.get().getPackageSetting("com.android.chrome");
            if (chromeSetting == null) {
                return false;
            }
            boolean controlledByAdmin = VirtualCore.get().isControlledByAdmin();
            boolean isPlugin = chromeSetting.isPlugin;
            if (!controlledByAdmin && isPlugin) {
                return true;
            }
        }
        return false;
    }

    private boolean matchesUrlPrefix(String callingPackage, Intent intent) {
        String action = intent.getAction();
        if (!"android.intent.action.VIEW".equals(action)) {
            return false;
        }
        Uri data = intent.getData();
        if (data == null) {
            return false;
        }
        String newUrlPrefix = urlPrefixes.get(callingPackage);
        String targetUrl = data.toString();
        return newUrlPrefix != null && targetUrl != null && targetUrl.startsWith(newUrlPrefix);
    }

   public static BrowserLinkRedirector getInstance() {
       return instanceProvider.get();
    }

    private static final SingletonProvider<BrowserLinkRedirector> instanceProvider = new SingletonProvider<BrowserLinkRedirector>() {
        @Override
        protected BrowserLinkRedirector create() {

           return new BrowserLinkRedirector();
       }
   };

    /**
     * Acts only when the current virtual user has the Play Store but not Chrome. It returns true
     * once it has started the download activity or sent command 1, even if the provider call
     * failed, because the provider result is ignored.
     */
    public boolean redirectToPluginIfNoChrome(String callingPackage, Intent intent) {
        if (intent == null) {
            return false;
        }
        if (matchesUrlPrefix(callingPackage, intent)) {
            int userId = VUserHandle.myUserId();
            boolean googlePlayInstalled = VirtualCore.get().isAppInstalled(userId, "com.android.vending");
            if (googlePlayInstalled) {
                boolean chromeInstalled = VirtualCore.get().isAppInstalled(userId, "com.android.chrome");
                if (!chromeInstalled) {

                    boolean block_apk_download = VirtualCore.get().isApkDownloadBlocked();
                    if (block_apk_download) {
                        startDownloadActivity(callingPackage);
                    } else {
                        // Command 1 hands the calling package and the original intent to the
                        // host's transact provider.
                        Bundle bundle = new Bundle();
                        bundle.putInt("transact_event_cmd", 1);
                        bundle.putString("transact_package", callingPackage);
                        bundle.putParcelable("transact_intent", intent);
                        callTransactProvider("transact_event", bundle);
                    }

                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Sends command 2 with transact_need_plugin set to true. The return value reports only whether
     * isChromeRedirectNeeded passed, not whether the provider call succeeded.
     */
    public boolean forwardToChromePlugin(String callingPackage, Intent intent) {
        if (isChromeRedirectNeeded(callingPackage, intent)) {
            Bundle bundle = new Bundle();
            bundle.putInt("transact_event_cmd", 2);
            bundle.putString("transact_package", callingPackage);
            bundle.putParcelable("transact_intent", intent);
            bundle.putBoolean("transact_need_plugin", true);
            callTransactProvider("transact_event", bundle);
            return true;
        } else {
            return false;
        }
    }

    /**
     * The authority is the host package name plus a fixed suffix. Any exception from the call is
     * printed and swallowed, giving null, and both callers discard the result anyway.
     */
    private Bundle callTransactProvider(String event, Bundle bundle) {
        Context context = VirtualCore.get().getContext();
        String TransactProvider = StubPackageInfo.hostPackageName + ":va.transfer.data.transactProvider";
        ProviderClient pc = new ProviderClient(context, TransactProvider, false);
        Bundle result = null;
        try {
            result = pc.call(event, null, bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private void startDownloadActivity(String callingPackage) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setClassName( StubPackageInfo.hostPackageName,  "com.weldevia.android.ui.activity.DownAppActivity");
        intent.putExtra("transact_need_plugin", false);
        intent.putExtra("transact_package", callingPackage);
        // startActivity from a non-activity Context requires FLAG_ACTIVITY_NEW_TASK.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        VirtualCore.get().getContext().startActivity(intent);
    }

    /**
     * Mutates the given intent in place. It only changes it when no component is set and an
     * explicit package other than Chrome is set. For example, package com.example.browser becomes
     * com.android.chrome and the method returns true, while a null package or one already set to
     * Chrome returns false.
     */
    public boolean setChromePackage(String callingPackage, Intent intent) {
        if (intent == null) {
            return false;
        }
        if (matchesUrlPrefix(callingPackage, intent)) {
            int userId = VUserHandle.myUserId();
            boolean chromeInstalled = VirtualCore.get().isAppInstalled(userId, "com.android.chrome");
            if (chromeInstalled) {
                String currentPackage = intent.getPackage();
                boolean currentPackageChanged = intent.getComponent() == null && currentPackage != null && !TextUtils.equals("com.android.chrome", currentPackage);
                if (currentPackageChanged) {
                    intent.setPackage("com.android.chrome");
                    return true;
                }
            }
        }
        return false;
    }

}
