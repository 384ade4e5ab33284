/*
 * Holds compile-time constants for this module's build: a release build type, debug off, its
 * package name and version string.
 */
package com.pridalio.android.gamebase.auth.google.config;

public final class GoogleConfig {
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final String PACKAGE_NAME = "com.pridalio.android.gamebase.auth.google";
    public static final String VERSION_NAME = "2.44.2";
}
