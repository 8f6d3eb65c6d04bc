package com.ellebex.util.file;

import com.ellebex.util.logger.Logger;
import com.ellebex.util.platform.posix.Chmod;

import java.io.File;

/**
 * Utility class to allow all the files in a directory tree to have
 * their mode changed recursively.
 *
 */

public final class RecursiveChmod {

  /**
   * Implementation of Visitor as chmod
   */
  private static class ChmodSetter extends VisitorBase {

    private long mMode;
    private boolean mQuitOnError;


    ChmodSetter(long mode, boolean quitOnError) {
      mMode = mode;
      mQuitOnError = quitOnError;
    }


    /**
     * The depth is not used. A failed chmod either stops the walk by rethrowing, or is logged as a
     * warning and the walk goes on.
     */
    public void visit(File file, int maxdepth) {
      try {
        Chmod.change(file.getAbsolutePath(), mMode);
      } catch (IllegalArgumentException e) {
        if (mQuitOnError) {
          throw e;
        } else if (Logger.isWarnEnabled(this)) {
          Logger.warn(PackageInfo.createNoSetMode(file, mMode), e, this);
        }
      }
    } // end visit

  } // end private class



  /**
   * This class should not be instantiated.
   */
  private RecursiveChmod() {}


  public static void change(String root, long mode, boolean recursive, boolean quitOnError) {
    ChmodSetter setter = new ChmodSetter(mode, quitOnError);

    if (recursive) {
      Find.find(root, setter);
    } else {
      // Without recursion only the root is visited, at depth 0, and no traversal happens.
      setter.visit(new File(root), 0);
    }
  } // end change



  public static void change(String root, long mode, boolean recursive) {
    // This defaults to logging errors and continuing.
    change(root, mode, recursive, false);
  } // end change

} // end class
