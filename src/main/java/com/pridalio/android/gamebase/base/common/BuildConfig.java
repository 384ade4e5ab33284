package com.pridalio.android.gamebase.base.common;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String PACKAGE_NAME = "com.pridalio.android.gamebase.base";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "2.44.2";
}
