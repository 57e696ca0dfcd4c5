package com.simple.recognition;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.simple.recognition";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "currency";
  public static final int VERSION_CODE = 104;
  public static final String VERSION_NAME = "1.0.4";
}
