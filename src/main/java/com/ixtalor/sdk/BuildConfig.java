package com.ixtalor.sdk;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final String LIBRARY_PACKAGE_NAME = "com.ixtalor.sdk";
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String BUILD_TYPE = "debug";
  public static final String SDK_VERSION = "2.1.8";
  public static final String SDK_HOST = "https://tapi.example";
  public static final String FLOAT_URL = "https://th5.example/html/ball.html";
}
