package com.ellebex.rolloutexpress.difference;

import com.ellebex.rolloutexpress.ConsistencyEnforcer;
import com.ellebex.rolloutexpress.difference.differencedb.DifferenceSettings;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.net.rpc.RPCInterface;

/**
 * diff starts a job and returns its DifferenceJobID. That ID is what halt expects.
 */
public interface DifferenceInterface
    extends ConsistencyEnforcer, RPCInterface {

  /**
   * Sets up the difference database and begins initial
   * difference.
   * @param inSettings DifferenceSettings object containing the parameters of the difference job.
   * @return the id of the difference job.
   */
  public DifferenceJobID diff( DifferenceSettings inSettings )
      throws RPCException, DifferenceException;

  /**
   * Halts a difference.
   */
  public boolean halt(DifferenceJobID jobID)
      throws RPCException, DifferenceException;

  /**
   * Returns the ignore paths that should be used for the global ignore settings.
   */
  public String[] getGlobalIgnorePaths()
      throws RPCException, DifferenceException;

  
}
