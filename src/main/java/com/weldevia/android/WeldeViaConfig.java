package com.weldevia.android;

public final class WeldeViaConfig {
  public static final boolean isDebug = false;
  public static final String buildType = "release";
  public static final String sdkName = "weldevia";
  public static final boolean isInternal = false;
  public static final String packageName = "com.weldevia.android";
  public static final int versionCode = 51;
  public static final String versionName = "2.3.2";
}
