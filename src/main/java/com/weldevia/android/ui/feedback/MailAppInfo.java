/*
 * Holds one mail app entry: its label, icon, target package and activity, plus flags for icon
 * padding and sort order.
 */
package com.weldevia.android.ui.feedback;

import android.graphics.drawable.Drawable;

public class MailAppInfo {
    public String label;
    public String packageName;
    public String activityName;
    public Drawable icon;
    public boolean iconPadded;
    public boolean whitelisted;
}
