package com.ellebex.util.platform.posix;

import com.ellebex.util.logger.Logger;
import com.ellebex.util.platform.common.NativeLoader;
import com.ellebex.util.platform.common.PlatformUtil;

/**
 * Static access to the IDs of the running process. Each getter wraps one native call with a debug
 * line before and after it.
 */
public final class Process
{
  static {
    // Runs before any getter and fails on non-POSIX platforms, so the natives are never called
    // without the library.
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

  private Process()
  {
  }

  public static long getUID()
  {
    // The logger key is this class, resolved by name on first use and cached in sProcessClass.
    // Every method repeats the same pattern.
    if (Logger.isDebugEnabled(sProcessClass == null ?
                              (sProcessClass =
                               classForName(
                                "com.ellebex.util.platform.posix.Process")) :
                              sProcessClass)) {
      Logger.debug("Native start: getuid()",
                   sProcessClass == null ?
                   (sProcessClass =
                    classForName(
                     "com.ellebex.util.platform.posix.Process")) :
                   sProcessClass);
    }
    // The end line sits in finally so it is logged even if the native call throws. The returned
    // value passes through unchanged.
    try {
      return getuid();
    }
    finally {
      if (Logger.isDebugEnabled(sProcessClass == null ?
                                (sProcessClass =
                                 classForName(
                                  "com.ellebex.util.platform.posix.Process")) :
                                sProcessClass)) {
        Logger.debug("Native end: getuid()",
                     sProcessClass == null ?
                     (sProcessClass =
                      classForName(
                       "com.ellebex.util.platform.posix.Process")) :
                     sProcessClass);
      }
    }
  }

  /**
   * Under POSIX this can differ from getUID, for example while running a set-user-ID program.
   */
  public static long getEffectiveUID()
  {
    if (Logger.isDebugEnabled(sProcessClass == null ?
                              (sProcessClass =
                               classForName(
                                "com.ellebex.util.platform.posix.Process")) :
                              sProcessClass)) {
      Logger.debug("Native start: geteuid()",
                   sProcessClass == null ?
                   (sProcessClass =
                    classForName(
                     "com.ellebex.util.platform.posix.Process")) :
                   sProcessClass);
    }
    try {
      return geteuid();
    }
    finally {
      if (Logger.isDebugEnabled(sProcessClass == null ?
                                (sProcessClass =
                                 classForName(
                                  "com.ellebex.util.platform.posix.Process")) :
                                sProcessClass)) {
        Logger.debug("Native end: geteuid()",
                     sProcessClass == null ?
                     (sProcessClass =
                      classForName(
                       "com.ellebex.util.platform.posix.Process")) :
                     sProcessClass);
      }
    }
  }

  /**
   * The real group ID, the counterpart of getUID.
   */
  public static long getGID()
  {
    if (Logger.isDebugEnabled(sProcessClass == null ?
                              (sProcessClass =
                               classForName(
                                "com.ellebex.util.platform.posix.Process")) :
                              sProcessClass)) {
      Logger.debug("Native start: getgid()",
                   sProcessClass == null ?
                   (sProcessClass =
                    classForName(
                     "com.ellebex.util.platform.posix.Process")) :
                   sProcessClass);
    }
    try {
      return getgid();
    }
    finally {
      if (Logger.isDebugEnabled(sProcessClass == null ?
                                (sProcessClass =
                                 classForName(
                                  "com.ellebex.util.platform.posix.Process")) :
                                sProcessClass)) {
        Logger.debug("Native end: getgid()",
                     sProcessClass == null ?
                     (sProcessClass =
                      classForName(
                       "com.ellebex.util.platform.posix.Process")) :
                     sProcessClass);
      }
    }
  }

  /**
   * The effective group ID, which can differ from getGID in the same way the effective UID can.
   */
  public static long getEffectiveGID()
  {
    if (Logger.isDebugEnabled(sProcessClass == null ?
                              (sProcessClass =
                               classForName(
                                "com.ellebex.util.platform.posix.Process")) :
                              sProcessClass)) {
      Logger.debug("Native start: getegid()",
                   sProcessClass == null ?
                   (sProcessClass =
                    classForName(
                     "com.ellebex.util.platform.posix.Process")) :
                   sProcessClass);
    }
    try {
      return getegid();
    }
    finally {
      if (Logger.isDebugEnabled(sProcessClass == null ?
                                (sProcessClass =
                                 classForName(
                                  "com.ellebex.util.platform.posix.Process")) :
                                sProcessClass)) {
        Logger.debug("Native end: getegid()",
                     sProcessClass == null ?
                     (sProcessClass =
                      classForName(
                       "com.ellebex.util.platform.posix.Process")) :
                     sProcessClass);
      }
    }
  }

  /**
   * Identifies this JVM process, for example as the target PID for Signal.send.
   */
  public static long getPID()
  {
    if (Logger.isDebugEnabled(sProcessClass == null ?
                              (sProcessClass =
                               classForName(
                                "com.ellebex.util.platform.posix.Process")) :
                              sProcessClass)) {
      Logger.debug("Native start: getpid()",
                   sProcessClass == null ?
                   (sProcessClass =
                    classForName(
                     "com.ellebex.util.platform.posix.Process")) :
                   sProcessClass);
    }
    try {
      return getpid();
    }
    finally {
      if (Logger.isDebugEnabled(sProcessClass == null ?
                                (sProcessClass =
                                 classForName(
                                  "com.ellebex.util.platform.posix.Process")) :
                                sProcessClass)) {
        Logger.debug("Native end: getpid()",
                     sProcessClass == null ?
                     (sProcessClass =
                      classForName(
                       "com.ellebex.util.platform.posix.Process")) :
                     sProcessClass);
      }
    }
  }

  /**
   * The ID of the process group this process belongs to.
   */
  public static long getPGroupID()
  {
    if (Logger.isDebugEnabled(sProcessClass == null ?
                              (sProcessClass =
                               classForName(
                                "com.ellebex.util.platform.posix.Process")) :
                              sProcessClass)) {
      Logger.debug("Native start: getpgrp()",
                   sProcessClass == null ?
                   (sProcessClass =
                    classForName(
                     "com.ellebex.util.platform.posix.Process")) :
                   sProcessClass);
    }
    try {
      return getpgrp();
    }
    finally {
      if (Logger.isDebugEnabled(sProcessClass == null ?
                                (sProcessClass =
                                 classForName(
                                  "com.ellebex.util.platform.posix.Process")) :
                                sProcessClass)) {
        Logger.debug("Native end: getpgrp()",
                     sProcessClass == null ?
                     (sProcessClass =
                      classForName(
                       "com.ellebex.util.platform.posix.Process")) :
                     sProcessClass);
      }
    }
  }

  /**
   * The parent process ID at the time of the call, because the value comes from the native call
   * each time.
   */
  public static long getParentPID()
  {
    if (Logger.isDebugEnabled(sProcessClass == null ?
                              (sProcessClass =
                               classForName(
                                "com.ellebex.util.platform.posix.Process")) :
                              sProcessClass)) {
      Logger.debug("Native start: getppid()",
                   sProcessClass == null ?
                   (sProcessClass =
                    classForName(
                     "com.ellebex.util.platform.posix.Process")) :
                   sProcessClass);
    }
    try {
      return getppid();
    }
    finally {
      if (Logger.isDebugEnabled(sProcessClass == null ?
                                (sProcessClass =
                                 classForName(
                                  "com.ellebex.util.platform.posix.Process")) :
                                sProcessClass)) {
        Logger.debug("Native end: getppid()",
                     sProcessClass == null ?
                     (sProcessClass =
                      classForName(
                       "com.ellebex.util.platform.posix.Process")) :
                     sProcessClass);
      }
    }
  }

  /**
   * A missing class becomes NoClassDefFoundError with the ClassNotFoundException as its cause. The
   * unchecked type lets the call appear inside the conditional expressions above.
   */
  static Class classForName(String pName)
  {
    try {
      return Class.forName(pName);
    }
    catch (ClassNotFoundException nfe) {
      throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(nfe);
    }
  }

  /**
   * Null until the first debug check and then reused by every method.
   */
  static Class sProcessClass;
}
