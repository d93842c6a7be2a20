package nl.wellevik.kampvuur;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "nl.wellevik.kampvuur";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "2.56";
  public static final int VERSION_CODE = 81;
  // Fields from default config.
  public static final String BASE_URL = "https://app-backend.example/";
}
