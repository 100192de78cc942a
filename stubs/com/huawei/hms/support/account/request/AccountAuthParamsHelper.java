// Stand-in for the HMS Account Kit (not served by any registry here), not the SDK.
package com.huawei.hms.support.account.request;

public class AccountAuthParamsHelper {

    private boolean authorizationCode;

    public AccountAuthParamsHelper(AccountAuthParams params) {
        authorizationCode = params.isAuthorizationCodeRequested();
    }

    public AccountAuthParamsHelper setAuthorizationCode() {
        authorizationCode = true;
        return this;
    }

    public AccountAuthParams createParams() {
        return new AccountAuthParams(authorizationCode);
    }
}
