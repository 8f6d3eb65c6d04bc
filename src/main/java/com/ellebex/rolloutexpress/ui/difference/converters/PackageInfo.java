/*
 * Gathers the package name, the message keys for an unknown style, level or scope, and helpers
 * that throw a ParseException carrying the localized message for the offending text.
 */
package com.ellebex.rolloutexpress.ui.difference.converters;

import com.ellebex.rolloutexpress.ui.Context;

import java.text.ParseException;

public final class PackageInfo {
  public static final String NAME
    = PackageInfo.class.getPackage().getName();
  public static final String MSG_PREFIX = "ui.cmp.cnv";

  /**
   * Each key adds its own suffix to MSG_PREFIX, so the context finds all three texts under one
   * shared prefix.
   */
  public static final String EX_UNKNOWN_STYLE = MSG_PREFIX + ".EX_UNKNOWN_STYLE";
  public static final String EX_UNKNOWN_LEVEL = MSG_PREFIX + ".EX_UNKNOWN_LEVEL";
  public static final String EX_UNKNOWN_SCOPE = MSG_PREFIX + ".EX_UNKNOWN_SCOPE";

  private PackageInfo() {
  }

  /**
   * Never returns normally, and the error offset is always -1.
   */
  public static void throwUnknownStyle(String style) throws ParseException {
    throw new ParseException(Context.getMessageText(EX_UNKNOWN_STYLE, style), -1);
  }

  public static void throwUnknownLevel(String level) throws ParseException {
    throw new ParseException(Context.getMessageText(EX_UNKNOWN_LEVEL, level), -1);
  }

  public static void throwUnknownScope(String scope) throws ParseException {
    throw new ParseException(Context.getMessageText(EX_UNKNOWN_SCOPE, scope), -1);
  }
}
