/*
 * Common contract for reports: buildUrl yields the request address, and send reports success.
 */
package com.weldevia.android.util.statistics;

public abstract class ReportTask {
    public abstract boolean send();

    public abstract String buildUrl();
}
