package com.torleria.nativeapp;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.torleria.nativeapp";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "standalone";
  public static final int VERSION_CODE = 410;
  public static final String VERSION_NAME = "4.1.0";
  public static final String ADMOB_APP_ID = "";
  public static final String ADMOB_REWARDED_AD_UNIT_ID = "";
  public static final boolean ADS_ENABLED = false;
  public static final boolean EXTERNAL_PURCHASES = true;
  public static final boolean SELF_UPDATE = true;
}
