/*
 * Writes a fixed log message under the "version_link" tag for each of the two negative result
 * codes, which callers pass in through report.
 */
package com.weldevia.android.versionlink;

import com.weldevia.framework.utils.log.Logger2;

/**
 * 记录升级链读取或上报异常的结果码。
 */
public class UploadResultReporter {
    public static final int LOCAL_EMPTY = -1;
    public static final int UPLOAD_ERROR = -2;

    public @interface ResultCode {
    }

    /**
     * Any value other than LOCAL_EMPTY or UPLOAD_ERROR falls through the switch, which has no
     * default branch, so nothing is logged.
     */
    public void report(@ResultCode int code) {
        switch (code) {
            case UPLOAD_ERROR:
                Logger2.log("version_link", "上报异常, app_version_link_file数据，内存数据为空");
                break;
            case LOCAL_EMPTY:
                Logger2.log("version_link", "读app_version_link_file文件，本地数据为空");
                break;
        }
    }
}
