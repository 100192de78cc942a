/*
 * Records uncaught or explicitly logged crashes as a single text report on storage and later
 * uploads it through the remote reporting module, with a per-day upload limit. Crash time only
 * writes: logCrash or uncaughtException turns the throwable into a separator-joined header plus a
 * masked stack trace and overwrites the report file. checkAndReportCrash reads that file, skips it
 * if it equals the last uploaded copy, and hands it to CrashLogModule, which splits the header
 * back into fields. When the server answers with errno 0, recordReportAttempt moves the report to
 * the "reported" file and updates the shared count and time preferences that canReportCrash reads.
 */
package com.weldevia.android.util.crash;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.weldevia.android.WeldeViaApplication;
import com.weldevia.android.config.remote.ModuleReporter;
import com.weldevia.android.config.remote.ReportModule;
import com.weldevia.android.base.AppConfig;
import com.weldevia.android.util.DeviceInfo;
import com.weldevia.android.util.ProcessRole;
import com.weldevia.android.util.keylog.LogUploader;
import com.weldevia.android.util.pref.PrefStore;
import com.weldevia.android.versionlink.VersionLinkStoreImpl;
import com.weldevia.framework.utils.FileReader;
import com.weldevia.framework.utils.NetworkUtils;
import com.weldevia.framework.utils.PackageChecker;
import com.weldevia.framework.utils.DateUtils;
import com.weldevia.framework.function.Mapper;
import com.weldevia.framework.utils.log.Logger2;
import com.weldevia.framework.utils.permission.PermissionChecker;
import com.weldevia.virtual.client.core.VirtualCore;
import com.weldevia.virtual.client.env.AbiHelper;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "CrashHandler";
    /**
     * Lazily created by getInstance; the check and assignment are not synchronized.
     */
    private static CrashHandler instance;
    /**
     * Cap on kept frames for a StackOverflowError trace; half comes from the top and half from the
     * bottom.
     */
    private static final int maxStackDepth = 200;
    private static final String crashDirName = "crash";
    private static final String reportFileName = "crash_report";
    private static final String reportedFileName = "crash_reported";
    private static final String reportCrashCountKey = "report_crash_count";
    private static final String lastReportTimeKey = "last_report_crash_time";
    /**
     * Must match the literal "===" that CrashLogModule.getModuleData splits on, or the header
     * fields will not be recovered.
     */
    private static final String separator = "===";

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        if (instance == null) {
            instance = new CrashHandler();
        }
        return instance;
    }

    /**
     * For an ext package the check goes to the host package manager for the main package name;
     * otherwise it asks PermissionChecker about the current process.
     */
    private static boolean hasStoragePermission() {
        if (VirtualCore.get().isExtPackage()) {
            PackageManager pm = VirtualCore.get().getHostPackageManager();
            if (pm != null) {
                int permissionStatus = pm.checkPermission(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        "com.weldevia.android");
                return permissionStatus == PackageManager.PERMISSION_GRANTED;
            }
            // A null host package manager is treated as granted, so writing is still attempted.
            return true;
        }
        return PermissionChecker.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @SuppressLint("DefaultLocale")
    private static void uploadCrashLog(String contentStr) {
        if (TextUtils.isEmpty(contentStr))
            return;
        // The callback runs from CrashLogModule.onResult with the server response; nothing is
        // marked as reported until that response carries errno 0.
        ModuleReporter.getInstance().reportAsync(new CrashLogModule(new Mapper<JSONObject, Void>() {
            @Override
            public Void apply(JSONObject jsonObject) {
                if (jsonObject != null && jsonObject.optInt("errno") == 0) {
                    // Done before parsing "data", so the report counts as sent even if the nested
                    // result is missing or malformed.
                    recordReportAttempt();
                    String log = jsonObject.optString("data");
                    String result = "";
                    try {
                        JSONObject obj = new JSONObject(log);
                        result = obj.optString("result");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Logger2.d("sendCrashLog:" + result);
                    if (!TextUtils.isEmpty(result)) {
                        // A non-empty "result" from the response is handed on to LogUploader under
                        // the crashLog type as a second upload step.
                        LogUploader.getInstance().upload(CrashLogModule.TYPE, result, null);
                    }
                }
                return null;
            }
        }, contentStr));
    }

    /**
     * Prefers the crash folder on external storage, creating it if needed, and falls back to a
     * "crash" folder under the app's internal files directory; it returns null if both fail.
     */
    private static File getCrashDir() {
        File dir = new File(Environment.getExternalStorageDirectory(), AppConfig.StorageDirs.CRASH_DIR);
        if (dir.exists()) {
            return dir;
        }
        if (dir.mkdirs()) {
            return dir;
        }
        File filesDir = WeldeViaApplication.getInstance().getFilesDir();
        //files目录可能为空
        if (filesDir != null)
            return FileReader.makeDir(new File(filesDir.getAbsolutePath(), crashDirName));
        else
            return null;
    }

    /**
     * Does nothing offline or once today's quota is used; otherwise it uploads or discards the
     * pending report.
     */
    public static void checkAndReportCrash() {
        if (!NetworkUtils.isNetworkAvailable()) {
            return;
        }
        if (canReportCrash()) {
            File reportFile = new File(getCrashDir(), reportFileName);
            String report = FileReader.readString(reportFile);
            File reportedFile = new File(getCrashDir(), reportedFileName);
            String reportedContent = FileReader.readString(reportedFile);
            // Comparing with the last uploaded copy stops the same crash being sent twice; an
            // empty or duplicate report is deleted instead.
            if (!TextUtils.isEmpty(report) && !TextUtils.equals(report, reportedContent)) {
                uploadCrashLog(report);
            } else {
                FileReader.deleteFile(reportFile);
            }
        }
    }

    /**
     * Keeps one "reported" copy: the old one is deleted first so the rename of the current report
     * can succeed.
     */
    private static void recordReportAttempt() {
        File reportedFile = new File(getCrashDir(), reportedFileName);
        FileReader.deleteFile(reportedFile);
        File reportFile = new File(getCrashDir(), reportFileName);
        if (reportFile.exists()) {
            boolean success = reportFile.renameTo(reportedFile);
            //如果改名失败，直接删除
            if (!success) {
                FileReader.deleteFile(reportFile);
            }
        }
        long lastReportTime = PrefStore.getLong(lastReportTimeKey, 0L);
        // A missing timestamp or one at least a day old starts a new window with count 1; only the
        // window start time is stored, so later uploads that day just increment.
        if (lastReportTime == 0
                || DateUtils.daysSince(lastReportTime) > 0) {
            PrefStore.putInt(reportCrashCountKey, 1);
            PrefStore.putLong(lastReportTimeKey, System.currentTimeMillis());
        } else {
            // Example: with count 9 in the current window this stores 10, after which
            // canReportCrash returns false until the day passes.
            int reportedCount = PrefStore.getInt(reportCrashCountKey, 0);
            reportedCount++;
            PrefStore.putInt(reportCrashCountKey, reportedCount);
        }
    }

    /**
     * Builds a six-field header, typeCode+51, app dir name, package, version, abi, each followed
     * by "===", then appends the masked trace and overwrites any pending report.
     */
    public void logCrash(Throwable throwable, int typeCode, String pkgName, String version, String abi) {
        Logger2.d(TAG, new Object[]{"Crash Log BEGIN"});
        Logger2.d(TAG, throwable);
        Logger2.d(TAG, new Object[]{"Crash Log END"});

        String appName = AppConfig.appDirName;
        StringBuilder prefix = new StringBuilder();
        // The int sum is appended as a number, e.g. typeCode 2 gives "53===".
        prefix.append(typeCode + 51);
        prefix.append(separator)
                .append(TextUtils.isEmpty(appName) ? "NULL" : appName);
        prefix.append(separator)
                .append(pkgName);
        prefix.append(separator)
                .append(version);
        prefix.append(separator)
                .append(abi);
        prefix.append(separator);

        String crashLog = stackTraceToString(throwable);
        Logger2.d(TAG, new Object[]{"=====crashLog=" + crashLog});
        // Overwrites rather than appends, so only the most recent crash is kept until it is
        // uploaded.
        writeCrashReport(prefix + crashLog);
    }

    /**
     * Writes a three-field report ("51", app dir name, trace) and then ends the process; the
     * report is only uploaded when checkAndReportCrash runs.
     */
    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        Logger2.d(TAG, new Object[]{"Crash Log BEGIN"});
        Logger2.d(TAG, throwable);
        Logger2.d(TAG, new Object[]{"Crash Log END"});

        String appName = AppConfig.appDirName;
        StringBuilder sb = new StringBuilder();
        sb.append("51");
        sb.append(separator)
                .append(TextUtils.isEmpty(appName) ? "NULL" : appName);
        sb.append(separator);
        String crashLog = stackTraceToString(throwable);
        writeCrashReport(sb + crashLog);
        // Runs after the write so the report is on storage before the process exits.
        System.exit(1); // kill off the crashed app
    }

    /**
     * Silently skips writing when storage permission is missing, so no report will exist for that
     * crash.
     */
    private static void writeCrashReport(String report) {
        if (!hasStoragePermission()) {
            return;
        }
        File dir = getCrashDir();
        File reportFile = new File(dir, reportFileName);
        FileReader.writeString(report, reportFile);
    }

    /**
     * Allows an upload when no report was ever sent, when a day has passed since the window began,
     * or when fewer than 10 were sent within the window.
     */
    private static boolean canReportCrash() {
        long lastReportTime = PrefStore.getLong(lastReportTimeKey, 0L);
        if (lastReportTime == 0
                || DateUtils.daysSince(lastReportTime) > 0) {
            return true;
        } else {
            int reportedCount = PrefStore.getInt(reportCrashCountKey, 0);
            if (reportedCount < 10)
                return true;
        }
        return false;
    }

    /**
     * Installs the handler only in the main, daemon or virtual app process; other processes keep
     * their existing default handler.
     */
    public void register() {
        if (ProcessRole.isMainProcess() || ProcessRole.isDaemonProcess() || VirtualCore.get().isVAppProcess()) {
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    /**
     * Walks the cause chain, appending each throwable's toString and its frames line by line, then
     * masks ids in the whole text.
     */
    private String stackTraceToString(Throwable t) {
        StringBuilder sb = new StringBuilder();
        while (t != null) {
            String temp = t.toString();
            if (!TextUtils.isEmpty(temp)) {
                sb.append(temp).append("\n");
            }
            StackTraceElement[] elements = t.getStackTrace();
            // Only a StackOverflowError deeper than 200 frames is cut; other throwables keep every
            // frame.
            if (t instanceof StackOverflowError && elements.length > maxStackDepth) {
                Logger2.w(TAG, new Object[]{"处理栈溢出日志，截取日志前后各100行"
                        + " 原来日志总长=" + elements.length + " 需要截取一半日志长度=" + maxStackDepth / 2});
                StackTraceElement[] newElements = new StackTraceElement[maxStackDepth];
                // Example with 1024 frames: j starts at 924, so frames 0 to 99 fill slots 0 to 99
                // and frames 924 to 1023 fill slots 100 to 199.
                for (int i = 0, j = elements.length - maxStackDepth / 2, index = maxStackDepth / 2;
                     i < maxStackDepth / 2 && j < elements.length; i++, j++, index++) {
                    newElements[i] = elements[i];
                    newElements[index] = elements[j];
                }
                elements = newElements;
                Logger2.w(TAG, new Object[]{"处理栈溢出日志，截取后日志总长=" + elements.length});
            }
            for (StackTraceElement element : elements) {
                temp = element.toString();
                if (!TextUtils.isEmpty(temp)) {
                    sb.append(temp).append("\n");
                }
            }
            // Ends when getCause returns null, so a trace with no cause adds one block.
            t = t.getCause();
        }
        // 脱敏处理PID/UID = pid=1, uid=2
        // 脱敏处理userId = user 3
        // 脱敏处理UID = uid 4
        String crashLog = sb.toString();
        return maskSensitiveInfo(crashLog);
    }

    /**
     * Returns empty or null input unchanged, since there is nothing to replace.
     */
    private String maskSensitiveInfo(String crashLog) {
        if (TextUtils.isEmpty(crashLog)) {
            return crashLog;
        }

        // Order matters: "pid=1234, uid=10056" is matched whole first and becomes "pid=1, uid=2";
        // the later "uid \d+" pattern needs a space, so it does not touch "uid=".
        return crashLog.replaceAll("pid=\\d+, uid=\\d+", "pid=1, uid=2")
                .replaceAll("user \\d+", "user 3")
                .replaceAll("uid \\d+", "uid 4");
    }

    /**
     * Report payload for ModuleReporter: it carries the raw report text and the callback that
     * receives the server reply.
     */
    public static class CrashLogModule implements ReportModule {
        public static final String TYPE = "crashLog";
        private static final String TAG = "CrashLogModule";
        /**
         * Raw report text as written by writeCrashReport, reparsed when getModuleData is called.
         */
        private String logContent;
        private Mapper<JSONObject, Void> callback;

        /**
         * Splits the trimmed report on "===" to recover the header fields, then adds locale,
         * device and build details; a JSONException stops filling and returns whatever was put so
         * far.
         */
        @Override
        public JSONObject getModuleData() {
            JSONObject innerData = new JSONObject();
            try {
                logContent = logContent.trim();
                String typeCode, appName, stackTrace, pkgName, version, abi;
                pkgName = version = abi = "";
                String[] crashLogStrs = logContent.split("===");
                // Three parts come from uncaughtException and six from logCrash; a trace that
                // itself contains "===" changes the count.
                if (crashLogStrs.length == 3) {
                    typeCode = crashLogStrs[0];
                    appName = crashLogStrs[1];
                    stackTrace = crashLogStrs[2];
                } else if (crashLogStrs.length == 6) {
                    typeCode = crashLogStrs[0];
                    appName = crashLogStrs[1];
                    pkgName = crashLogStrs[2];
                    version = crashLogStrs[3];
                    abi = crashLogStrs[4];
                    stackTrace = crashLogStrs[5];
                } else {
                    // Any other part count sends the whole report as the trace, with default code
                    // and app name and empty package, version and abi.
                    typeCode = "51";
                    appName = AppConfig.appDirName;
                    stackTrace = logContent;
                }
                TextUtils.isEmpty(appName);
                innerData.put("pname", "sstart_guojiban");
                innerData.put("area", AppConfig.countryCode);
                innerData.put("lang", AppConfig.languageCode);
                innerData.put("appVer", 51);
                innerData.put("my_app_info", AppConfig.appDirName);
                innerData.put("MID", DeviceInfo.getUid());
                innerData.put("BRAND", Build.BRAND);
                innerData.put("PHONE_MODEL", Build.MODEL);
                innerData.put("ANDROID_VERSION", Build.VERSION.RELEASE);
                innerData.put("harmonyOS_version", DeviceInfo.isHuaweiHarmonyOs() ? DeviceInfo.getSystemVersion() : "");
                innerData.put("APP_VERSION_NAME", PackageChecker.getVersionName());
                // The header code from the report goes here, not the package's version code.
                innerData.put("APP_VERSION_CODE", typeCode);
                innerData.put("vapp_pkg", pkgName);
                innerData.put("vapp_version", version);
                innerData.put("vapp_bit", abi);
                innerData.put("app_bit", AbiHelper.is64Bit() ? "64" : "32");
                innerData.put("update_log", VersionLinkStoreImpl.getInstance().getLinkString());
                innerData.put("LOGCAT", stackTrace);
            } catch (JSONException e) {
                Logger2.d(TAG, new Object[]{Log.getStackTraceString(e)});
            }
            return innerData;
        }

        public CrashLogModule(Mapper<JSONObject, Void> callback, String logContent) {
            this.callback = callback;
            this.logContent = logContent;
        }

        @Override
        public String getModuleName() {
            return TYPE;
        }

        /**
         * Passes the reply to the callback whatever the success flag is and always reports the
         * result as handled.
         */
        @Override
        public boolean onResult(boolean b, JSONObject jsonObject) {
            if (callback != null) {
                callback.apply(jsonObject);
            }
            return true;
        }
    }
}
