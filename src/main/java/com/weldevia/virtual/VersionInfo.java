package com.weldevia.virtual;

/**
 * version information maybe useful
 */
public class VersionInfo {
  /**
   * Same string as BuildConfig.VERSION_NAME; keep both in step.
   */
  public static final String VERSION_NAME = "V3.2.0";
  public static final int INVALID_VERSION_CODE = -1;
}
