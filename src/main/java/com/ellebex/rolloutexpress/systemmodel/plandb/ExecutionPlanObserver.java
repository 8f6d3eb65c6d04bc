/*
 * Callback that a plan implements to learn that a plan it observes got a new name and folder;
 * renamePlan may fail with persistence or RPC errors.
 */
package com.ellebex.rolloutexpress.systemmodel.plandb;

import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.systemmodel.folderdb.SummaryFolder;

/**
 * Observer interface for renaming execution plans.
 *
 */

public interface ExecutionPlanObserver {
 
   public void renamePlan(SummaryExecutionPlan inObserved,String inNewName,
                          SummaryFolder inNewPath)
      throws PersistenceManagerException, RPCException;

}
