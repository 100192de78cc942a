/*
 * Receives the results of app-list loads. Each callback carries a layoutId so one receiver can
 * serve several lists. It covers a first load, paged loads with a hasNext flag, and two failure
 * kinds, each with a code and a message.
 */
package com.weldevia.android.data.appwall.callback;

import com.weldevia.android.data.appwall.model.AppInfo;

import java.util.List;

public interface AppListCallback {

    void onAppsLoaded(int layoutId, List<AppInfo> apps);

    void onAppsLoadedMore(int layoutId, boolean hasNext, List<AppInfo> apps);

    void onRequestFailed(int layoutId, int code, String msg);

    void onLoadFailed(int layoutId, int code, String msg);
}
