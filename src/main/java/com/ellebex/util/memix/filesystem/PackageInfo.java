package com.ellebex.util.memix.filesystem;

import com.ellebex.util.memix.MemixAccessControlException;
import com.ellebex.util.memix.MemixIllegalArgumentException;
import com.ellebex.util.memix.MemixIllegalStateException;
import com.ellebex.util.message.MessageManager;

/**
 * For convenience, only exceptions with package specific parameters are stored here.
 *
 */
public final class PackageInfo
{
  public static final String NAME = PackageInfo.class.getPackage().getName();

  /**
   * Every message key below is this prefix plus "." plus the key name. For example,
   * "util.memix.filesystem.EX_BAD_FORMAT" is looked up through MessageManager.
   */
  public static final String MSG_PREFIX = "util.memix.filesystem";

  public static final String EX_FILE_EXISTS = MSG_PREFIX + ".EX_FILE_EXISTS";
  public static final String EX_BAD_FORMAT = MSG_PREFIX + ".EX_BAD_FORMAT";
  public static final String EX_UNKNOWN_FILE = MSG_PREFIX + ".EX_UNKNOWN_FILE";
  public static final String EX_UNKNOWN_FILE_REG = MSG_PREFIX + ".EX_UNKNOWN_FILE_REG";
  public static final String EX_UNKNOWN_FILE_DIR = MSG_PREFIX + ".EX_UNKNOWN_FILE_DIR";
  public static final String EX_UNKNOWN_FILE_MOUNT = MSG_PREFIX + ".EX_UNKNOWN_FILE_MOUNT";
  public static final String EX_UNKNOWN_FILE_LINK = MSG_PREFIX + ".EX_UNKNOWN_FILE_LINK";
  public static final String EX_NO_PERMISSION = MSG_PREFIX + ".EX_NO_PERMISSION";
  public static final String EX_OVER_ROOT = MSG_PREFIX + ".EX_OVER_ROOT";
  public static final String EX_CIRCULAR_LINK = MSG_PREFIX + ".EX_CIRCULAR_LINK";
  public static final String EX_IS_DESCENDANT = MSG_PREFIX + ".EX_IS_DESCENDANT";
  public static final String EX_NO_MATCH = MSG_PREFIX + ".EX_NO_MATCH";
  public static final String EX_DIRECTORY_NOT_EMPTY = MSG_PREFIX + ".EX_DIRECTORY_NOT_EMPTY";
  public static final String EX_IS_NOT_DIRECTORY = MSG_PREFIX + ".EX_IS_NOT_DIRECTORY";
  public static final String EX_DRIVE_IS_FULL = MSG_PREFIX + ".EX_DRIVE_IS_FULL";
  public static final String EX_DRIVE_IS_INCONSISTENT = MSG_PREFIX + ".EX_DRIVE_IS_INCONSISTENT";


  /**
   * No construction.
   */
  private PackageInfo()
  {
  }


  /**
   * Throws the file exists exception.
   */
  public static void throwFileExists(FID fileID)
  {
    // Every throw method here always throws, even though it is declared void. Callers rely on this
    // to stop execution after the call.
    throw new MemixIllegalArgumentException(MessageManager.messageAsString(EX_FILE_EXISTS, new Object[]{fileID}));
  }


  /**
   * Throws an illegal argument exception with the badly formatted string.
   */
  public static void throwBadFormat(String str)
  {
    throw new MemixIllegalArgumentException(MessageManager.messageAsString(EX_BAD_FORMAT, new Object[]{str}));
  }


  /**
   * Throws an illegal argument exception with the FID for the unknown file.
   */
  public static void throwUnknownFile(FID fileID)
  {
    throw new MemixIllegalArgumentException(MessageManager.messageAsString(EX_UNKNOWN_FILE, new Object[]{fileID}));
  }


  /**
   * Throws an illegal argument exception with the FID for the unknown file.
   */
  public static void throwUnknownFileReg(FID fileID)
  {
    throw new MemixIllegalArgumentException(MessageManager.messageAsString(EX_UNKNOWN_FILE_REG, new Object[]{fileID}));
  }


  /**
   * Throws an illegal argument exception with the FID for the unknown file.
   */
  public static void throwUnknownFileDir(FID fileID)
  {
    throw new MemixIllegalArgumentException(MessageManager.messageAsString(EX_UNKNOWN_FILE_DIR, new Object[]{fileID}));
  }


  /**
   * Throws an illegal argument exception with the FID for the unknown file.
   */
  public static void throwUnknownFileMount(FID fileID)
  {
    throw new MemixIllegalArgumentException(MessageManager.messageAsString(EX_UNKNOWN_FILE_MOUNT, new Object[]{fileID}));
  }


  /**
   * Throws an illegal argument exception with the FID for the unknown file.
   */
  public static void throwUnknownFileLink(FID fileID)
  {
    throw new MemixIllegalArgumentException(MessageManager.messageAsString(EX_UNKNOWN_FILE_LINK, new Object[]{fileID}));
  }


  /**
   * Throws an access control exception with the FID for the file.
   */
  public static void throwNoPermission(FID fileID)
  {
    // This is the only method here that throws an access control exception, and callers use it for
    // every failed permission check.
    throw new MemixAccessControlException(MessageManager.messageAsString(EX_NO_PERMISSION, new Object[]{fileID}));
  }


  /**
   * Throws an illegal argument exception with the FID for the file.
   */
  public static void throwOverRoot(FID fileID)
  {
    throw new MemixIllegalArgumentException(MessageManager.messageAsString(EX_OVER_ROOT, new Object[]{fileID}));
  }


  /**
   * Throws an illegal state exception with the FID for the link.
   */
  public static void throwCircularLink(FID fileID)
  {
    // A circular link is reported as an illegal state rather than an illegal argument, as are the
    // drive errors below.
    throw new MemixIllegalStateException(MessageManager.messageAsString(EX_CIRCULAR_LINK, new Object[]{fileID}));
  }


  /**
   * Throws an illegal argument exception with the descendant and ancestor FIDs.
   */
  public static void throwIsDescendant(FID ancestorID, FID descendantID)
  {
    // The message arguments are in the order descendant, then ancestor, which is the reverse of
    // the parameter order.
    throw new MemixIllegalArgumentException(MessageManager.messageAsString(EX_IS_DESCENDANT, new Object[]{descendantID, ancestorID}));
  }


  /**
   * Throws an illegal argument exception with the unmatched pattern.
   */
  public static void throwNoMatch(FID regExp)
  {
    throw new MemixIllegalArgumentException(MessageManager.messageAsString(EX_NO_MATCH, new Object[]{regExp}));
  }


  /**
   * Throws an illegal argument exception with the FID for the directory.
   */
  public static void throwDirectoryNotEmpty(FID dirID)
  {
    throw new MemixIllegalArgumentException(MessageManager.messageAsString(EX_DIRECTORY_NOT_EMPTY, new Object[]{dirID}));
  }


  /**
   * Throws an illegal argument exception with the FID for the file.
   */
  public static void throwIsNotDirectory(FID fileID)
  {
    throw new MemixIllegalArgumentException(MessageManager.messageAsString(EX_IS_NOT_DIRECTORY, new Object[]{fileID}));
  }


  /**
   * Throws an illegal state exception with the name of the drive.
   */
  public static void throwDriveIsFull(String driveName)
  {
    // The drive is named by a string rather than an FID.
    throw new MemixIllegalStateException(MessageManager.messageAsString(EX_DRIVE_IS_FULL, new Object[]{driveName}));
  }


  /**
   * Throws an illegal state exception with the name of the drive.
   */
  public static void throwDriveIsInconsistent(String driveName)
  {
    throw new MemixIllegalStateException(MessageManager.messageAsString(EX_DRIVE_IS_INCONSISTENT, new Object[]{driveName}));
  }
}
