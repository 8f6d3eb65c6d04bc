package com.ellebex.rolloutexpress.ui.difference.commands;

import com.ellebex.rolloutexpress.ui.Context;

/**************************************************************************
 * Package information for this package
 *
 *************************************************************************/

public final class PackageInfo
{
////////////////////////////////////////////////////////////////////////////////
//
// Constants
//
////////////////////////////////////////////////////////////////////////////////

  /** The name of this package */
  public static final String NAME = PackageInfo.class.getPackage().getName();

  /** The prefix for all messages in this package */
  public static final String MSG_PREFIX = "ui.cmp";

  /** Exception message - Invalid argument. */
  public static final String EX_INVALID_ARGUMENT =
    "ui.cmp.EX_INVALID_ARGUMENT";

  /** Exception message - Missing Argument. */
  public static final String EX_MISSING_ARGUMENT =
    "ui.cmp.EX_MISSING_ARGUMENT";

  /** Exception message - No defined component. */
  public static final String EX_COMPONENT_NONE =
    "ui.cmp.EX_COMPONENT_NONE";

  /** Exception message - Many defined components. */
  public static final String EX_COMPONENT_MANY =
    "ui.cmp.EX_COMPONENT_MANY";

  /** Exception message - jobID format is wrong. */
  public static final String EX_RETRIEVE_JOBID =
      "ui.cmp.EX_RETRIEVE_JOBID";
  
  /** Exception message - Delete failed. */
  public static final String EX_DELETE_FAILED =
      "ui.cmp.EX_DELETE_FAILED";

////////////////////////////////////////////////////////////////////////////////
//
// Hidden Constructor
//
////////////////////////////////////////////////////////////////////////////////

  private PackageInfo() {}

////////////////////////////////////////////////////////////////////////////////
//
// API methods
//
////////////////////////////////////////////////////////////////////////////////

  /**
   * Creates an instance of {@link IllegalArgumentException} with
   * the message {@link #EX_INVALID_ARGUMENT}.
   *
   */
  public static IllegalArgumentException createInvalidArgument()
  {
    // This returns the exception rather than throwing it, so the caller must write "throw
    // createInvalidArgument()".
    return new IllegalArgumentException( Context.getMessageText(
        EX_INVALID_ARGUMENT ));
  }

  /*!
   * Creates an instance of {@link IllegalArgumentException} with
   * the message {@link #EX_MISSING_ARGUMENT}.
   *
   * @param inMissingArgument  Missing Argument text in exception message
   */
  public static IllegalArgumentException createMissingArgument(String inMissingArgument )
  {
    // The missing argument's text is passed to the message lookup with the key, for use in the
    // message.
    return new IllegalArgumentException( Context.getMessageText(
        EX_MISSING_ARGUMENT, inMissingArgument ));
  }

  /**
   * Creates an instance of {@link IllegalArgumentException} with
   * the message {@link #EX_COMPONENT_NONE}.
   *
   */
  public static IllegalArgumentException createComponentNone()
  {
    // Like the other create methods, this only builds the exception.
    return new IllegalArgumentException( Context.getMessageText(
        EX_COMPONENT_NONE ));
  }

  /**
   * Creates an instance of {@link IllegalArgumentException} with
   * the message {@link #EX_COMPONENT_MANY}.
   *
   */
  public static IllegalArgumentException createComponentMany()
  {
    // Returns the exception without throwing it.
    return new IllegalArgumentException( Context.getMessageText(
        EX_COMPONENT_MANY ));
  }

  /*!
   * Throws an instance of {@link IllegalArgumentException} with
   * the message {@link #EX_RETRIEVE_JOBID}.
   *
   * @param   jobID  Job ID text in exception message
   *
   */
  public static void throwInvalidJobID(String jobID )
  {
    // Unlike the create methods, this throws itself. Because it is declared void, the compiler
    // cannot tell that it never returns, so callers may still need a return or throw after the
    // call.
    throw new IllegalArgumentException( Context.getMessageText(
        EX_RETRIEVE_JOBID, jobID ));
  }
  
  /*!
   *   Throws an instance of {@link IllegalArgumentException} with
   * the message {@link #EX_DELETE_FAILED}.
   * @param     task     Task text in exception message
   */
  public static void throwDeleteFailed(String task)
  {
      // IllegalArgumentException is unchecked, so callers need no throws clause. As with
      // throwInvalidJobID, code after the call is never reached.
      throw new IllegalArgumentException( Context.getMessageText(
          EX_DELETE_FAILED, task));
  }
}
