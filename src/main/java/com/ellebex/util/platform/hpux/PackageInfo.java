/*
 * Turns a failed native HP-UX call into an unchecked error: StatVFS catches HpuxException from
 * statvfs and hands it here with the call name and path. Each helper formats a MessageManager
 * message from one key and an argument array, then always throws IllegalArgumentException, so it
 * never returns normally.
 */
package com.ellebex.util.platform.hpux;

import com.ellebex.util.message.MessageManager;

/**
 * rpx-java class to access Hpux platform specific features.
 */
public final class PackageInfo {

  //################################################
  // CONSTANTS
  //################################################
  public static final
  String NAME = PackageInfo.class.getPackage().getName();
    
  public static final String MSG_PREFIX = "util.platform";
  /**
   * The trailing 0, 1 or 2 in each key matches how many parameters besides the function name that
   * message receives.
   */
  public static final String EX_HPUX_CALL_FAILED_0 = MSG_PREFIX + "" + ".EX_HPUX_CALL_FAILED_0";
  public static final String EX_HPUX_CALL_FAILED_1 = MSG_PREFIX + "" + ".EX_HPUX_CALL_FAILED_1";
  public static final String EX_HPUX_CALL_FAILED_2 = MSG_PREFIX + "" + ".EX_HPUX_CALL_FAILED_2";

  //################################################
  // CONSTRUCTORS
  //################################################
  /**
   * Block instance creation
   */
  private PackageInfo() {
    super();
  }
  //################################################
  // PUBLIC METHODS
  //################################################
  public static void throwCallFailed(String funcName, HpuxException hex) {
    throw new IllegalArgumentException(MessageManager.messageAsString(
      EX_HPUX_CALL_FAILED_0, new Object[] {funcName, hex.toString() }));
  }

  public static void throwCallFailed(String funcName, String param1,
    HpuxException hex) {

    // StatVFS calls this as throwCallFailed("statvfs", path, hex); an exception with message m and
    // code 5 gives the arguments {"statvfs", path, "m [5]"}.
    throw new IllegalArgumentException(MessageManager.messageAsString(
      EX_HPUX_CALL_FAILED_1, new Object[] {funcName, param1,
        hex.toString() }));
  }

  public static void throwCallFailed(String funcName, String param1,
    String param2, HpuxException hex) {
    throw new IllegalArgumentException(MessageManager.messageAsString(
      EX_HPUX_CALL_FAILED_2, new Object[] {funcName, param1, param2,
        hex.toString() }));
  }


}
