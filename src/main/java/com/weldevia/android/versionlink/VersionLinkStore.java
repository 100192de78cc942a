/*
 * Public contract for the upgrade-chain store. It defines the two upgrade-type constants and two
 * callback shapes for asynchronous results. Its methods create an entry, record it, and read the
 * chain as formatted text, either synchronously on a worker thread or through a callback.
 */
package com.weldevia.android.versionlink;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import java.util.List;

/**
 * 应用版本链本地化存储， 用于存储升级链信息。
 */
public interface VersionLinkStore {
    /**
     * Values stored in an entry's link field; the default entry written for unusable stored data
     * uses INSTALL.
     */
    String INSTALL = "install";
    String UPDATE = "update";

    /**
     * 升级链信息获取回调。
     */
    interface ListCallback {
        @WorkerThread
        void onSuccess(@NonNull List<VersionLink> list);

        @WorkerThread
        void onError(@UploadResultReporter.ResultCode int code);
    }

    /**
     * 升级链信息获取回调。
     */
    interface StringCallback {
        @WorkerThread
        void onSuccess(@NonNull String jsonString);

        @WorkerThread
        void onError(@UploadResultReporter.ResultCode int code);
    }


    /**
     * 添加一条升级链记录并写入本地文件。
     *
     * @param link 升级链信息。
     */
    @MainThread
    void addLink(@NonNull VersionLink link);

    /**
     * 创建版本链。
     *
     * @param upgradeType 升级类型。
     * @return 版本链。
     */
    VersionLink getLink(@NonNull @UpgradeType String upgradeType);

    /**
     * 获取升级链文件中的格式化之后的字符串。
     */
    @WorkerThread
    @NonNull String getLinkString();

    /**
     * 异步获取升级链格式化之后的字符串。
     */
    @MainThread
    void fetchLinkJson(@NonNull StringCallback callback);

    /**
     * Marker for String parameters meant to hold INSTALL or UPDATE; it declares no allowed values
     * itself.
     */
    @interface UpgradeType {
    }
}
