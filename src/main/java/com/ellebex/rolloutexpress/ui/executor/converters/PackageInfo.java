package com.ellebex.rolloutexpress.ui.executor.converters;

import com.ellebex.rolloutexpress.ui.Context;

import java.text.ParseException;

/**
 * This class provides the package information for the PE converters.
 *
 */
public final class PackageInfo {

  /**
   * This is the prefix that is used for all messages loaded by converters in this package.
   */
  public static final String PACKAGE_PREFIX = "ui.pe.convert";

  /**
   * The message key for a parse exception for a malformed step label.
   */
  public static final String MSG_EX_STEP_QUERY_LABEL_MSG = PACKAGE_PREFIX + ".EX_STEP_QUERY_LABEL_MSG";

  /**
   * The message key for a parse exception for a malformed step ID.
   */
  public static final String MSG_EX_STEP_QUERY_WRONG_ARGS = PACKAGE_PREFIX + ".EX_STEP_QUERY_WRONG_ARGS";

  /**
   * Holds only static members and is never instantiated.
   */
  private PackageInfo()
  {
  }

  /**
   * Throw an exception saying the label was misspecified.
   */
  public static void throwWrongLabelArgs(String c) throws ParseException
  {
    // Always throws; the offset is -1 because no position within the input is tracked.
    throw new ParseException(toText(MSG_EX_STEP_QUERY_LABEL_MSG, c), -1);
  }

  /**
   * Throw an exception saying the query was misspecified.
   */
  public static void throwWrongStepArgs(String c) throws ParseException
  {
    // Always throws, with the same -1 offset as throwWrongLabelArgs.
    throw new ParseException(toText(MSG_EX_STEP_QUERY_WRONG_ARGS, c), -1);
  }

  /**
   * Returns the message for the given key with the given object filled in.
   * @param messageKey the full message key, including the prefix.
   * @param args the object that should be inserted into the message.
   * @return the message that was defined in the message catalog
   */
  public static String toText(String messageKey, Object args) {
    // Resolves the key through the UI message catalog and fills in args.
    return Context.getMessageText(messageKey, args);
  }  
}
