package com.ellebex.util.file;

import java.io.File;

/**
 * <code>Visitor</code> is the interface for objects that participate in a directory
 * traversal by <code>Find</code>.
 *
 *
 */

public interface Visitor {

  /**
   * Called while traversing the directory tree after transversing
   * (recursing into) the directory linked to by the file but before visiting the
   * file.  This is a hook for the user to allow pruning of the
   * traversal.
   *
   * @param file The file which is about to be recursed into if this repsonds false.
   * @param depth The depth to which the file is recursed into. A depth of zero is the directory initially passed in to a directory traversal process.
   *
   * @return true if the file should not be recursed into.
   */
  public boolean shouldPrune(File file, int depth);

  /**
   * Called for every node during a directory traversal after transversing
   * (recursing into) the directory linked to by the file.
   *
   * @param file The file being visitied.
   * @param depth The depth to which the file is recursed into.  A depth of zero is the directory initially passed in to a directory traversal process.
   */
  public void visit(File file, int depth);

  /**
   * Called if a dirctory cannot be traversed for some reason.  Usually is a sign that
   * we do not have permission to work with this directory.
   *
   * @param directory The file being visitied.
   * @param depth The depth to which the file is recursed into.  A depth of zero is the directory initially passed in to a directory traversal process.
   */
  public void cannotRecurse(File directory, int depth);

}
