// Stand-in for the HMS Account Kit (not served by any registry here), not the SDK: a plain
// sign-in. The account entered on the stand-in sign-in screen (AccountSignInStandInActivity) stays
// signed in (kept in the stand-in's own preferences) until signOut or cancelAuthorization.
package com.huawei.hms.support.account;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.account.request.AccountAuthParams;
import com.huawei.hms.support.account.result.AuthAccount;
import com.huawei.hms.support.account.service.AccountAuthService;
import com.huawei.hms.support.api.client.Status;

import java.util.UUID;

public class AccountAuthManager {

    // Result codes of the stand-in: the user has to sign in / the user left the sign-in screen.
    private static final int SIGN_IN_REQUIRED = 2002;
    private static final int SIGN_IN_CANCELLED = 2012;

    private static final String PREFS = "hms_account_stand_in";
    private static final String KEY_SIGNED_IN_NAME = "signed_in_name";

    static final String EXTRA_DISPLAY_NAME = "display_name";
    static final String EXTRA_AUTHORIZATION_CODE = "authorization_code";
    static final String EXTRA_WITH_AUTHORIZATION_CODE = "with_authorization_code";

    public static AccountAuthService getService(Context context, AccountAuthParams params) {
        return new Service(context.getApplicationContext(), params);
    }

    public static Task<AuthAccount> parseAuthResultFromIntent(Intent data) {
        String name = data != null ? data.getStringExtra(EXTRA_DISPLAY_NAME) : null;
        if (TextUtils.isEmpty(name)) {
            return Task.fromException(new ApiException(new Status(SIGN_IN_CANCELLED, "sign-in cancelled", null)));
        }
        return Task.fromResult(new AuthAccount(name, data.getStringExtra(EXTRA_AUTHORIZATION_CODE)));
    }

    static String newAuthorizationCode() {
        return UUID.randomUUID().toString();
    }

    static void setSignedIn(Context context, String name) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_SIGNED_IN_NAME, name).apply();
    }

    private static class Service implements AccountAuthService {

        private final Context context;
        private final AccountAuthParams params;

        Service(Context context, AccountAuthParams params) {
            this.context = context;
            this.params = params;
        }

        @Override
        public Task<AuthAccount> silentSignIn() {
            String name = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_SIGNED_IN_NAME, null);
            if (TextUtils.isEmpty(name)) {
                return Task.fromException(new ApiException(new Status(SIGN_IN_REQUIRED, "sign-in required", null)));
            }
            return Task.fromResult(new AuthAccount(name,
                    params.isAuthorizationCodeRequested() ? newAuthorizationCode() : null));
        }

        @Override
        public Intent getSignInIntent() {
            return new Intent(context, AccountSignInStandInActivity.class)
                    .putExtra(EXTRA_WITH_AUTHORIZATION_CODE, params.isAuthorizationCodeRequested());
        }

        @Override
        public Task<Void> signOut() {
            setSignedIn(context, null);
            return Task.fromResult(null);
        }

        @Override
        public Task<Void> cancelAuthorization() {
            setSignedIn(context, null);
            return Task.fromResult(null);
        }
    }
}
