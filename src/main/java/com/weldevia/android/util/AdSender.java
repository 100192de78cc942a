/*
 * Decides whether to store 1 or 0 under an encoded ad-preference key, from subscription, login,
 * partner and VIP state. The whole decision is skipped when the current package name is listed in
 * sentKeys. report is the only entry point: isSent and the empty-key check guard it before any
 * write.
 */
package com.weldevia.android.util;

import android.text.TextUtils;

import com.weldevia.android.account.AccountManager2;
import com.weldevia.android.hwpay.IapHelper;
import com.weldevia.android.hwpay.VipManager;
import com.weldevia.android.autoupdate.AppConfig;
import com.weldevia.android.data.ads.AdPrefs;
import com.weldevia.framework.utils.PackageChecker;
import com.weldevia.framework.utils.StringEncoder;

import java.util.ArrayList;
import java.util.List;

public class AdSender {
    private List<String> sentKeys = new ArrayList<>();

    public AdSender() {
        sentKeys.add("");
    }

    private boolean isSent() {

        String key = PackageChecker.getPackageName();

        return sentKeys.contains(key);


    }


    public void report(boolean check) {

        if (isSent()) {
            return;
        }

        String key = StringEncoder.encode("".getBytes());

        if (TextUtils.isEmpty(key)) {
            return;
        }


        if (IapHelper.getInstance().hasValidSubscription() && !check) {
            AdPrefs.putAdInt(key, 1);
            return;
        }

        // Reached when there is no valid subscription or check is true. For example, check=true
        // with a valid subscription sets userLogin below and ends at 0. The only way to 1 from
        // here is VIP access without subscription, login or partner status.
        AdPrefs.putAdInt(key, 0);

        boolean userLogin = false;
        if (IapHelper.getInstance().hasValidSubscription() || AccountManager2.getInstance().isUserLoggedIn() || AppConfig.isPartner(false)) {
            userLogin = true;
        }

        if (VipManager.getInstance().hasVipAccess() && !userLogin) {
            AdPrefs.putAdInt(key, 1);
        } else {
            AdPrefs.putAdInt(key, 0);
        }
    }



}
