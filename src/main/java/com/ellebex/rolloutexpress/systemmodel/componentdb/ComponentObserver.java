package com.ellebex.rolloutexpress.systemmodel.componentdb;

import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.systemmodel.folderdb.SummaryFolder;

/**
 * <p>
 * This interface allows 3rd parties (such as the plan db manager and the
 * config space manager) to be notified of component database events.
 * </p>
 */
public interface ComponentObserver
{
  /**
   * Notify about a component renaming.
   *
   * @param comp the component being renamed.
   * @param newName the new name for the component.
   * @param newPath the new path for the component.
   */
  public void renameComponent( SummaryComponent comp, String newName,
                               SummaryFolder newPath ) 
    throws PersistenceManagerException, RPCException;
}
