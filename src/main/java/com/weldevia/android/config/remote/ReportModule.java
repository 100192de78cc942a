/*
 * One named piece of data for a post, which is then told whether that post succeeded and given its
 * share of the reply.
 */
package com.weldevia.android.config.remote;

import org.json.JSONException;
import org.json.JSONObject;

public interface ReportModule {
    public String getModuleName();
    public JSONObject getModuleData() throws JSONException;
    public boolean onResult(boolean success, JSONObject value);
}
