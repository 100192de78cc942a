package com.weldevia.android.permission;

/**
 * The permission request dialog's prompt description text.
 */
public class PermissionDialogText {

    /**
     * Filled by PermissionUtils.buildResultDialogText, which leaves title null.
     */
    public String message;
    public String cancelText;
    public String okText;
    public String title;
}
