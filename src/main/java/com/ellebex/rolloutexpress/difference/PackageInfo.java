package com.ellebex.rolloutexpress.difference;

import com.ellebex.rolloutexpress.event.ROXEvent;
import com.ellebex.rolloutexpress.systemmodel.installdb.InstalledComponentID;
import com.ellebex.rolloutexpress.systemmodel.installdb.SnapshotID;

/**
 *  Identifies the difference package, which IDs and manages any exceptions
 *  thrown in it.
 *
 *  
 */
public final class PackageInfo {

  //  The full name of this package.
  public static final String NAME =
    PackageInfo.class.getPackage().getName();

  //  The message prefix for all exceptions thrown in this package.
  public static final String MSG_PREFIX = "diff";

  /**
   * Every key is MSG_PREFIX plus "." plus the name, giving for example
   * "diff.EX_BAD_SNAPSHOT_QUERY".
   */
  public static final String EX_BAD_SNAPSHOT_QUERY =
    MSG_PREFIX + ".EX_BAD_SNAPSHOT_QUERY";

  public static final String EX_II_PATH_FAILURE =
    MSG_PREFIX + ".EX_II_PATH_FAILURE";

  public static final String EX_II_FAILURE_UNREADABLE_DIR =
    MSG_PREFIX + ".EX_II_FAILURE_UNREADABLE_DIR";

  public static final String EX_DUPLICATE_ENTRY =
    MSG_PREFIX + ".EX_DUPLICATE_ENTRY";

  public static final String EX_PLATFORM_INIT =
    MSG_PREFIX + ".EX_PLATFORM_INIT";

  public static final String EX_PLATFORM_DIFF =
    MSG_PREFIX + ".EX_PLATFORM_DIFF";

  public static final String EX_GENERIC_LINK =
    MSG_PREFIX + ".EX_GENERIC_LINK";

  public static final String EX_GENERIC_FILE =
    MSG_PREFIX + ".EX_GENERIC_FILE";

  public static final String EX_GENERIC_DIRECTORY =
    MSG_PREFIX + ".EX_GENERIC_DIRECTORY";

  public static final String EX_REPORT =
    MSG_PREFIX + ".EX_REPORT";

  public static final String EX_REPORT_EVENT =
    MSG_PREFIX + ".EX_REPORT_EVENT";

  public static final String EX_HOSTDB =
    MSG_PREFIX + ".EX_HOSTDB";

  /**
   * Holds only constants and static factories.
   */
  private PackageInfo() {
    //  this class cannot be instantiated
  }

  /**
   *  Assemble a new DifferenceException that indicates that a snapshot used as
   *  the basis for a difference generation could not be queried.
   *
   *  @param  path  the path being differenced when the problem occured.
   *  @param  cause  the underlying cause of this exception.
   */
  public static DifferenceException createBadSnapshotQuery(
    DifferencePath path, Exception cause) {

    // The path is converted to text here, so a null path throws NullPointerException before any
    // exception is built.
    return new DifferenceException(EX_BAD_SNAPSHOT_QUERY,
                                   cause,
                                   new Object[] {path.toString()});
  }

  /**
   *  Assemble a new DifferenceException that indicates that an exception
   *  occured when extracting differences at a specific path.
   *
   *  @param  path  the path being differenced when the problem occured.
   *  @param  cause  the underlying cause of this exception.
   */
  public static DifferenceException createPathFailure(DifferencePath path,
                                                      Exception cause) {

    return new DifferenceException(EX_II_PATH_FAILURE,
                                   cause,
                                   new Object[] {path.toString()});
  }

  /**
   * The directory name is the only message argument.
   */
  public static DifferenceException createUnreadableDirFailure(String dirName,
                                                               Exception cause)
  {
    return new DifferenceException(EX_II_FAILURE_UNREADABLE_DIR,
                                   cause,
                                   new Object[] { dirName });
  }

  public static DifferenceException createDuplicateEntry(String keyName,
                                                         InstalledComponentID cID,
                                                         SnapshotID           ID)
  {
    // This error has no cause. The arguments are the key, the component ID text and the snapshot
    // ID text, in that order. Both IDs must be non-null.
    return new DifferenceException(EX_DUPLICATE_ENTRY,
                                   new Object[]
                                   { keyName, cID.toString(), ID.toString() });
  }

  public static DifferenceException createPlatformInit(Exception ex)
  {
    // No message arguments are supplied; only the cause is carried.
    return new DifferenceException(EX_PLATFORM_INIT, ex);
  }

  public static DifferenceException createPlatformDiff(DifferencePath path,
                                                       Exception      ex)
  {
    // Unlike createBadSnapshotQuery and createPathFailure, the path object itself is passed, not
    // its toString() text. The same holds for the generic link, file and directory factories.
    return new DifferenceException(EX_PLATFORM_DIFF,
                                   ex,
                                   new Object[] { path });
  }

  public static DifferenceException createGenericLink(DifferencePath path,
                                                      Exception ex)
  {
    return new DifferenceException(EX_GENERIC_LINK,
                                   ex,
                                   new Object[] { path });
  }

  public static DifferenceException createGenericFile(DifferencePath path,
                                                      Exception ex)
  {
    return new DifferenceException(EX_GENERIC_FILE,
                                   ex,
                                   new Object[] { path });
  }

  public static DifferenceException createGenericDirectory(DifferencePath path,
                                                           Exception     ex)
  {
    return new DifferenceException(EX_GENERIC_DIRECTORY,
                                   ex,
                                   new Object[] { path });
  }

  public static DifferenceException createReport(Exception ex)
  {
    return new DifferenceException(EX_REPORT, ex);
  }

  public static DifferenceException createReportEvent(ROXEvent ev,
                                                      Exception ex)
  {
    // ev.describe() is called now, so the event's description at creation time is what gets
    // recorded.
    return new DifferenceException(EX_REPORT_EVENT,
                                   ex,
                                   new Object[] { ev.describe() });
  }

  public static DifferenceException createReportEvent(ROXEvent ev)
  {
    // Same key as the variant above, but with no cause.
    return new DifferenceException(EX_REPORT_EVENT,
                                   new Object[] { ev.describe() });
  }

  public static DifferenceException createHostDB(Exception ex)
  {
    return new DifferenceException(EX_HOSTDB, ex);
  }
}
