package com.weldevia.android.account;

import com.weldevia.android.util.JsonUtils;

/**
 * 当前登录用户的信息（华为账号资料 + 服务端返回的uid/token与兑换码vip状态）
 */
public class UserInfo {

    private String uid;

    private String token;

    private String unionId;

    private String authCode;

    private String displayName;

    private int gender;

    private String ageRange;

    private String photoUrl;

    // 是否为兑换码vip
    private boolean exchangeVip;

    // vip过期时间
    private long expireTime;

    // 服务端系统时间
    private long systemTime;

    // 是否已使用过兑换码
    private boolean usedExchangeCode;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUnionId() {
        return unionId;
    }

    public void setUnionId(String unionId) {
        this.unionId = unionId;
    }

    public String getAuthCode() {
        return authCode;
    }

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getAgeRange() {
        return ageRange;
    }

    public void setAgeRange(String ageRange) {
        this.ageRange = ageRange;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public boolean isExchangeVip() {
        return exchangeVip;
    }

    public void setExchangeVip(boolean exchangeVip) {
        this.exchangeVip = exchangeVip;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public void setSystemTime(long systemTime) {
        this.systemTime = systemTime;
    }

    public boolean isUsedExchangeCode() {
        return usedExchangeCode;
    }

    public void setUsedExchangeCode(boolean usedExchangeCode) {
        this.usedExchangeCode = usedExchangeCode;
    }

    /**
     * 缓存到本地
     */
    public void saveToCache() {
        AccountPrefs.setAccountUserInfo(JsonUtils.toJson(this));
    }
}
