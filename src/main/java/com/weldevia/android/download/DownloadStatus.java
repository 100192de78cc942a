/*
 * Integer codes for a download's state, stored in DownloadItem's status; -1 marks an unknown state
 * outside the 0–5 range.
 */
package com.weldevia.android.download;

/**
 * 下载状态
 */
public interface DownloadStatus {
	public static final int STATUS_IDLE = 0;
	public static final int STATUS_RUNNING = 1;
	public static final int STATUS_PAUSED = 2;
	public static final int STATUS_DONE = 3;
	public static final int STATUS_FAILED = 4;
	public static final int STATUS_CANCELED = 5;
	public static final int STATUS_UNKNOWN = -1;
}
