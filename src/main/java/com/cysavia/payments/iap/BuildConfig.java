package com.cysavia.payments.iap;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.cysavia.payments.iap";
  @Deprecated
  public static final String APPLICATION_ID = "com.cysavia.payments.iap";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "Riot";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
}
