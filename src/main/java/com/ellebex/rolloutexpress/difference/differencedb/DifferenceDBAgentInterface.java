package com.ellebex.rolloutexpress.difference.differencedb;

import com.ellebex.rolloutexpress.difference.Difference;
import com.ellebex.rolloutexpress.difference.DifferenceID;
import com.ellebex.rolloutexpress.difference.DifferenceJobID;
import com.ellebex.rolloutexpress.net.AcceptsUpstreamInvocations;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.net.rpc.RPCInterface;

/**
 * Subset of Difference DB methods available on agents.
 *
 */
public interface DifferenceDBAgentInterface extends RPCInterface,
                                                   AcceptsUpstreamInvocations {

  /**
   * Saves the difference state.
   * @param in_d difference to save
   * @param in_jobID containing job id
   * @return DifferenceID of the saved difference
   * @throws DifferenceDBException when db access fails
   */
  DifferenceID saveDifference (Difference in_d,
                               DifferenceJobID in_jobID)
    throws RPCException, DifferenceDBException;

}
