/*
 * Callback that Table.notifyDependenciesOfUpdate invokes with a Select yielding the updated IDs.
 */
package com.ellebex.rolloutexpress.persist.query.builder;

import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;

public interface TableDependency {

  public void onUpdate(Select idsSelected) throws PersistenceManagerException;

}
