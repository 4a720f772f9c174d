package bnb.Time_alerts;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "bnb.Time_alerts";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "56.0";
  public static final int VERSION_CODE = 56;
}
