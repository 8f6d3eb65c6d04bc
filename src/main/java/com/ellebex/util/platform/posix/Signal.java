/*
 * Sends signals with kill and lets the program attach at most one handler per signal number. Class
 * initialization first asserts POSIX and loads the native library. The later static block then
 * calls initSig, which fills the private sSIG fields, and copies them into the public constants;
 * the blocks run in textual order. register checks and records the signal in the shared sHandled
 * set under its lock, rejects a repeat, and then starts a daemon HandlerWrapper thread at maximum
 * priority for the handler.
 */
package com.ellebex.util.platform.posix;

import com.ellebex.util.logger.Logger;
import com.ellebex.util.platform.common.NativeLoader;
import com.ellebex.util.platform.common.PlatformUtil;

import java.util.HashSet;

public final class Signal
{
  static {
    PlatformUtil.assertPOSIX();
    NativeLoader.load();
  }

  /**
   * Platform signal numbers, read from native code at class load instead of being hard-coded, so
   * they follow the running system's numbering.
   */
  public static final long SIGHUP;
  public static final long SIGTERM;
  public static final long SIGINT;
  public static final long SIGQUIT;
  public static final long SIGABRT;
  public static final long SIGTSTP;
  public static final long SIGCONT;
  public static final long SIGCHLD;

  private static long sSIGHUP;
  private static long sSIGTERM;
  private static long sSIGINT;
  private static long sSIGQUIT;
  private static long sSIGABRT;
  private static long sSIGTSTP;
  private static long sSIGCONT;
  private static long sSIGCHLD;

  /**
   * Long signal numbers that already have a handler, guarded by synchronizing on the set itself.
   * No code here removes entries, so each signal can be registered once for the life of the class.
   */
  private static HashSet sHandled = new HashSet();

  private static native void initSig();
  private static native void kill(long pPID, long pSig)
    throws PosixException;

  public static void send(long pPID, long pSig)
  {
    if (Logger.isDebugEnabled(Signal.class)) {
      Logger.debug("Native start: kill(" + pPID + "," + pSig + ")",
                   Signal.class);
    }
    try {
      kill(pPID, pSig);
    }
    catch (PosixException ex) {
      PackageInfo.throwCallFailed(
          "kill", Long.toString(pPID), Long.toString(pSig), ex);
    }
    finally {
      if (Logger.isDebugEnabled(Signal.class)) {
        Logger.debug("Native end: kill()",
                     Signal.class);
      }
    }
  }

  public static void register(long pSig, SignalHandler pSigHandler)
  {
    // The test and the add share one lock, so two threads registering the same signal cannot both
    // pass the contains check.
    synchronized (sHandled) {
      Long sig = new Long(pSig);
      if (sHandled.contains(sig)) {
        // Always throws, so a duplicate never reaches the add or starts a second thread.
        PackageInfo.throwSignalHandled(pSig);
      }
      sHandled.add(sig);
    }
    HandlerWrapper t = new HandlerWrapper(pSig, pSigHandler);
    // As a daemon, the handler thread does not keep the JVM alive.
    t.setDaemon(true);
    t.setPriority(Thread.MAX_PRIORITY);
    t.start();
  }

  private static void init()
  {
    if (Logger.isDebugEnabled(Signal.class)) {
      Logger.debug("Native start: initSig()",
                   Signal.class);
    }
    try {
      initSig();
    }
    finally {
      if (Logger.isDebugEnabled(Signal.class)) {
        Logger.debug("Native end: initSig()",
                     Signal.class);
      }
    }
  }

  // Disallow construction
  private Signal()
  {
  }

  // The native initSig() fills in the sSIG* fields, which are then copied
  // into the public constants.
  static {
    // Must come before the copies below, which read the fields that initSig fills.
    init();
    SIGHUP = sSIGHUP;
    SIGTERM = sSIGTERM;
    SIGINT = sSIGINT;
    SIGQUIT = sSIGQUIT;
    SIGABRT = sSIGABRT;
    SIGTSTP = sSIGTSTP;
    SIGCONT = sSIGCONT;
    SIGCHLD = sSIGCHLD;
  }
}
