package com.weldevia.framework.utils;

import android.content.Context;

/**
 * Holds the application context for code that has none at hand. The Application sets it first
 * thing, in attachBaseContext.
 */
public final class AppContext {

    private static volatile Context context;

    private AppContext() {
    }

    public static void init(Context ctx) {
        // During attachBaseContext the application context is not set up yet; the Application
        // itself is then kept.
        Context app = ctx.getApplicationContext();
        context = app != null ? app : ctx;
    }

    public static Context getContext() {
        return context;
    }
}
