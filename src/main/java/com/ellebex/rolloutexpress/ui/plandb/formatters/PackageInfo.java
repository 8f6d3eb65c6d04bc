package com.ellebex.rolloutexpress.ui.plandb.formatters;

import com.ellebex.rolloutexpress.ui.Context;

/**
 * This class simply serves to store information regarding this package.
 *
 * Things like the package name and message key prefix.
 *
 */
public final class PackageInfo {
  // no creation past here.
  private PackageInfo() {
  }

  //
  // Class Data
  //

  public static final String NAME          = PackageInfo.class.getPackage().getName();
  /**
   * Every message key of this package starts with this prefix, and PlanDBUtil builds its header
   * keys from it as well.
   */
  public static final String PACKAGE_PREFIX = "ui.pdb.format";

  public static final String MSG_EX_CANNOT_WRITE = PACKAGE_PREFIX + ".EX_CANNOT_WRITE";

  //
  // Class Methods
  //

  /**
   * Throws an <CODE>IllegalArgumentException</CODE> stating that the
   * given object cannot be written.
   */
  public static void throwCannotWrite(Object o) {
    // Always throws and never returns. The object is passed as the message argument.
    throw (new IllegalArgumentException(toText(MSG_EX_CANNOT_WRITE, o)));
  }

  public static String toText(String messageKey, Object arg) {
    return (Context.getMessageText(messageKey, arg));
  }
}
