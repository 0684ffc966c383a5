package vcam.dk.nummerplade;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "vcam.dk.nummerplade";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "0814297";
  public static final int VERSION_CODE = 814297;
}
