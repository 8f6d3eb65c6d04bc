/*
 * Changes the owner and group of one path or a whole tree through the POSIX Chown calls. The
 * string overloads turn each owner or group into a numeric ID, or -1 when it is null, and then
 * delegate to the long overload. That overload builds a ChownSetter visitor and either walks the
 * tree with Find.find or visits the root alone at depth 0. An IllegalArgumentException from Chown
 * is rethrown when quitOnError is set and otherwise logged as a warning while work goes on, and
 * the short overloads fix quitOnError to false.
 */
package com.ellebex.util.file;

import com.ellebex.util.logger.Logger;
import com.ellebex.util.platform.posix.Chown;
import com.ellebex.util.platform.posix.Group;
import com.ellebex.util.platform.posix.Passwd;

import java.io.File;

/**
 * Utility class to allow the owner and group of all the files in a
 * directory tree to have their owner and group changed recursively.
 *
 */

public final class RecursiveChown {

  /**
   * Implementation of Visitor as chown
   */
  private static class ChownSetter extends VisitorBase {

    private long mOwnerID;
    private long mGroupID;
    /**
     * Chooses between Chown.changeFile and Chown.changeLink for every visited path.
     */
    private boolean mFollowLinks;
    /**
     * When true, the first failure ends the change; when false, each failure is only logged.
     */
    private boolean mQuitOnError;


    ChownSetter(long ownerID, long groupID, boolean followLinks, boolean quitOnError) {
      mOwnerID = ownerID;
      mGroupID = groupID;
      mFollowLinks = followLinks;
      mQuitOnError = quitOnError;
    }


    /**
     * The depth argument is not used, so every visited path gets the same owner and group.
     */
    public void visit(File file, int maxdepth) {
      try {
        if (mFollowLinks) {
          Chown.changeFile(file.getAbsolutePath(), mOwnerID, mGroupID);
        } else {
          Chown.changeLink(file.getAbsolutePath(), mOwnerID, mGroupID);
        }
      } catch (IllegalArgumentException e) {
        // Rethrowing leaves every path already visited with its new owner.
        if (mQuitOnError) {
          throw e;
        } else if (Logger.isWarnEnabled(this)) {
          // When warnings are disabled, a failed path is skipped without any record.
          Logger.warn(PackageInfo.createNoSetOwner(file, mOwnerID, mGroupID), e, this);
        }
      }
    } // end visit

  } // end private class



  /**
   * This class should not be instantiated.
   */
  private RecursiveChown() {}


  public static void change(String root, long ownerID, long groupID, boolean recursive, boolean followLinks, boolean quitOnError) {

    ChownSetter setter = new ChownSetter(ownerID, groupID, followLinks, quitOnError);

    // Only the recursive branch walks the tree, so shouldPrune and cannotRecurse never run for a
    // single-path change.
    if (recursive) {
      Find.find(root, setter);
    } else {
      setter.visit(new File(root), 0);
    }
  } // end change



  public static void change(String root, String owner, String group, boolean recursive, boolean followLinks, boolean quitOnError) {

    // -1 is the value used when no owner is given.
    long ownerID = -1;
    if (owner == null) {
      ownerID = -1;
    } else {
      try {
        // A number is tried first, so " 1000 " gives 1000 after trimming, and a user name made
        // only of digits is read as an ID.
        ownerID = Long.parseLong(owner.trim());
      } catch (NumberFormatException e) {
        // A non-numeric value such as "alice" makes parseLong throw, and the name is then looked
        // up through Passwd.
        ownerID = new Passwd(owner).getUID();
      }
    }

    long groupID = -1;
    if (group == null) {
      groupID = -1;
    } else {
      try {
        groupID = Long.parseLong(group.trim());
      } catch (NumberFormatException e) {
        // A non-numeric group is resolved through Group in the same way.
        groupID = new Group(group).getGID();
      }
    }

    change(root, ownerID, groupID, recursive, followLinks, quitOnError);

  } // end change



  /**
   * Defaults quitOnError to false, so failures are logged and the change continues.
   */
  public static void change(String root, long ownerID, long groupID, boolean recursive, boolean followLinks) {
    change(root, ownerID, groupID, recursive, followLinks, false);
  } // end change



  public static void change(String root, String owner, String group, boolean recursive, boolean followLinks) {
    change(root, owner, group, recursive, followLinks, false);
  } // end change

} // end class
