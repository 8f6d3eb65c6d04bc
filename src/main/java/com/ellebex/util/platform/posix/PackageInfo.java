/*
 * Defines the message codes for the util.platform prefix and static helpers that turn a failed
 * native POSIX call, or a second registration for the same signal, into an
 * IllegalArgumentException whose text comes from MessageManager. The throwCallFailed overloads
 * differ only in how many string arguments come before the cause. Each one picks the code whose
 * numeric suffix matches that count, 0 to 3, and passes pCause.toString() as the last message
 * argument. Every helper throws unconditionally, so callers in this package use them inside catch
 * blocks and never get control back.
 */
package com.ellebex.util.platform.posix;

import com.ellebex.util.message.MessageManager;

/**
 * Holds the message codes defined for this package
 * ({@link #MSG_PREFIX util.platform}) and the package name
 * ({@link #NAME}), along with helpers that report failed POSIX calls and
 * duplicate signal registrations as IllegalArgumentException.
 */
public final class PackageInfo
{
 	/** The implementation package name. */
  public static final String NAME =
      PackageInfo.class.getPackage().getName();

 	/** Message code prefix for messages defined by this package. */
	public static final String MSG_PREFIX = "util.platform";

  /**
   * Code for the message that createNoRegister builds; none of the throw helpers here uses it.
   */
  public static final String ERROR_NO_REGISTER =
      MSG_PREFIX + ".ERROR_NO_REGISTER";
  public static final String EX_POSIX_CALL_FAILED_0 =
      MSG_PREFIX + ".EX_POSIX_CALL_FAILED_0";
  public static final String EX_POSIX_CALL_FAILED_1 =
      MSG_PREFIX + ".EX_POSIX_CALL_FAILED_1";
  public static final String EX_POSIX_CALL_FAILED_2 =
      MSG_PREFIX + ".EX_POSIX_CALL_FAILED_2";
  public static final String EX_POSIX_CALL_FAILED_3 =
      MSG_PREFIX + ".EX_POSIX_CALL_FAILED_3";
  public static final String EX_SIGNAL_HANDLED =
      MSG_PREFIX + ".EX_SIGNAL_HANDLED";

  // Disallow instantiation.
  private PackageInfo()
  {
  }

 	/** Creates the {@link #ERROR_NO_REGISTER} message. */
  public static String createNoRegister()
  {
    return MessageManager.messageAsString(ERROR_NO_REGISTER);
  }

  /**
   * Message arguments are the call name and the cause's text. With PosixException.toString, that
   * text is the message followed by the error code in brackets.
   */
  public static void throwCallFailed(
      String pCallName, PosixException pCause)
  {
    throw new IllegalArgumentException(
        MessageManager.messageAsString(EX_POSIX_CALL_FAILED_0,
                                       new Object[]{pCallName,
                                                    pCause.toString()}));
  }

  /**
   * One-argument form. Passwd uses it with the UID as decimal text, or with the login name.
   */
  public static void throwCallFailed(
      String pCallName, String pArg0, PosixException pCause)
  {
    throw new IllegalArgumentException(
        MessageManager.messageAsString(EX_POSIX_CALL_FAILED_1,
                                       new Object[]{pCallName,
                                                    pArg0,
                                                    pCause.toString()}));
  }

  /**
   * Two-argument form. Signal.send uses it with the PID and the signal number as decimal text.
   */
  public static void throwCallFailed(
      String pCallName, String pArg0, String pArg1, PosixException pCause)
  {
    throw new IllegalArgumentException(
        MessageManager.messageAsString(EX_POSIX_CALL_FAILED_2,
                                       new Object[]{pCallName,
                                                    pArg0,
                                                    pArg1,
                                                    pCause.toString()}));
  }

  /**
   * Three-argument form. It selects EX_POSIX_CALL_FAILED_3, with the cause text as the fifth
   * message argument.
   */
  public static void throwCallFailed(
      String pCallName, String pArg0, String pArg1, String pArg2,
      PosixException pCause)
  {
    throw new IllegalArgumentException(
        MessageManager.messageAsString(EX_POSIX_CALL_FAILED_3,
                                       new Object[]{pCallName,
                                                    pArg0,
                                                    pArg1,
                                                    pArg2,
                                                    pCause.toString()}));
  }

  /**
   * The signal number is boxed as a Long because the message arguments are passed as an Object
   * array.
   */
  public static void throwSignalHandled(long pSignal)
  {
    throw new IllegalArgumentException(
        MessageManager.messageAsString(EX_SIGNAL_HANDLED,
                                       new Object[]{new Long(pSignal)}));
  }
}
