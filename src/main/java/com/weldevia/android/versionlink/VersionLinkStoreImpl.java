/*
 * Lazily created process-wide instance that forwards each store call to one VersionLinkManager, so
 * every caller that goes through getInstance shares the same in-memory chain and file.
 */
package com.weldevia.android.versionlink;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

public class VersionLinkStoreImpl implements VersionLinkStore {
    public static final String TAG = "version_link";

    /**
     * Declared volatile so a thread that sees a non-null reference in the unsynchronized first
     * check also sees the fully built object.
     */
    private static volatile VersionLinkStoreImpl instance;
    @NonNull
    private final VersionLinkManager manager;

    public VersionLinkStoreImpl() {
        this.manager = new VersionLinkManager();
    }

    /**
     * Double-checked locking: the lock is taken only while the instance is still null, and the
     * second check stops two racing threads from each creating one. The public constructor still
     * allows separate instances, each with its own manager.
     */
    public static VersionLinkStoreImpl getInstance() {
        if (instance == null) {
            synchronized (VersionLinkStoreImpl.class) {
                if (instance == null) {
                    instance = new VersionLinkStoreImpl();
                }
            }
        }
        return instance;
    }

    @Override
    @MainThread
    public void addLink(@NonNull VersionLink link) {
        manager.addLink(link);
    }

    @Override
    public VersionLink getLink(@NonNull @UpgradeType String upgradeType) {
        // Despite the method name, this creates a fresh entry with the current time and version
        // rather than reading one from the stored chain.
        return manager.createLink(upgradeType);
    }

    @WorkerThread
    @Override
    @NonNull
    public String getLinkString() {
        return manager.getLinkString();
    }

    @Override
    @MainThread
    public void fetchLinkJson(@NonNull StringCallback callback) {
        manager.fetchLinkJson(callback);
    }
}
