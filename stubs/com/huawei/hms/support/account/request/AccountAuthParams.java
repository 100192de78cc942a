// Stand-in for the HMS Account Kit (not served by any registry here), not the SDK: what a sign-in
// asks for. The default gives the profile (name, avatar) and the union id.
package com.huawei.hms.support.account.request;

public class AccountAuthParams {

    public static final AccountAuthParams DEFAULT_AUTH_REQUEST_PARAM = new AccountAuthParams(false);

    private final boolean authorizationCode;

    AccountAuthParams(boolean authorizationCode) {
        this.authorizationCode = authorizationCode;
    }

    /** Stand-in plumbing: whether each sign-in hands out an authorization code. */
    public boolean isAuthorizationCodeRequested() {
        return authorizationCode;
    }
}
