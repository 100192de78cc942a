/*
 * Resolves and creates the files the key log uses under the app's files directory. The main log
 * and the logcat capture live in a keylog subdirectory, and the upload archive sits directly in
 * the files directory. Directories and files are created on demand, so each call returns a usable
 * path even after deletion. Creation failures are only printed, and the path is still returned.
 */
package com.weldevia.android.util.keylog;

import com.weldevia.android.WeldeViaApplication;
import com.weldevia.framework.utils.log.Logger2;

import java.io.File;
import java.io.IOException;

/** 关键行为日志文件路径 */
public class LogFilePaths {

    public static final String LOGCAT_FILE_NAME = "logcat.log";

    public static final String ZIP_FILE_NAME = "keyLog.zip";

    /**
     * Refers to a constant declared further down, which Java allows for a compile-time constant;
     * prepareLogFile joins this name to the keylog directory.
     */
    protected String fileName = WELDEVIA_LOG_FILE_NAME;

    protected static final String KEYLOG_DIR = "keylog";

    protected File file = null;

    public static final String WELDEVIA_LOG_FILE_NAME = "weldevia.log";

    /**
     * Puts the archive outside the keylog directory, so zipLogs, which compresses that whole
     * directory, never packs an earlier archive into the new one.
     */
    public static String zipFilePath() {
        File filesDir = WeldeViaApplication.getInstance().getFilesDir();
        if (!filesDir.exists()) {
            filesDir.mkdirs();
        }
        File file = new File(filesDir, ZIP_FILE_NAME);
        return file.getAbsolutePath();
    }

    public static String logcatFilePath() {
        File filesDir = WeldeViaApplication.getInstance().getFilesDir();
        // logcat.log shares this directory with weldevia.log, and zipLogs compresses the whole
        // directory.
        File keyLogFileDir = new File(filesDir, KEYLOG_DIR);
        if (!keyLogFileDir.exists()) {
            keyLogFileDir.mkdirs();
        }
        File logcatFile = new File(keyLogFileDir, LOGCAT_FILE_NAME);
        if (!logcatFile.exists()) {
            try {
                logcatFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return logcatFile.getAbsolutePath();
    }

    /**
     * Returns <filesDir>/keylog/<fileName> (weldevia.log by default) and creates it when missing. It
     * runs before every write, so a deleted log is recreated on the next line.
     */
    public String prepareLogFile() {
        if (file != null) {
            file.getAbsolutePath();
        }
        File filesDir = WeldeViaApplication.getInstance().getFilesDir();
        File keyLogFileDir = new File(filesDir.getPath(), KEYLOG_DIR);
        if (!keyLogFileDir.exists()) {
            keyLogFileDir.mkdirs();
        }
        file = new File(keyLogFileDir, fileName);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                Logger2.info(AppInstallLogger.LOG_TAG, e.getMessage());
            }
        }
        return file.getAbsolutePath();
    }

}
