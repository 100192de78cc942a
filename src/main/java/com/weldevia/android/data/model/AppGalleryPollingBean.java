/*
 * Wraps a list of app entries that starts empty; the constructor and setter store whatever list
 * reference they are given, including null.
 */
package com.weldevia.android.data.model;

import com.weldevia.android.data.appwall.model.AppInfo;

import java.util.ArrayList;
import java.util.List;

public class AppGalleryPollingBean {

    private List<AppInfo> data =new ArrayList<>();

    public List<AppInfo> getData() {
        return data;
    }

    public void setData(List<AppInfo> data) {
        this.data = data;
    }

    public AppGalleryPollingBean(List<AppInfo> data) {
        this.data = data;
    }

    public AppGalleryPollingBean() {
    }
}
