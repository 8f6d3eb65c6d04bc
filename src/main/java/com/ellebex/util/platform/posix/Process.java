/*
 * Reports the calling process's real and effective user and group IDs, its process ID, its process
 * group ID and its parent's process ID through static methods. Each method calls one native
 * function. Every public method follows the same pattern: log a debug start entry, return the
 * native result, and log the end entry in a finally block so it is written even if the native call
 * throws. The static initializer runs first, asserting a POSIX platform and loading the native
 * library. None of the native methods declares PosixException, so no failure is converted here.
 */
package com.ellebex.util.platform.posix;

import com.ellebex.util.logger.Logger;
import com.ellebex.util.platform.common.NativeLoader;
import com.ellebex.util.platform.common.PlatformUtil;

public final class Process
{
  static {
    // Must run before any native method is called; on a non-POSIX platform, class initialization
    // fails here.
    PlatformUtil.assertPOSIX();
    NativeLoader.load();
  }

  private static native long getuid();
  private static native long geteuid();
  private static native long getgid();
  private static native long getegid();
  private static native long getpid();
  private static native long getpgrp();
  private static native long getppid();

  /**
   * Only static methods; construction is blocked.
   */
  private Process()
  {
  }

  public static long getUID()
  {
    // The logger key is this class, in every method.
    if (Logger.isDebugEnabled(Process.class)) {
      Logger.debug("Native start: getuid()",
                   Process.class);
    }
    try {
      // The native value is obtained before the finally block runs, so the end log entry always
      // follows the call.
      return getuid();
    }
    finally {
      if (Logger.isDebugEnabled(Process.class)) {
        Logger.debug("Native end: getuid()",
                     Process.class);
      }
    }
  }

  /**
   * The effective UID is the one POSIX uses for permission checks; it can differ from getUID, for
   * example in a set-user-ID program.
   */
  public static long getEffectiveUID()
  {
    if (Logger.isDebugEnabled(Process.class)) {
      Logger.debug("Native start: geteuid()",
                   Process.class);
    }
    try {
      return geteuid();
    }
    finally {
      if (Logger.isDebugEnabled(Process.class)) {
        Logger.debug("Native end: geteuid()",
                     Process.class);
      }
    }
  }

  public static long getGID()
  {
    if (Logger.isDebugEnabled(Process.class)) {
      Logger.debug("Native start: getgid()",
                   Process.class);
    }
    try {
      return getgid();
    }
    finally {
      if (Logger.isDebugEnabled(Process.class)) {
        Logger.debug("Native end: getgid()",
                     Process.class);
      }
    }
  }

  /**
   * Effective counterpart of getGID, used by POSIX for group permission checks.
   */
  public static long getEffectiveGID()
  {
    if (Logger.isDebugEnabled(Process.class)) {
      Logger.debug("Native start: getegid()",
                   Process.class);
    }
    try {
      return getegid();
    }
    finally {
      if (Logger.isDebugEnabled(Process.class)) {
        Logger.debug("Native end: getegid()",
                     Process.class);
      }
    }
  }

  public static long getPID()
  {
    if (Logger.isDebugEnabled(Process.class)) {
      Logger.debug("Native start: getpid()",
                   Process.class);
    }
    try {
      return getpid();
    }
    finally {
      if (Logger.isDebugEnabled(Process.class)) {
        Logger.debug("Native end: getpid()",
                     Process.class);
      }
    }
  }

  /**
   * Wraps getpgrp, which takes no argument and reports the group of the calling process.
   */
  public static long getPGroupID()
  {
    if (Logger.isDebugEnabled(Process.class)) {
      Logger.debug("Native start: getpgrp()",
                   Process.class);
    }
    try {
      return getpgrp();
    }
    finally {
      if (Logger.isDebugEnabled(Process.class)) {
        Logger.debug("Native end: getpgrp()",
                     Process.class);
      }
    }
  }

  /**
   * Wraps getppid; the value reflects the parent at the moment of the call.
   */
  public static long getParentPID()
  {
    if (Logger.isDebugEnabled(Process.class)) {
      Logger.debug("Native start: getppid()",
                   Process.class);
    }
    try {
      return getppid();
    }
    finally {
      if (Logger.isDebugEnabled(Process.class)) {
        Logger.debug("Native end: getppid()",
                     Process.class);
      }
    }
  }
}
