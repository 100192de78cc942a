package com.weldevia.android.account;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.weldevia.android.WeldeViaApplication;
import com.weldevia.android.util.JsonUtils;
import com.weldevia.framework.utils.log.Logger2;
import com.weldevia.framework.function.Mapper;
import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.account.AccountAuthManager;
import com.huawei.hms.support.account.request.AccountAuthParams;
import com.huawei.hms.support.account.request.AccountAuthParamsHelper;
import com.huawei.hms.support.account.result.AuthAccount;
import com.huawei.hms.support.account.service.AccountAuthService;

import org.json.JSONObject;

/**
 * 华为账号登录: a silent HUAWEI ID sign-in first. When the user has to sign in, the sign-in intent
 * goes back through AuthCallback.onFailure(ApiException, intent); the caller starts it with request
 * code 50001 and hands the result to onActivityResult. A signed-in account is then registered with
 * the server (loginOrRegByHuaweiAccount), whose uid and token are kept in the user info.
 */
public class HuaweiAccountManager implements AccountProvider {

    private AuthCallback loginCallback;

    private UserInfo userInfo;

    private AccountAuthService authService;

    @Override
    public void setLoginCallback(AuthCallback callback) {
        loginCallback = callback;
    }

    /**
     * Never null: the cached user info, or an empty one before the first login.
     */
    @Override
    public UserInfo getUserInfo() {
        if (userInfo == null) {
            userInfo = JsonUtils.fromJson(AccountPrefs.getAccountUserInfo(), UserInfo.class);
            if (userInfo == null) {
                userInfo = new UserInfo();
            }
        }
        return userInfo;
    }

    @Override
    public void logout() {
        getAuthService().signOut();
        AccountManager2.getInstance().setLoggedIn(false);
        userInfo = new UserInfo();
        userInfo.saveToCache();
    }

    @Override
    public void login(AuthCallback callback) {
        loginCallback = callback;
        getAuthService().silentSignIn().addOnSuccessListener(new OnSuccessListener<AuthAccount>() {
            @Override
            public void onSuccess(AuthAccount account) {
                registerAccount(account);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Logger2.log(AccountManager2.LOG_TAG, "华为账号静默登录失败: " + e.getMessage());
                // 需要用户登录: 把登录界面的intent交给调用方启动
                notifyFailure(e, e instanceof ApiException ? getAuthService().getSignInIntent() : null);
            }
        });
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        AccountAuthManager.parseAuthResultFromIntent(data).addOnSuccessListener(new OnSuccessListener<AuthAccount>() {
            @Override
            public void onSuccess(AuthAccount account) {
                registerAccount(account);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Logger2.log(AccountManager2.LOG_TAG, "华为账号登录失败: " + e.getMessage());
                notifyFailure(e, null);
            }
        });
    }

    @Override
    public void cancelAuthorization() {
        getAuthService().cancelAuthorization();
    }

    private AccountAuthService getAuthService() {
        if (authService == null) {
            AccountAuthParams params = new AccountAuthParamsHelper(AccountAuthParams.DEFAULT_AUTH_REQUEST_PARAM)
                    .setAuthorizationCode()
                    .createParams();
            authService = AccountAuthManager.getService(WeldeViaApplication.getInstance(), params);
        }
        return authService;
    }

    /**
     * Fills the user info from the HUAWEI ID and registers it with the server; the login succeeds
     * only when the server answers errno 0 with the uid and token.
     */
    private void registerAccount(AuthAccount account) {
        final UserInfo info = getUserInfo();
        info.setUnionId(account.getUnionId());
        info.setAuthCode(account.getAuthorizationCode());
        info.setDisplayName(account.getDisplayName());
        info.setGender(account.getGender());
        info.setAgeRange(account.getAgeRange());
        Uri avatar = account.getAvatarUri();
        info.setPhotoUrl(avatar != null ? avatar.toString() : null);
        AccountRequests.requestLoginOrReg(info, new Mapper<JSONObject, Void>() {
            @Override
            public Void apply(JSONObject input) {
                JSONObject data = input != null ? input.optJSONObject("data") : null;
                if (input == null || input.optInt("errno") != 0 || data == null) {
                    String message = input != null ? input.optString("msg") : "no response";
                    Logger2.log(AccountManager2.LOG_TAG, "华为账号登录注册失败: " + message);
                    notifyFailure(new Exception(message), null);
                    return null;
                }
                info.setUid(data.optString("uid"));
                info.setToken(data.optString("token"));
                AccountManager2.getInstance().setLoggedIn(true);
                info.saveToCache();
                Logger2.log(AccountManager2.LOG_TAG, "华为账号登录成功 uid=" + info.getUid());
                if (loginCallback != null) {
                    loginCallback.onSuccess();
                }
                return null;
            }
        });
    }

    private void notifyFailure(Exception e, Intent signInIntent) {
        if (loginCallback != null) {
            loginCallback.onFailure(e, signInIntent);
        }
    }
}
