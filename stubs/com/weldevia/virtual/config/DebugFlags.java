// Stand-in for the app-virtualisation engine, not a rebuild: its debug-log switch.
package com.weldevia.virtual.config;

import com.weldevia.virtual.BuildConfig;

public class DebugFlags {
    public static boolean DEBUG = BuildConfig.DEBUG;
}
