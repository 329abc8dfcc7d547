package de.dalvorio.mQuestSurvey;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "de.dalvorio.mQuestSurvey";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "dalvorio";
  public static final int VERSION_CODE = 210502;
  public static final String VERSION_NAME = "21.5.2";
  public static final String CONFIG_SCHEME = "decluetecmquestsurvey";
  public static final String PUBLIC_VERSION = "21a";
  public static final String BUILD_TIME = "2022-04-07 17:53";
}
