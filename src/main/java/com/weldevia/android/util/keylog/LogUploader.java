/*
 * Uploads the key log, and for feedback also a logcat capture, as a multipart form. upload checks
 * AppConfig.isLogUpload and collects the paths, and submitUpload queues doUpload on one background
 * thread, so uploads run one after another off the caller's thread. doUpload sends a single file
 * as it is or zips the log directory when there are several files. It then posts the file, deletes
 * the temporary archive and reports through UploadCallback. A successful upload also clears the
 * logcat buffer.
 */
package com.weldevia.android.util.keylog;

import android.text.TextUtils;

import com.weldevia.android.autoupdate.AppConfig;
import com.weldevia.android.config.remote.ModuleReporter;
import com.weldevia.android.util.ZipUtils;
import com.weldevia.framework.utils.log.Logger2;
import com.weldevia.framework.utils.StringEncoder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class LogUploader {
    private static final String TAG = "KeyLog";

    public static final String FEEDBACK_TYPE = "feedback";

    public static final String CRASH_LOG_TYPE = "crashLog";
    private static volatile LogUploader instance = null;

    private static volatile ExecutorService executor = null;

    OkHttpClient httpClient = new OkHttpClient();

    /**
     * Codes for UploadCallback.onFailure: ERROR_UPLOAD when postFile returns false, ERROR_NO_PATHS
     * when no paths were given.
     */
    public static int ERROR_UPLOAD = -1;
    public static int ERROR_NO_PATHS = -2;

    private LogUploader() {
    }

    private void doUpload(final List<String> paths, final String type, final String idkey, final UploadCallback callback) {
        if (paths == null || paths.isEmpty()) {
            Logger2.info(TAG, "upload fail: paths == null");
            if (callback != null) callback.onFailure(ERROR_NO_PATHS);
            return;
        }

        // Only the first path is used to find the directory to compress; every path upload adds
        // lives in the same keylog directory, so the archive covers them all.
        String uploadFilePath = paths.get(0);
        if (paths.size() > 1) {
            uploadFilePath = zipLogs(new File(uploadFilePath));
        }
        if (TextUtils.isEmpty(uploadFilePath)) {
            Logger2.info(TAG, "uploadFilePath is empty");
            return;
        }
        boolean ret = true;
        try {
            ret = postFile(new File(uploadFilePath), type, idkey);
        } catch (Exception e) {
            Logger2.info(TAG, "upload fail:" + e.getMessage());
            if (callback != null) callback.onFailure(ERROR_NO_PATHS, e);
            return;
        }
        Logger2.info(TAG, "upload finish ret=" + ret);
        // Only the temporary archive is deleted; a single uploaded log file is kept.
        if (uploadFilePath.endsWith(".zip")) {
            deleteFile(uploadFilePath);
        }
        if (ret) {
            if (callback != null) {
                callback.onSuccess();
            }
            // After clearing, the next logcat capture holds only lines logged after this upload.
            LogcatUtil.clearLogcat();
        } else {
            if (callback != null) {
                callback.onFailure(ERROR_UPLOAD);
            }
        }
    }

    /**
     * Deletes any earlier archive, compresses the parent directory of log into it and returns its
     * path, or an empty string when compression fails or yields no file.
     */
    private String zipLogs(File log) {
        try {
            String destPath = LogFilePaths.zipFilePath();
            deleteFile(destPath);
            File zipFile = ZipUtils.compressFile(log.getParentFile().getAbsolutePath(), destPath);
            if (zipFile.exists()) {
                return zipFile.getAbsolutePath();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger2.error(TAG, e.getMessage());
        }
        return "";
    }

    private void deleteFile(String path) {
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
    }

    private boolean postFile(File uploadFile, final String type, final String idkey) {
        try {
            Logger2.info(TAG, "uploadFile:" + uploadFile + " type=" + type + " idKey=" + idkey);
            // The id is passed through StringEncoder.encode twice before it is sent as the "id"
            // form part.
            String idKey = StringEncoder.encode(StringEncoder.encode(idkey));
            MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
            MediaType MEDIA_TYPE_STREAM = MediaType.parse("application/octet-stream");
            if (uploadFile != null) {
                RequestBody body = RequestBody.create(MEDIA_TYPE_STREAM, uploadFile);
                builder.addFormDataPart("filedata", uploadFile.getName(), body);
                builder.addFormDataPart("type", type);
                builder.addFormDataPart("id", idKey);
            }
            MultipartBody body = builder.build();
            // execute blocks until the response arrives, and postFile only runs inside the
            // executor task; isSuccessful means a 2xx status, and any exception returns false.
            Request request = new Request.Builder().url(ModuleReporter.Backend.url("https://api2.upload-service.example/api/update")).post(body).build();
            Response response = httpClient.newCall(request).execute();
            boolean successful = response.isSuccessful();
            response.close();
            if (successful) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * instance is volatile, so a thread that sees it non-null also sees a fully built object.
     */
    public static LogUploader getInstance() {
        if (instance == null) {
            synchronized (LogUploader.class) {
                if (instance == null) {
                    instance = new LogUploader();
                }
            }
        }
        return instance;
    }

    public interface UploadCallback {
        void onSuccess();

        void onFailure(int errorCode, Exception... e);
    }

    /**
     * Feedback adds the logcat capture; other types send the key log alone. When isLogUpload is
     * false nothing is queued and the callback is never called.
     */
    public void upload(final String type, final String idKey, final UploadCallback callback) {
        if (AppConfig.isLogUpload()) {
            ArrayList<String> paths = new ArrayList<>();
            paths.add(AppInstallLogger.getLogFilePath());
            if (TextUtils.equals(type, FEEDBACK_TYPE)) {
                paths.add(LogFilePaths.logcatFilePath());
            }
            submitUpload(paths, type, idKey, callback);
        } else {
            Logger2.info(AppInstallLogger.LOG_TAG, "云控上报关键行为日志为关");
        }
    }

    public void submitUpload(final List<String> paths, final String type, final String idKey, final UploadCallback callback) {
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
        if (executor != null) {
            executor.execute(new Runnable() {
                public void run() {
                    doUpload(paths, type, idKey, callback);
                }
            });
        }
    }
}
