/*
 * Gathers this package's message keys and a set of helpers that throw exceptions with localized
 * text. Each key is "ui.commands" plus a dot and the exception name. Each helper looks up its
 * message through Context.getMessageText with the given values and then throws, so none of them
 * returns normally.
 */
package com.ellebex.rolloutexpress.ui.commands;

import com.ellebex.rolloutexpress.ui.Context;
import com.ellebex.util.logger.Logger;

import java.security.AccessControlException;

/**
 * Has only static members; the private constructor means it is never instantiated.
 */
public final class PackageInfo {

  //======================================================================
  // Constants

  public static final String NAME = PackageInfo.class.getPackage().getName();

  //----------------------------------------------------------------------
  // Message Keys

  public static final String MSG_PREFIX = "ui.commands";

  //----------------------------------------------------------------------
  // Exceptions

  public static final String EX_MALFORMED_METHOD_NAME = MSG_PREFIX + ".EX_MALFORMED_METHOD_NAME";
  public static final String EX_CANNOT_INTROSPECT     = MSG_PREFIX + ".EX_CANNOT_INTROSPECT";
  public static final String EX_UNKNOWN_COMMAND       = MSG_PREFIX + ".EX_UNKNOWN_COMMAND";
  public static final String EX_COMMAND_NOT_ALLOWED   = MSG_PREFIX + ".EX_COMMAND_NOT_ALLOWED";
  public static final String EX_UNKNOWN_PROPERTY      = MSG_PREFIX + ".EX_UNKNOWN_PROPERTY";

  //======================================================================
  // Constructor

  private PackageInfo() { }

  //======================================================================
  // Package Methods

  public static void throwMalformedMethodName(String className) {
    throw new IllegalArgumentException(Context.getMessageText(
      EX_MALFORMED_METHOD_NAME, className));
  }

  /**
   * The message gets the class name and the cause's own message, but the cause is not attached to
   * the thrown exception, so its stack trace appears only in the debug log.
   */
  public static void throwCannotIntrospect(Class theClass, Exception e) {
    final String msg = Context.getMessageText(
      EX_CANNOT_INTROSPECT, theClass.getName(), e.getMessage());

    // When debugging, we'll also output a stack trace.
    if (Logger.isDebugEnabled(PackageInfo.class)) {
      Logger.debug(msg, e, PackageInfo.class);
    }

    throw new IllegalArgumentException(msg);
  }

  public static void throwUnknownCommand(String command) {
    throw new IllegalArgumentException(Context.getMessageText(
      EX_UNKNOWN_COMMAND, command));
  }

  /**
   * Throws AccessControlException, a SecurityException, so a caller that catches
   * IllegalArgumentException does not catch a refused command.
   */
  public static void throwCommandNotAllowed(String command) {
    throw new AccessControlException(Context.getMessageText(
      EX_COMMAND_NOT_ALLOWED, command));
  }

  public static void throwUnknownProperty(String propName) {
    throw new IllegalArgumentException(Context.getMessageText(
      EX_UNKNOWN_PROPERTY, propName));
  }
}
