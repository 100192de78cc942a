package com.weldevia.alive;

public final class AliveConfig {
  public static final boolean isDebug = false;
  public static final String buildType = "release";
  @Deprecated
  public static final String deprecatedApplicationId = "com.weldevia.alive";
  public static final String applicationId = "com.weldevia.alive";
  public static final String flavorName = "";
  public static final int versionCode = 1;
  public static final String versionName = "1.0";
}
