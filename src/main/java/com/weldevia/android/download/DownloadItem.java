/*
 * Holds the state of one download: its id, source URL, target path, an integer status from
 * DownloadStatus, progress, a finished flag, whether it may be resumed, and a callback. The
 * constructor logs a debug line for an empty id, filePath or url, or for a url that OkHttp's
 * HttpUrl.parse rejects, and then stores the values as given. Each nested subclass adds one value:
 * an expected total length or a free-form tag.
 */
package com.weldevia.android.download;

import android.text.TextUtils;

import com.weldevia.framework.utils.log.Logger2;

import okhttp3.HttpUrl;

public class DownloadItem {
	/**
	 * 下载ID 用来区分不同的下载
	 *
	 * @type string
	 */
	public String id = "";
	/**
	 * 下载的地址
	 *
	 * @type string
	 */
	public String url = "";
	/**
	 * 下载完成后的存放路径
	 *
	 * @type string
	 */
	public String filePath = "";

	/**
	 * @type int 下载状态，取值见 DownloadStatus
	 */
	private int status = DownloadStatus.STATUS_IDLE;

	/**
	 * @type Float 下载进度
	 */
	public float progress = 0.0f;

	/**
	 * 是否下载结束
	 *
	 * @type boolean
	 */
	public boolean finished = false;

	/**
	 * 是否支持暂停恢复下载
	 *
	 * @type boolean
	 */
	public boolean resumable = false;

	public com.weldevia.android.download.cache.DownloadManager.DownloadCallback listener = null;

	/**
	 * An empty id or filePath, or a url that HttpUrl.parse returns null for, still produces an
	 * item, because each check ends in a debug log.
	 */
	public DownloadItem(String id, String url, String filePath, boolean resumable,
			com.weldevia.android.download.cache.DownloadManager.DownloadCallback callback) {
		if (TextUtils.isEmpty(id) || TextUtils.isEmpty(filePath)) {
			Logger2.debug("DownloadMgr", "DownloadItem id/url/filePath is empty.");
		}

		if (TextUtils.isEmpty(url)) {
			Logger2.debug("DownloadMgr", "the download url is empty");
		}

		if (HttpUrl.parse(url) == null) {
			Logger2.debug("DownloadMgr", "DownloadItem unexpected url: " + url);
		}

		this.id = id;
		this.filePath = filePath;
		this.url = url;
		this.listener = callback;
		this.resumable = resumable;
	}

	public int getStatus() {
		return status;
	}

	@Override
	public String toString() {
		return "DownloadItem{" +
				"id='" + id + '\'' +
				", url='" + url + '\'' +
				", filePath='" + filePath + '\'' +
				", status=" + status +
				", progress=" + progress +
				'}';
	}

	/**
	 * There is no range check: any int is stored, including STATUS_UNKNOWN or values outside
	 * DownloadStatus.
	 */
	public void setStatus(int status) {
		this.status = status;
	}

	public static class DownloadItemWithLength extends DownloadItem {

		/**
		 * This is the expected full size in bytes as given by the caller; nothing in DownloadItem
		 * compares it with the file.
		 */
		public long totalLength;

		public DownloadItemWithLength(String id, String url, String filePath, boolean resumable, long totalLength,
				com.weldevia.android.download.cache.DownloadManager.DownloadCallback callback) {
			super(id, url, filePath, resumable, callback);
			this.totalLength = totalLength;
		}
	}

	public static class DownloadItemWithTag extends DownloadItem {

		public String tag;

		public DownloadItemWithTag(String id, String url, String filePath, boolean resumable, String tag,
				com.weldevia.android.download.cache.DownloadManager.DownloadCallback callback) {
			super(id, url, filePath, resumable, callback);
			this.tag = tag;
		}
	}

}
