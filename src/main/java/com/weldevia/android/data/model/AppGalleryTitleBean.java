package com.weldevia.android.data.model;

/**
 * A section title row in the app gallery list.
 */
public class AppGalleryTitleBean {

    private String title;

    public AppGalleryTitleBean(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
