package com.ellebex.rolloutexpress.difference;

/**
 *  Indicates an object that is capable of accepting differences for further
 *  processing or reporting.
 *
 *  
 */
public interface Sink
{
  /**
   *  Indicates that a difference has been discovered during a difference
   *  generation session.
   *
   *  @param  d  the difference that was found.
   *  @param  path  the path at which the difference occurs.
   */
  public void reportDifference(DifferencePath path, Difference d);

  /**
   *  Indicates that an error has occurred duing a generation process.
   *
   *  @param  ex  the reporter exception that should be passed up to the user to
   *              explain the problem.
   */
  void reportError(Exception ex);
}
