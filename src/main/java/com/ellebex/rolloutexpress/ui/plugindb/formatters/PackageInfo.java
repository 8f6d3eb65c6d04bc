/*
 * Holds the message keys for the plugin formatters, all under the ui.plugindb.format prefix, and
 * resolves them to text through the UI context; throwCannotWrite turns the cannot-write message
 * into an IllegalArgumentException.
 */
package com.ellebex.rolloutexpress.ui.plugindb.formatters;

import com.ellebex.rolloutexpress.ui.Context;

/**
 * Package-level constants and message helpers for the plugin formatters.
 */
public final class PackageInfo {
  public static final String NAME = PackageInfo.class.getPackage().getName();
  public static final String PACKAGE_PREFIX = "ui.plugindb.format";

  public static final String MSG_EX_CANNOT_WRITE =
    PACKAGE_PREFIX + ".EX_CANNOT_WRITE";

  private PackageInfo() {}

  public static void throwCannotWrite(Object o) {
    throw (new IllegalArgumentException(
      toText(MSG_EX_CANNOT_WRITE, o)
    ));
  }

  public static String toText(String messageKey, Object arg) {
    return Context.getMessageText(messageKey, arg);
  }
}
