package com.dorsavio.zhixin;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.dorsavio.zhixin";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "universal";
  public static final int VERSION_CODE = 2004004;
  public static final String VERSION_NAME = "2.4.4";
}
