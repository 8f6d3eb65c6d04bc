/*
 * Shares the message-key prefix for this package and resolves keys through the context's message
 * text.
 */
package com.ellebex.rolloutexpress.ui.resource.formatters;

import com.ellebex.rolloutexpress.ui.Context;

public final class PackageInfo {
  public static final String NAME = PackageInfo.class.getPackage().getName();
  public static final String PACKAGE_PREFIX = "ui.rsrc.format";
  public static final String MSG_EX_CANNOT_WRITE = PACKAGE_PREFIX + ".EX_CANNOT_WRITE";

  private PackageInfo() {
  }

  /**
   * Always throws an IllegalArgumentException whose message is the cannot-write text, with the
   * object as its argument.
   */
  public static void throwCannotWrite(Object object) {
    throw new IllegalArgumentException(PackageInfo.toText(MSG_EX_CANNOT_WRITE, object));
  }

  public static String toText(String key, Object object) {
    return Context.getMessageText(key, object);
  }
}
