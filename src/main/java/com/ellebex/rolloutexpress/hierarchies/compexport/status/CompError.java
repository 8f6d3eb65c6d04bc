package com.ellebex.rolloutexpress.hierarchies.compexport.status;

import java.util.Vector;

/**
 * CompError.java
 */
public class CompError extends CompStatus {

  private Vector mExceptions;

  private CompError() { }

  /**
   * Make a new status instance for a component check-in that failed.
   *
   * @param endTime When the component check-in was aborted.
   * @param e The exception that caused the check-in to fail.  If more
   *  exceptions are found, they may be added with the
   *  {@link #addException} method.
   */
  public CompError(long endTime, Exception e) {
    super(endTime);
    // The exception given here is always the first in the list. Later ones follow in the order
    // added.
    mExceptions = new Vector();
    addException(e);
  }

  /**
   * Add an exception to this status.  Once an error, all always an error.
   * The cause codes may be combined together.
   */
  public void addException(Exception e) {
    mExceptions.add(e);
  }

  /**
   * Return the exceptions that caused the status to be in error.
   */
  public Exception[] getExceptions() {
    // Returns a new array on every call. Changing it does not change this status.
    return (Exception[]) mExceptions.toArray(new Exception[0]);
  }
}
