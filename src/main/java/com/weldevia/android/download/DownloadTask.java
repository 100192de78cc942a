/*
 * Downloads one DownloadItem over HTTP on the calling thread, writing into filePath plus ".tmp"
 * and copying that file to filePath once the body is fully read. download() resumes from the temp
 * file's length with a Range header and reports start, progress in percent, and done or error to
 * each listener. abort(), remove() and stopOnCellular() only set volatile flags, which the
 * transfer loop reads after each chunk; stopRequested, fileRemoved and downloading are cleared on
 * every exit from download().
 */
package com.weldevia.android.download;

import android.text.TextUtils;
import android.util.Log;

import com.weldevia.framework.utils.log.Logger2;
import com.weldevia.framework.utils.FileReader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okio.BufferedSink;
import okio.Okio;

/**
 * 下载任务基础类
 *
 */
public class DownloadTask {

	private static final String TAG = "FlashGet";

	/**
	 * These are extra bytes assumed when the length is unknown: after 5120 bytes, progress is
	 * 5120*100/(5120+5120) = 50%, so it nears but never reaches 100.
	 */
	private static final long DEFAULT_TOTAL_LENGTH = 5120L; /* 总长度未知时用于估算进度的附加长度 */
	private static final String HEADER_CONTENT_LENGTH = "Content-Length";
	private static final int BUFFER_SIZE = 16 * 1024;

	/**
	 * One client is shared by all tasks and limited to HTTP/1.1.
	 */
	private static OkHttpClient httpClient = new OkHttpClient.Builder()
			.protocols(Collections.singletonList(Protocol.HTTP_1_1))
			.build();

	/**
	 * None of these three is thrown; a stop request builds one and passes it to onError, choosing
	 * cellular before file removal before plain abort.
	 */
	public static class AbortedException extends RuntimeException {
		AbortedException(String message) {
			super(message);
		}
	}

	public static class FileRemovedException extends RuntimeException {
		FileRemovedException(String message) {
			super(message);
		}
	}

	public static class CellularWarningException extends RuntimeException {
		CellularWarningException(String message) {
			super(message);
		}
	}

	public interface DownloadListener {

		void onProgress(float progress);

		void onDone();

		void onStart();

		void onError(Throwable throwable);
	}

	private final DownloadItem item;
	private final String tempPath;
	//默认有一个日志listener用于追踪
	DownloadListener loggingListener = new DownloadListener() {
		@Override
		public void onProgress(float progress) {
		}

		@Override
		public void onDone() {
			Logger2.debug(TAG, "onDone() called " + item.id);
		}

		@Override
		public void onStart() {
			Logger2.debug(TAG, "onStart() called " + item.id);
		}

		@Override
		public void onError(Throwable e) {
			Logger2.debug(TAG, "onError() called with: e = [" + Log.getStackTraceString(e) + "]" + item.id);
		}
	};
	/**
	 * Copy-on-write lets addListener run on another thread while download() iterates.
	 */
	private CopyOnWriteArrayList<DownloadListener> listeners = new CopyOnWriteArrayList<>(
			Arrays.asList(loggingListener)
	);
	/**
	 * These are set from other threads by abort, remove and stopOnCellular and read by download()
	 * after each chunk.
	 */
	private volatile boolean stopRequested = false;
	private volatile boolean fileRemoved = false;
	private volatile boolean downloading = false;

	//将对应的操作通知给用户(用于切换到移动网络)
	private volatile boolean useCellular = false;

	public DownloadTask(DownloadItem item) {
		this.item = item;
		tempPath = getTempPath(item.filePath);//临时文件
	}

	private void notifyDone() {
		for (DownloadListener listener : listeners) {
			listener.onDone();
		}
	}

	/**
	 * useCellular is not cleared here, so after stopOnCellular every later stop on this task
	 * reports CellularWarningException.
	 */
	private void resetFlags() {
		stopRequested = false;
		fileRemoved = false;
		downloading = false;
	}

	public void download() {
		downloading = true;
		File file = new File(item.filePath);
		File dest = new File(tempPath);
		long offset = 0;
		// The download counts as finished when the final file exists and either no temp file is
		// left or both have the same length, e.g. 2048 and 2048 bytes.
		if (file.exists() && (!dest.exists() || file.length() == dest.length())) {
			/* 已有下载文件并且 （不存在临时文件 或者 文件等同于临时文件） 则下载成功 */
			notifyDone();
			resetFlags();
			return;
		}

		// A leftover temp file's length becomes the resume point; otherwise the parent directories
		// and an empty temp file are created, and a creation failure ends the run through onError.
		if (dest.exists()) {
			offset = dest.length();
		} else {
			FileReader.makeDirs(dest.getParent());
			try {
				Logger2.debug(TAG, "created:  dest  :: " + dest.createNewFile() + "  " + dest);
			} catch (IOException e) {
				for (DownloadListener listener : listeners) {
					listener.onError(e);
				}
				resetFlags();
				return;
			}
		}

		for (DownloadListener listener : listeners) {
			listener.onStart();
		}
		for (DownloadListener listener : listeners) {
			listener.onProgress(0f);
		}

		// The range is open-ended from the resume point, e.g. offset 1000 gives "bytes=1000-".
		String rangeBytes = String.format("bytes=%s-", Long.toString(offset));

		BufferedSink sink;

		try {
			Request request = new Request.Builder()
					.url(item.url)
					.get()
					//支持断点续传
					.header("Range", rangeBytes)
					.build();
			Response response = httpClient.newCall(request).execute();
			int statusCode = response.code();
			int totalLength = 0;
			String contentLengthStr = response.header(HEADER_CONTENT_LENGTH, "");//本次响应的内容长度

			Logger2.debug(TAG, "status code : " + statusCode + " totalLength:" + contentLengthStr + " len:" + offset);

			if (statusCode >= 400) {//请求错误
				response.close();
				// A 416 with a partial file means the range starts at or past the end: a plain GET
				// reads the full length, and a matching temp file is committed; otherwise the temp
				// file is deleted so the next run starts from zero.
				if (statusCode == 416 && offset > 0) {
					//文件完整性校验
					request = new Request.Builder()
							.url(item.url)
							.get()
							.build();
					response = httpClient.newCall(request).execute();
					contentLengthStr = response.header(HEADER_CONTENT_LENGTH, "");//要下载文件的总长度
					response.close();

					Logger2.debug(TAG, "416 retry status code :  totalLength:" + contentLengthStr + " len:" + offset);
					if (offset == Integer.valueOf(contentLengthStr)) {//文件完整直接完成
						commitTempFile(file, dest);
						notifyDone();
						return;
					}
					FileReader.deleteFile(dest);
				}

				throw new RuntimeException("");
			}

			// Any status other than 206 means the whole body is coming, so progress restarts at
			// zero and the temp file is overwritten.
			if (statusCode != 206) {
				offset = 0;
			}

			// Content-Length covers only this response, so the total adds the resume point: offset
			// 1000 plus 9000 gives 10000; a missing or zero length keeps 0 and uses the estimate.
			if (!TextUtils.isEmpty(contentLengthStr)) {
				totalLength = Integer.parseInt(contentLengthStr);
				if (totalLength != 0) {
					totalLength = (int) (offset + totalLength);
				}
			}

			/* 更新对应的进度 */
			for (DownloadListener listener : listeners) {
				listener.onProgress(offset * 100f / (totalLength == 0 ? offset + DEFAULT_TOTAL_LENGTH : totalLength));
			}

			InputStream inputStream = response.body().byteStream();

			sink = Okio.buffer(offset == 0 ? Okio.sink(dest) : Okio.appendingSink(dest));
			byte[] buffer = new byte[BUFFER_SIZE];
			int bytesRead;

			while ((bytesRead = inputStream.read(buffer)) != -1) {
				// If the temp file is deleted mid-transfer, the run ends through onError.
				if (!dest.exists()) {
					throw new RuntimeException("");
				}

				sink.write(buffer, 0, bytesRead);
				offset += bytesRead;

				for (DownloadListener listener : listeners) {
					listener.onProgress(offset * 100f / (totalLength == 0 ? offset + DEFAULT_TOTAL_LENGTH : totalLength));
				}

				// The flag is checked after the chunk is written, so up to one buffer lands after
				// a stop request; the temp file is kept for resuming unless remove() asked for
				// deletion.
				if (stopRequested) {

					RuntimeException e = null;
					if (useCellular) {
						e = new DownloadTask.CellularWarningException(
								"warning use cellular download ");
					} else if (fileRemoved) {
						e = new DownloadTask.FileRemovedException("download file was removed");
					} else {
						e = new DownloadTask.AbortedException("download was aborted by user");
					}

					for (DownloadListener listener : listeners) {
						listener.onError(e);
					}

					try {
						inputStream.close();
						sink.flush();
						sink.close();

						if (fileRemoved) {
							FileReader.deleteFile(dest);
						}
					} catch (Throwable e1) {
						Logger2.error(TAG, e1);
					}

					return;
				}
			}


			// The sink is flushed and closed before copying so the copy sees every byte.
			inputStream.close();

			sink.flush();
			sink.close();

			commitTempFile(file, dest);
			notifyDone();
		} catch (Exception e) {
			for (DownloadListener listener : listeners) {
				listener.onError(e);
			}
		} finally {
			resetFlags();
		}
	}

	public void remove() {
		fileRemoved = true;
		stopRequested = true;
	}

	public void stopOnCellular() {
		stopRequested = true;
		useCellular = true;
	}

	public boolean hasListener(DownloadListener listener) {
		return listeners.contains(listener);
	}

	/**
	 * When idle, this runs download() on the caller's thread and blocks until the transfer ends.
	 */
	public void toggle() {
		if (downloading) {
			Logger2.info("aborting!");
			abort();
		} else {
			Logger2.info("resume");
			download();
		}
	}

	public static String getTempPath(String path) {
		return path + ".tmp";
	}

	public boolean addListener(DownloadTask.DownloadListener listener) {
		return listeners.add(listener);
	}

	/**
	 * download() does not clear flags when it starts, so a stop requested while idle ends the next
	 * run that transfers data after its first chunk.
	 */
	public void abort() {
		stopRequested = true;
	}

	/**
	 * The temp file is deleted only after the copy returns.
	 */
	private void commitTempFile(File file, File dest) throws IOException {
		FileReader.copyFile(dest, file);
		dest.delete();
	}
}
