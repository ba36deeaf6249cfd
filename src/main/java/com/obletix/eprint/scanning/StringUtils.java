package com.obletix.eprint.scanning;

/**
 * String checks shared by the enums and the start screen.
 */
public final class StringUtils {

  private StringUtils() {
  }

  /**
   * True for null, empty or blank text.
   */
  public static boolean isNull(String str) {
    return str == null || str.trim().length() == 0;
  }
}
