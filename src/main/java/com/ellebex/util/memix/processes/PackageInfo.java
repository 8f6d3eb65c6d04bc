package com.ellebex.util.memix.processes;

import com.ellebex.util.memix.MemixAccessControlException;
import com.ellebex.util.memix.MemixIllegalArgumentException;
import com.ellebex.util.message.MessageManager;

/**
 *  The process manager package name and common properties.
 *
 */
public final class PackageInfo {
  /**
   * The full name of the package.
   */
  public static final String NAME =
    PackageInfo.class.getPackage().getName();

  ////
  // package resources
  ////
  public static final String MSG_PREFIX =
    "util.memix.processes";

  /** a user doesn't have access to a process */
  public static final String EX_NO_PERMISSION =
    MSG_PREFIX + ".EX_NO_PERMISSION";

  /** a passed pid is not associated with a process */
  public static final String EX_UNKNOWN_PROCESS =
    MSG_PREFIX + ".EX_UNKNOWN_PROCESS";

  /**
   * This class should never be instantiated.
   */
  private PackageInfo() {
  }

  /**
   * Throws a MemixAccessControlException with the message 
   * 'util.memix.processes.EX_NO_PERMISSION'.
   */
  public static void throwNoPermission() {
    // Always throws. Callers that must return a value still need a return statement after the
    // call, as getEntry has.
    throw new MemixAccessControlException(
        MessageManager.messageAsString(EX_NO_PERMISSION));
  }

  /**
   * Throws a MemixIllegalArgumentException with the message 
   * 'util.memix.processes.EX_UNKNOWN_PROCESS'.
   */
  public static void throwUnknownProcess(PID ID) {
    // The message is formatted with the unknown PID as its only argument.
    throw new MemixIllegalArgumentException(
        MessageManager.messageAsString(EX_UNKNOWN_PROCESS,
            new Object[] {
              ID
            }));
  }
}
