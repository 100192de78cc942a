package com.weldevia.android.account;

import android.app.Activity;
import android.content.Intent;

/**
 * 账号基本信息查询，登录接口
 *
 */
public interface AccountProvider {

    /**
     * 设置登录回调
     */
    void setLoginCallback(AuthCallback callback);

    /**
     * 获取用户的基本信息
     */
    UserInfo getUserInfo();

    /**
     * 退出登录
     */
    void logout();

    /**
     * 账号登录接口
     */
    void login(AuthCallback callback);

    /**
     * 账号登录回调通知
     */
    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    /**
     * 关闭授权
     */
    void cancelAuthorization();

    /**
     * 账号登录回调
     */
    interface AuthCallback {

        /**
         * 账号登录成功回调
         */
        void onSuccess();

        /**
         * 账号登录失败回调
         */
        void onFailure(final Exception e, Intent data);
    }
}
