package it.evnebex.lemconfig;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "fr.cahors.cahorsconfig";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "mainCahors";
  public static final int VERSION_CODE = 23;
  public static final String VERSION_NAME = "2.4.4-cahors";
}
