package com.lorritia.zdice;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.lorritia.zdice";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "zdice";
  public static final int VERSION_CODE = 3;
  public static final String VERSION_NAME = "1.0.2";
  public static final int BUILD_NUMBER = 3;
}
