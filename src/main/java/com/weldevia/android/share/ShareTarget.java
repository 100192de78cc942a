/*
 * Describes one share destination: the package and optional activity to launch, its label and
 * icon, and a rank where lower values sort first.
 */
package com.weldevia.android.share;

import android.graphics.drawable.Drawable;

public class ShareTarget {
    public String activityName;
    public Drawable icon;
    public String label;
    public String packageName;
    /**
     * Targets built without a rank keep 100, which places them after every default table entry,
     * ranked 1 to 14.
     */
    public int sortOrder = 100;

    public ShareTarget(String packageName, int sortOrder) {
        this.packageName = packageName;
        this.sortOrder = sortOrder;
    }

    public ShareTarget(String packageName, int sortOrder, String activityName) {
        this.packageName = packageName;
        this.activityName = activityName;
        this.sortOrder = sortOrder;
    }

    public ShareTarget() {
    }
}
