/*
 * Key names for the backend's JSON; postModules reads the reply's status code under ERRNO_KEY.
 */
package com.weldevia.android.config.remote;

public interface ReportKeys {
    String ERRNO_KEY = "errno";
    String DATA_KEY = "data";
}
