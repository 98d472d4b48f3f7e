package com.syridex.english;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.syridex.english.ertong.tencent";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "tencent_ertong";
  public static final int VERSION_CODE = 44;
  public static final String VERSION_NAME = "1.6.2";
}
