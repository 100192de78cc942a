// Stand-in for the keep-alive daemon library, not a rebuild: the host's callbacks.
package com.weldevia.watchdog;

public interface WatchEventCallback {

    boolean startOwnAliveService();

    void makeSureReflectHideApiAfterP();

    void stat(String event, String msg);
}
