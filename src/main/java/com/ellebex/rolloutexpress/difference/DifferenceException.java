package com.ellebex.rolloutexpress.difference;

import com.ellebex.rolloutexpress.net.rpc.CommandException;

/**
 * DifferenceException is thrown when there is a problem enforcing
 * structural consistency.
 */
public class DifferenceException
  extends CommandException {

  /**
   * Creates new DifferenceException.
   */
  public DifferenceException() {}


  /**
   * Creates new DifferenceException with the specified
   * message.
   * @param msg message describing the problem.
   */
  public DifferenceException(String msg) {
    // Every constructor only delegates to CommandException. DifferenceInfoException relies on this
    // same set of signatures for its own constructors.
    super(msg);
  }


  /**
   * Creates new DifferenceException with the specified
   * message and cause.
   * @param msg message describing the problem.
   * @param cause cause of the exception.
   */
  public DifferenceException(String msg, Throwable cause) {
    super(msg, cause);
  }


  /**
   * Creates new DifferenceException with the specified
   * cause.
   * @param cause cause of the exception.
   */
  public DifferenceException(Throwable cause) {
    super(cause);
  }

  /**
   * Creates new DifferenceException.
   * @param msg message describing the problem.
   * @param keys messages keys.
   */
  public DifferenceException(String msg, Object[] keys) {
    // msg and keys go to CommandException as given. This class keeps no state of its own.
    super(msg, keys);
  }

  /**
   * Creates new DifferenceException.
   * @param msg message describing the problem.
   * @param cause cause of the exception.
   * @param keys messages keys.
   */
  public DifferenceException(String msg, Throwable cause, Object[] keys) {
    super(msg, cause, keys);
  }

}
