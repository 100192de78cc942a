/*
 * Holds one app record (id, package name, display name, icon URL and two flags stored as ints) and
 * builds it from an AppItemModel through create. The id has two accessor pairs, getId/setId and
 * getMId/setMId, and both read and write the same field.
 */
package com.weldevia.android.greendaohelper.table;

import com.weldevia.android.data.model.AppItemModel;

public class App {


    //应用安装状态，已安装
    public static final int STATE_INSTALLED = 1;

    //推荐应用
    public static final int TYPE_RECOMMEND = 1;

    private Long mId;
    private String pkgName;
    private int installed;
    private int isRecommend;
    private String iconUrl;
    private String appName;

    public App(Long mId, String pkgName, int installed,
            int isRecommend, String iconUrl, String appName) {
        this.mId = mId;
        this.pkgName = pkgName;
        this.installed = installed;
        this.isRecommend = isRecommend;
        this.iconUrl = iconUrl;
        this.appName = appName;
    }

    /**
     * Copies the name, icon URL and package name, and maps each boolean flag to 1 for true and 0
     * for false. For example, installed=true and isRecommend=false give 1 and 0. mId stays null.
     */
    public static App create(AppItemModel appItemModel) {

        App app = new App();
        app.setAppName(appItemModel.getAppName());
        app.setIconUrl(appItemModel.iconUrl);
        app.setInstalled(appItemModel.installed ? 1 : 0);
        app.setPkgName(appItemModel.pkgName);
        app.setIsRecommend(appItemModel.isRecommend ? 1 : 0);
        return app;
    }

    public App() {
    }

    public String getAppName() {
        return this.appName;
    }

    public String getIconUrl() {
        return this.iconUrl;
    }

    public Long getId() {
        return this.mId;
    }

    public int getInstalled() {
        return this.installed;
    }

    public int getIsRecommend() {
        return this.isRecommend;
    }

    public Long getMId() {
        return this.mId;
    }

    public String getPkgName() {
        return this.pkgName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setId(Long id) {
        this.mId = id;
    }

    public void setInstalled(int installed) {
        this.installed = installed;
    }

    public void setIsRecommend(int isRecommend) {
        this.isRecommend = isRecommend;
    }

    public void setMId(Long mId) {
        this.mId = mId;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }
}
