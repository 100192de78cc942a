/*
 * Classifies the running process once, in init, by comparing its process name and package name,
 * and records the result in public static flags that the getters and getApplicationName read. init
 * sets at most one flag to true and none is ever reset, so every getter returns false until init
 * has run in that process. getApplicationName turns the flags into a fixed label.
 */
package com.weldevia.android.util;

import android.app.ActivityManager;
import android.content.Context;

import java.util.Iterator;
import java.util.List;

/**
 * 区分VA进程的角色
 */
public class ProcessRole {

    public static final String CHANNEL_PROCESS_SUFFIX = ":channel";

    public static final String CLEAN_PROCESS_SUFFIX = ":clean";

    public static final String WORK_PROCESS_SUFFIX = ":work";

    public static final String SERVICE_PROCESS_SUFFIX = ":service";

    public static boolean IS_DAEMON_PROCESS;

    public static boolean IS_MAIN_PROCESS;

    public static boolean IS_SERVICE_PROCESS;

    public static boolean IS_VA_PROCESS;

    public static boolean IS_ARM32_PROCESS;

    public static  boolean IS_ARM64_PROCESS;

    private static final String MAIN_APPLICATION_NAME = "main_application";

    private static final String SERVICE_APPLICATION_NAME = "service_application";

    private static final String VA_APPLICATION_NAME = "va_application";

    private static final String ARM32_APPLICATION_NAME = "32bit_plugin_application";

    private static final String DAEMON_PROCESS_NAME = "daemon_process";


    public static boolean isServiceProcess() {
        return IS_SERVICE_PROCESS;
    }

    public static boolean isDaemonProcess() {
        return IS_DAEMON_PROCESS;
    }

    public static boolean isArm64Process() {
        return IS_ARM64_PROCESS;
    }

    public static void init(Context context) {
        String processName = getCurrentProcessName(context);
        // The package checks come first: in either add-on package, the process name is never
        // examined for a role.
        if (!context.getPackageName().equals("com.weldevia.android.addon.arm64")
               ){
           if (!context.getPackageName().equals("com.weldevia.android.addon.arm32")) {
                // The branches are tested in order, so a name such as com.example:service:work
                // counts as service, not daemon. com.example:work sets the daemon flag, and any
                // unmatched suffix falls through to the VA flag.
                if (processName.equals(context.getPackageName())) {
                   IS_MAIN_PROCESS = true;
                } else if (processName.contains(SERVICE_PROCESS_SUFFIX)) {
                   IS_SERVICE_PROCESS = true;
               } else if (processName.contains(CLEAN_PROCESS_SUFFIX) || processName.contains(WORK_PROCESS_SUFFIX)||processName.contains(CHANNEL_PROCESS_SUFFIX) ) {
                   IS_DAEMON_PROCESS = true;
               } else {
                   IS_VA_PROCESS = true;
               }
           }else {
               IS_ARM32_PROCESS = true;
           }
        }else {
            IS_ARM64_PROCESS = true;
        }
    }

    public static boolean isMainProcess() {
        return IS_MAIN_PROCESS;
    }


    /**
     * Finds this process's name by matching the current pid against the running app processes. It
     * throws a RuntimeException when no entry matches, so init fails instead of classifying with a
     * null name.
     */
    private static String getCurrentProcessName(Context context) {
        int pid = android.os.Process.myPid();
        String processName = null;
        List<ActivityManager.RunningAppProcessInfo> list = ((ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE))
                .getRunningAppProcesses();
        Iterator<ActivityManager.RunningAppProcessInfo> localIterator = list.iterator();
        while (localIterator.hasNext()) {
            ActivityManager.RunningAppProcessInfo process = (ActivityManager.RunningAppProcessInfo) localIterator.next();
            if (process.pid == pid) {
                processName = process.processName;
                return processName;
            }
        }
        if (processName == null) throw new RuntimeException("processName = null");
        return processName;
    }

    public static boolean isVaProcess() {
        return IS_VA_PROCESS;
    }


    public static String getApplicationName() {
        // Checks run in priority order: main, service, arm32, daemon. The arm64 flag is not
        // consulted, so an arm64 process, like a process where init never ran, gets the VA label.
        if (ProcessRole.isMainProcess()) {
            return MAIN_APPLICATION_NAME;
        }
        if (ProcessRole.isServiceProcess()) {
            return SERVICE_APPLICATION_NAME;
        }
        if (ProcessRole.isArm32Process()) {
            return ARM32_APPLICATION_NAME;
        }
        if (IS_DAEMON_PROCESS) {
            return DAEMON_PROCESS_NAME;
        }
        return VA_APPLICATION_NAME;
    }

    public static boolean isArm32Process() {
        return IS_ARM32_PROCESS;
    }
}
