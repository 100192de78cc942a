/*
 * Gson model of one app-wall offer. Each field is filled from the JSON key named in its
 * SerializedName, and the nested ext object maps to AppInfoExtra. Numbers such as size and rating
 * arrive as strings.
 */
package com.weldevia.android.data.appwall.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

public class AppInfo {
    @SerializedName("offer_id")
    public String offerId;
    @SerializedName("icon_url")
    public String iconUrl;
    @SerializedName("recommend_img_url")
    public String recommendImgUrl;
    @SerializedName("pkg_name")
    public String pkgName;
    @SerializedName("pkg_title")
    public String pkgTitle;
    @SerializedName("preview_url")
    public String previewUrl;
    @SerializedName("jump_url")
    public String jumpUrl;
    @SerializedName("impression_url")
    public String impressionUrl;
    @SerializedName("category")
    public String category;
    @SerializedName("file_size_bytes")
    public String fileSizeBytes;
    @SerializedName("rating_average")
    public String ratingAverage;
    @SerializedName("is_recommend")
    public boolean recommend;
    @SerializedName("ad_source")
    public String adSource;
    @SerializedName("ext")
    public AppInfoExtra extra;
    /**
     * selected has no SerializedName, so Gson maps it by its field name. It is left out of equals
     * and hashCode, so toggling it does not change equality or hash.
     */
    public boolean selected;

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof AppInfo)) return false;
        AppInfo that = (AppInfo) obj;
        return this.recommend == that.recommend &&
                Objects.equals(this.offerId, that.offerId) &&
                Objects.equals(this.iconUrl, that.iconUrl) &&
                Objects.equals(this.recommendImgUrl, that.recommendImgUrl) &&
                Objects.equals(this.pkgName, that.pkgName) &&
                Objects.equals(this.pkgTitle, that.pkgTitle) &&
                Objects.equals(this.previewUrl, that.previewUrl) &&
                Objects.equals(this.jumpUrl, that.jumpUrl) &&
                Objects.equals(this.impressionUrl, that.impressionUrl) &&
                Objects.equals(this.category, that.category) &&
                Objects.equals(this.fileSizeBytes, that.fileSizeBytes) &&
                Objects.equals(this.ratingAverage, that.ratingAverage) &&
                Objects.equals(this.adSource, that.adSource) &&
                Objects.equals(this.extra, that.extra);
    }

    @Override
    public int hashCode() {
        // Hashes the same fields that equals compares, which keeps the two consistent for use in
        // sets and maps.
        return Objects.hash(offerId, iconUrl, recommendImgUrl, pkgName, pkgTitle, previewUrl, jumpUrl, impressionUrl, category, fileSizeBytes, ratingAverage, adSource, recommend, extra);
    }

    /**
     * Maps the nested ext object. Its fields are plain strings apart from the boolean read from
     * ex3_encode.
     */
    public static class AppInfoExtra {
        @SerializedName("ex1")
        public String extra1;
        @SerializedName("ex2")
        public String extra2;
        @SerializedName("ex3")
        public String extra3;
        @SerializedName("ex4")
        public String extra4;
        @SerializedName("ex3_encode")
        public boolean extra3Encoded;
        @SerializedName("publisher_pkg_name")
        public String publisherPkgName;
    }

}
