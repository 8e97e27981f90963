package com.torrelin.app;

public final class BuildConfig {

    public static final String APPLICATION_ID = "com.torrelin.app";
    public static final String BUILD_TYPE = "debug";
    public static final String FLAVOR = "user";
    public static final int VERSION_CODE = 1;
    public static final String VERSION_NAME = "1.0";

    public static final boolean DEBUG = Boolean.parseBoolean("true");
}
