/*
 * Builds server requests for user info, login or registration, and exchange-code redemption, and
 * hands them to ModuleReporter to be sent asynchronously. Each request class implements
 * ReportModule: getModuleName names the server API, getModuleData builds the JSON body from the
 * held UserInfo, and onResult forwards the reply to the caller's Mapper. Because the UserInfo is
 * held by reference, its values are read when getModuleData runs, not when the request is created.
 */
package com.weldevia.android.account;

import com.weldevia.android.config.remote.ModuleReporter;
import com.weldevia.android.config.remote.ReportModule;
import com.weldevia.framework.function.Mapper;
import com.weldevia.framework.utils.log.Logger2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账号相关服务端请求接口
 */
public class AccountRequests {

    /**
     * 请求用户数据信息
     */
    public static void requestUserInfo(UserInfo userInfo, Mapper<JSONObject, Void> resultCallback) {
        // Returns at once; the callback runs whenever ModuleReporter delivers the result.
        UserInfoRequest userInfoRequest = new UserInfoRequest(userInfo, resultCallback);
        ModuleReporter.getInstance().reportAsync(userInfoRequest);
    }

    /**
     * 上报华为账号授权码以及用户昵称等信息到服务端
     */
    public static void requestLoginOrReg(UserInfo userInfo, Mapper<JSONObject, Void> resultCallback) {
        // Sends the authorization code and profile fields taken from UserInfo; the caller's
        // callback gets the raw reply.
        LoginOrRegRequest loginOrRegRequest = new LoginOrRegRequest(userInfo, resultCallback);
        ModuleReporter.getInstance().reportAsync(loginOrRegRequest);
    }

    public static class UserInfoRequest implements ReportModule {

        public static final String GET_USER_INFO_API = "getUserInfo";

        UserInfo userInfo;

        Mapper<JSONObject, Void> callback;

        @Override
        public JSONObject getModuleData() {
            JSONObject jsonObject = new JSONObject();
            // If a put fails, the stack trace is printed and the partly filled object is still
            // returned, so the request goes out without the missing fields.
            try {
                jsonObject.put("uid", userInfo.getUid());
                jsonObject.put("token", userInfo.getToken());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return jsonObject;
        }

        @Override
        public boolean onResult(boolean isSuccess, JSONObject jsonData) {
            // The reply is forwarded whether or not isSuccess is true and may be null, so
            // callbacks must check it; this method returns true in every case.
            if (callback != null) {
                callback.apply(jsonData);
            }
            return true;
        }

        @Override
        public String getModuleName() {
            return GET_USER_INFO_API;
        }

        UserInfoRequest(UserInfo userInfo, Mapper<JSONObject, Void> callback) {
            this.userInfo = userInfo;
            this.callback = callback;
        }
    }

    public static class LoginOrRegRequest implements ReportModule {

        public static final String LOGIN_OR_REG_API = "loginOrRegByHuaweiAccount";

        UserInfo userInfo;

        Mapper<JSONObject, Void> callback;

        @Override
        public JSONObject getModuleData() {
            JSONObject jsonObject = new JSONObject();
            try {
                // These five fields are read from UserInfo when the body is built; none of them is
                // checked for null or empty here.
                jsonObject.put("union_id", userInfo.getUnionId());
                jsonObject.put("authorization_code", userInfo.getAuthCode());
                jsonObject.put("display_name", userInfo.getDisplayName());
                jsonObject.put("gender", userInfo.getGender());
                jsonObject.put("age_range", userInfo.getAgeRange());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return jsonObject;
        }

        @Override
        public boolean onResult(boolean isSuccess, JSONObject jsonData) {
            if (callback != null) {
                callback.apply(jsonData);
            }
            return true;
        }

        @Override
        public String getModuleName() {
            return LOGIN_OR_REG_API;
        }

        LoginOrRegRequest(UserInfo userInfo, Mapper<JSONObject, Void> callback) {
            this.userInfo = userInfo;
            this.callback = callback;
        }
    }

    /**
     * 兑换码兑换
     */
    public static void requestExchangeCode(UserInfo userInfo, String code, Mapper<JSONObject, Void> callback) {
        ExchangeCodeRequest exchangeCodeRequest = new ExchangeCodeRequest(userInfo, code, callback);
        ModuleReporter.getInstance().reportAsync(exchangeCodeRequest);
    }

    public static class ExchangeCodeRequest implements ReportModule {

        public static final String EXCHANGE_CODE_API = "userExchangeCode";

        String code;

        UserInfo userInfo;

        Mapper<JSONObject, Void> callback;

        @Override
        public JSONObject getModuleData() {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("uid", userInfo.getUid());
                jsonObject.put("token", userInfo.getToken());
                // The code is sent exactly as given, with no trimming or validation.
                jsonObject.put("code", code);
                Logger2.log(AccountManager2.LOG_TAG, "兑换请求参数:" + jsonObject.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return jsonObject;
        }

        @Override
        public boolean onResult(boolean isSuccess, JSONObject jsonData) {
            // Same forwarding as the other requests: the callback also sees failures and must
            // handle a null reply.
            if (callback != null) {
                callback.apply(jsonData);
            }
            return true;
        }

        @Override
        public String getModuleName() {
            return EXCHANGE_CODE_API;
        }

        ExchangeCodeRequest(UserInfo userInfo, String code, Mapper<JSONObject, Void> callback) {
            this.userInfo = userInfo;
            this.code = code;
            this.callback = callback;
        }
    }
}
