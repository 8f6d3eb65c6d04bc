package com.ellebex.util.platform.hpux;

import com.ellebex.util.logger.Logger;
import com.ellebex.util.platform.common.NativeLoader;
import com.ellebex.util.platform.common.PlatformUtil;

/**
 * A simple class for getting / accessing system file statistics from
 * native HP-UX/HP-BRX systems. The java methods directly hook into
 * native HP-UX "statvfs" calls. All fields in this class correspond
 * to same set of fields as defined in various man pages
 * and/or header files.
 *
 * */

public class StatVFS {
  /** @see #getFlag */
  public static final long LARGEFILES;
  /** @see #getFlag */
  public static final long RDONLY;
  /** @see #getFlag */
  public static final long NOSUID;
  /** @see #getFlag */
  public static final long EXPORTED;
  /** @see #getFlag */
  public static final long QUOTA;
  
  private static native void initFlags();
  
  private static void init() {
    if (Logger.isDebugEnabled(StatVFS.class)) {
      Logger.debug("Native start: initFlags()", StatVFS.class);
    }
    try {
      initFlags();
    } finally {
      // Runs in finally so the end message is logged even when initFlags throws.
      if (Logger.isDebugEnabled(StatVFS.class)) {
        Logger.debug("Native end: initFlags()", StatVFS.class);
      }
    }
  }

  private native void statvfs(String path)
      throws HpuxException;

  /**
   * Get the file system statistics for the specified path passed.
   * @param path the file system path for which the statistics are
   *   needed.
    */
  public StatVFS(String path) {
    // The guard skips building the message string when debug logging is off.
    if (Logger.isDebugEnabled(this)) {
      Logger.debug("Native start: statvfs('" + path + "')", this);
    }
    try {
      // Fills this instance's fields; each getter just returns what this one call stored, so
      // values do not follow later file system changes.
      statvfs(path);
    } catch (HpuxException hex) {
      // throwCallFailed always throws, so a failed call never yields an instance; the checked
      // native error becomes an IllegalArgumentException carrying the path.
      PackageInfo.throwCallFailed("statvfs", path, hex);
    } finally {
      // Logs the end even when the call failed and the catch is rethrowing.
      if (Logger.isDebugEnabled(this)) {
        Logger.debug("Native end: statvfs()", this);
      }
    }
  }

  /**
   * Gets the file system allocation block size in bytes.
   */
  public long getBSize() {
    return mBSize;
  }

  /**
   * Gets the file system fundamental file system block size.
   */
  public long getFrSize() {
    return mFrSize;
  }

  /**
   * Gets the total number of file system blocks.
   */
  public long getBlocks() {
    return mBlocks;
  }

  /**
   * Gets the file system size.
   */
  public long getSize() {
    return mSize;
  }

  /**
   * Gets the total number of free file system data blocks.
   */
  public long getBFree() {
    return mBFree;
  }

  /**
   * Gets the number of data blocks available for non privileged users.
   */
  public long getBAvail() {
    return mBAvail;
  }

  /**
   * Gets the total number of i-nodes configured in the file system.
   */
  public long getFiles() {
    return mFiles;
  }

  /**
   * Gets the number of free i-nodes.
   */
  public long getFFree() {
    return mFFree;
  }

  /**
   * Gets the number of i-nodes available to non-root.
   */
  public long getFAvail() {
    return mFAvail;
  }

  /**
   * Gets the file system ID.
   */
  public long getFSID() {
    return mFSID;
  }

  /**
   * Gets the file system type.
   */
  public String getBaseType() {
    return mBaseType;
  }

  /**
   * Gets file system specific flags. The values returned can be
   * tested for individual flags against the constants defined in
   * this class. Only the following flags (that are bitwise and/or
   * valued) can be getting returned by this call,
   * ST_LARGEFILES,
   * ST_RDONLY,
   * ST_NOSUID,
   * ST_EXPORTED,
   * ST_QUOTA.
   * It is also a good idea to compare the return values instead
   * of bitwise or/and (eg. EXPORTED is bitwise or'ed with
   * non bitwise flags).
   * @see #LARGEFILES
   * @see #RDONLY
   * @see #NOSUID
   * @see #EXPORTED
   * @see #QUOTA
   */
  public long getFlag() {
    return mFlag;
  }

  /**
   * Gets the MAXNAMELEN file system definition.
   */
  public long getNameMax() {
    return mNameMax;
  }

  /**
   * Gets general-purpose identifiable file system identifier.
   */
  public String getFStr() {
    return mFStr;
  }

  /**
   * Returns the time of the last file system access.
   */
  public long getTime() {
    return mTime;
  }

  /*
   * Data for the instance
   */

  /*
   * Mappings from the native constant values to their java equivalent.
   */
  private static long sLARGEFILES;

  private static long sRDONLY;

  private static long sNOSUID;

  private static long sEXPORTED;

  private static long sQUOTA;
  private long mBSize;
  private long mFrSize;
  private long mBlocks;
  private long mSize;
  private long mBFree;
  private long mBAvail;
  private long mFiles;
  private long mFFree;
  private long mFAvail;
  private long mFSID;
  private String mBaseType;
  private long mFlag;
  private long mNameMax;
  private String mFStr;
  private long mTime;

  static {
    PlatformUtil.assertHpux();
    NativeLoader.load();
    // Needs the library loaded first and must precede the copies below, otherwise every public
    // flag constant would stay 0.
    init();
    // The native initFlags writes only the private s* fields; each public final is set from them
    // here, the one place a blank static final may be assigned.
    LARGEFILES = sLARGEFILES;
    RDONLY = sRDONLY;
    NOSUID = sNOSUID;
    EXPORTED = sEXPORTED;
    QUOTA = sQUOTA;
  }

}
