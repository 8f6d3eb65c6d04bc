/*
 * Looks up one password-database entry per instance through the reentrant getpwuid_r or getpwnam_r
 * native calls. No Java code assigns the private fields, so the native lookup run by the
 * constructor is what fills the name, UID, GID, home directory and shell that the getters return.
 * A PosixException from the lookup is rethrown as IllegalArgumentException through PackageInfo,
 * with the looked-up key as the message argument.
 */
package com.ellebex.util.platform.posix;

import com.ellebex.util.logger.Logger;
import com.ellebex.util.platform.common.NativeLoader;
import com.ellebex.util.platform.common.PlatformUtil;

public class Passwd
{
  static {
    // Fails fast on a non-POSIX platform, then loads the library these native methods bind to,
    // before any instance can be built.
    PlatformUtil.assertPOSIX();
    NativeLoader.load();
  }

  private native void getpwuid_r(long pUID)
    throws PosixException;
  private native void getpwnam_r(String pName)
    throws PosixException;

  /**
   * Looks up the password entry for the user ID pID.
   *
   * @param pID the user ID
   *
   */
  public Passwd(long pID)
  {
    if (Logger.isDebugEnabled(this)) {
      Logger.debug("Native start: getpwuid_r(" + pID + ")", this);
    }
    try {
      getpwuid_r(pID);
    }
    catch (PosixException ex) {
      // Converts the checked failure into an unchecked one, so a failed lookup never yields a
      // half-filled instance.
      PackageInfo.throwCallFailed(
          "getpwuid_r", Long.toString(pID), ex);
    }
    finally {
      // Runs even when the lookup throws, so every start entry in the debug log has a matching end
      // entry.
      if (Logger.isDebugEnabled(this)) {
        Logger.debug("Native end: getpwuid_r()", this);
      }
    }
  }

  /**
   * Looks up the password entry for the login name pName.
   *
   * @param pName the login name
   *
   */
  public Passwd(String pName)
  {
    if (Logger.isDebugEnabled(this)) {
      Logger.debug("Native start: getpwnam_r('" + pName + "')", this);
    }
    try {
      getpwnam_r(pName);
    }
    catch (PosixException ex) {
      PackageInfo.throwCallFailed(
          "getpwnam_r", pName, ex);
    }
    finally {
      if (Logger.isDebugEnabled(this)) {
        Logger.debug("Native end: getpwnam_r()", this);
      }
    }
  }

  public String getName()
  {
    return mName;
  }

  public long getUID()
  {
    return mUID;
  }

  public long getGID()
  {
    return mGID;
  }

  public String getDir()
  {
    return mDir;
  }

  public String getShell()
  {
    return mShell;
  }

  /**
   * Written only by the native lookup; nothing in Java assigns these fields.
   */
  private String mName;
  private long mUID;
  private long mGID;
  private String mDir;
  private String mShell;
}
