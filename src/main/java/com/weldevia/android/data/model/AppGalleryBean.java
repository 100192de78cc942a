/*
 * Holds app entries as an array that starts as two null slots; the constructor or setter can store
 * an array of any length.
 */
package com.weldevia.android.data.model;

import com.weldevia.android.data.appwall.model.AppInfo;

public class AppGalleryBean {
    private AppInfo[] data = new AppInfo[2];

    public AppInfo[] getData() {
        return data;
    }

    public void setData(AppInfo[] data) {
        this.data = data;
    }

    public AppGalleryBean(AppInfo[] data) {
        this.data = data;
    }

    public AppGalleryBean() {
    }
}
