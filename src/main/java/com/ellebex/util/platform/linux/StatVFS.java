package com.ellebex.util.platform.linux;

import com.ellebex.util.logger.Logger;
import com.ellebex.util.platform.common.NativeLoader;
import com.ellebex.util.platform.common.PlatformUtil;

/**
 * A Linux specific Statvfs class.
 *
 * */

public class StatVFS {
  /** @see #getFlag */
  public static final long RDONLY;
  /** @see #getFlag */
  public static final long NOSUID;
  
  private static native void initFlags();
  
  private static void init() {
    if (Logger.isDebugEnabled(StatVFS.class)) {
      Logger.debug("Native start: initFlags()", StatVFS.class);
    }
    try {
      initFlags();
    } finally {
      if (Logger.isDebugEnabled(StatVFS.class)) {
        Logger.debug("Native end: initFlags()", StatVFS.class);
      }
    }
  }

  private native void statvfs(String path)
      throws LinuxException;

  /**
   * Get the file system statistics for the specified path passed.
   * @param path the file system path for which the statistics are
   *   needed.
    */
  public StatVFS(String path) {
    if (Logger.isDebugEnabled(this)) {
      Logger.debug("Native start: statvfs('" + path + "')", this);
    }
    try {
      // Fills this instance's fields once; getters return these stored values and never query
      // again.
      statvfs(path);
    } catch (LinuxException lex) {
      // Always throws, so no instance exists after a failed call; the checked error turns into an
      // IllegalArgumentException that names the path.
      PackageInfo.throwCallFailed("statvfs", path, lex);
    } finally {
      // Logged from finally, so it also appears when the call failed.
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
   * Gets file system specific flags. The values returned can be
   * tested for individual flags against the constants defined in
   * this class. Only the following flags (that are bitwise and/or
   * valued) can be getting returned by this call,
   * ST_RDONLY,
   * ST_NOSUID.
   * @see #RDONLY
   * @see #NOSUID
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


  /*
   * Data for the instance
   */

  /*
   * Mappings from the native constant values to their java equivalent.
   */
  private static long sRDONLY;

  private static long sNOSUID;
  private long mBSize;
  private long mFrSize;
  private long mBlocks;
  private long mBFree;
  private long mBAvail;
  private long mFiles;
  private long mFFree;
  private long mFAvail;
  private long mFSID;
  private long mFlag;
  private long mNameMax;

  static {
    PlatformUtil.assertLinux();
    NativeLoader.load();
    // Must follow the library load and precede the copies, or RDONLY and NOSUID would keep the
    // default 0.
    init();
    // initFlags sets only the private s* fields; the public finals are copied from them here, the
    // only place a blank static final may be assigned.
    RDONLY = sRDONLY;
    NOSUID = sNOSUID;
  }

}
