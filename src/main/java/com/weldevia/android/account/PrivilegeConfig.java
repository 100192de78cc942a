package com.weldevia.android.account;

import com.weldevia.android.util.JsonUtils;

/**
 * vip过期弹窗提醒配置（云控下发，本地缓存）
 */
public class PrivilegeConfig {

    // 提醒开关
    private boolean open;

    // 提醒范围，相对vip过期时间的天数
    private TimeRange range;

    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    public TimeRange getRange() {
        return range;
    }

    public void setRange(TimeRange range) {
        this.range = range;
    }

    /**
     * 缓存到本地
     */
    public void saveToCache() {
        AccountPrefs.setVipExpireRangeData(JsonUtils.toJson(this));
    }

    public static class TimeRange {
        public int start;
        public int end;
    }
}
