package com.ellebex.rolloutexpress.ui.serializers;

import com.ellebex.rolloutexpress.ui.Context;

/**
 * Package-level information for the serializers package.
 */
public final class PackageInfo {

  private PackageInfo() {}   // non-instantiable

  //
  // Package-level information
  //
  /** The name of this package. */
  public static final String NAME = PackageInfo.class.getPackage().getName();

  /** Prefix for all messages in this package. */
  public static final String MSG_PREFIX = "ui.serializers";

  //
  // Message keys
  //
  public static final String EX_INVALID_TYPE = MSG_PREFIX + ".EX_INVALID_TYPE";

  /**
   * Throws an {@link java.lang.IllegalArgumentException} with an
   * appropriate message naming the specified invalid type code.
   */
  public static void throwInvalidType(int type) {
    throw new IllegalArgumentException(Context.getMessageText(EX_INVALID_TYPE,
                                                Integer.valueOf(type)));
  }

  /**
   * Throws an {@link java.lang.IllegalArgumentException} with an
   * appropriate message naming the specified unsupported class.
   */
  public static void throwInvalidType(Class type) {
    throw new IllegalArgumentException(Context.getMessageText(EX_INVALID_TYPE,
                                                type.getName()));
  }

}
