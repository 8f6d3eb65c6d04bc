package com.ellebex.rolloutexpress.difference;

import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.query.SingleObjectQueryImpl;

/**
 * A convenience class to create a Query for a single difference based on
 * the given DifferenceID.
 *
 *  
 */
public class SingleDifferenceQuery extends SingleObjectQueryImpl {

  /**
   * Looks up one row of DifferenceTable.DEFAULT by the given ID.
   */
  SingleDifferenceQuery(DifferenceID id) {
    super(DifferenceTable.DEFAULT, id);
  }

  /**
   * Returns the difference that corresponds to the given DifferenceID.
   *
   * @return      A difference object that has been persisted.
   * @exception   RPCException             Thrown if any error occurs in sending
   *                                       this request.
   * @exception   PersistenceManagerException      Thrown if any error occurs while
   *                                       attempting to read this difference
   *                                       from the persistent storage mechnanism.
   */
  public Difference select()
    throws RPCException, PersistenceManagerException
  {
    // The cast assumes this table only yields Difference beans.
    return (Difference)selectBean();
  }
}
