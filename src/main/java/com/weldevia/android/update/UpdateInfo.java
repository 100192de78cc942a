/*
 * Plain holder for one parsed update config; clone builds a new instance field by field so callers
 * cannot change the cached one.
 */
package com.weldevia.android.update;

public class UpdateInfo {
    public boolean enable;
    public boolean forceUpdate;
    public int appverSetting;
    public int intervalTime;
    public int appVer;
    public int type;  // 1001 更新提示 1002 跳转新应用 1003 直接下载安装
    public String jumpUrl;
    public String packageName;
    public String updateInfo;

    /**
     * Copies every field; the three strings are shared, which is harmless because String is
     * immutable.
     */
    private void copyFrom(UpdateInfo info) {
        enable = info.enable;
        forceUpdate = info.forceUpdate;
        intervalTime = info.intervalTime;
        appVer = info.appVer;
        appverSetting = info.appverSetting;
        type = info.type;
        packageName = info.packageName;
        jumpUrl = info.jumpUrl;
        updateInfo = info.updateInfo;
    }

    @Override
    public UpdateInfo clone() {
        UpdateInfo info = new UpdateInfo();
        info.copyFrom(this);
        return info;
    }
}
