package com.ellebex.rolloutexpress.resource.util.arbitration;

import com.ellebex.rolloutexpress.resource.exception.ResourceException;

/**
 * <code>Executable</code> marks the interface to something that can be
 * executed.
 */
public interface Executable
{
  /**
   * Executes the resource and optionally returning some result value that is
   * to be passed back by an arbitration mechanism.
   *
   * @return an <code>Object</code> representing the resulting value
   */
  public Object execute()
    throws ResourceException;
}
