package tv.lorvifen.app;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "tv.lorvifen.app";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "17.3.4";
  public static final int VERSION_CODE = 436;
}
