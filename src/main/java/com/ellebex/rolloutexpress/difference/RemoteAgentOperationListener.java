package com.ellebex.rolloutexpress.difference;

import com.ellebex.rolloutexpress.difference.differencedb.DifferenceDBException;
import com.ellebex.rolloutexpress.net.transport.RoxAddress;

/**
 * Notified before each operation on a difference agent. It may throw DifferenceDBException because
 * it can persist job information.
 */
public interface RemoteAgentOperationListener
{
  /**
   * This method is invoked by the RemoteAgent class immediately before
   * invoking any operation on the Difference Agent.  if the method invoked
   * is executeDifferenceJob(), this method is also invoked with the proper
   * settings in order to persist the difference job info in the Difference DB.
   */
  public void operationInvoked(RoxAddress diffAgentAddr,
                               DifferenceJobID diffJobID)
    throws DifferenceDBException;

}
