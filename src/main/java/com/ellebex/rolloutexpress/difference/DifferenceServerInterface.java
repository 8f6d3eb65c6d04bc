package com.ellebex.rolloutexpress.difference;

import com.ellebex.rolloutexpress.difference.differencedb.DifferenceDBException;
import com.ellebex.rolloutexpress.event.ROXEvent;
import com.ellebex.rolloutexpress.net.AcceptsUpstreamInvocations;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.net.rpc.RPCInterface;

/**
 * Interface responsible for providing infrastructure for RemoteAgent
 * to notify Difference Command server that difference batch has
 * been completed.
 *
 */
interface DifferenceServerInterface
    extends RPCInterface, AcceptsUpstreamInvocations {


  /**
   * Called to notify difference that event has occured.
   *
   */
    public void notify(DifferenceJobID inJobId, ROXEvent inEvent)
      throws RPCException, DifferenceException, DifferenceDBException;

}
