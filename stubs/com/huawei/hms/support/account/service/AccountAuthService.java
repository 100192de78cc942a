// Stand-in for the HMS Account Kit (not served by any registry here), not the SDK: the HUAWEI ID
// sign-in service that AccountAuthManager.getService returns.
package com.huawei.hms.support.account.service;

import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.support.account.result.AuthAccount;

public interface AccountAuthService {

    /** Signs in without a screen; fails with an ApiException when the user has to sign in. */
    Task<AuthAccount> silentSignIn();

    /** The sign-in screen; start it for a result and parse that with AccountAuthManager. */
    Intent getSignInIntent();

    Task<Void> signOut();

    Task<Void> cancelAuthorization();
}
