// Stand-in for the app-virtualisation engine, not a rebuild: the virtual user of this process.
package com.weldevia.virtual.os;

public class VUserHandle {

    public static int myUserId() {
        // No guest app runs in a process of its own here; the host process acts for user 0.
        return 0;
    }
}
