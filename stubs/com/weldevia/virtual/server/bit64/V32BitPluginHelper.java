// Stand-in for the app-virtualisation engine's 32-bit plugin bridge, not a rebuild: there is no
// plugin here, so the tasks come from the host's ActivityManager.
package com.weldevia.virtual.server.bit64;

import android.app.ActivityManager;
import android.content.Context;

import com.weldevia.virtual.client.core.VirtualCore;

import java.util.List;

public class V32BitPluginHelper {

    public static List<ActivityManager.RunningTaskInfo> getRunningTasks(int maxNum) {
        ActivityManager am = (ActivityManager) VirtualCore.get().getContext().getSystemService(Context.ACTIVITY_SERVICE);
        return am.getRunningTasks(maxNum);
    }
}
