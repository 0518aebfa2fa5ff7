package com.evdetec;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.evdetec";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "Qa";
  public static final int VERSION_CODE = 126;
  public static final String VERSION_NAME = "4.5.8";
  public static final String REPORTING_VERSION = "1";
  public static final boolean INCLUDE_LEAK_CANARY = false;
}
