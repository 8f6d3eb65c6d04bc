package com.ellebex.rolloutexpress.difference.differencedb;

import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.query.SingleObjectQueryImpl;

public class SingleDifferenceSettingsQuery extends SingleObjectQueryImpl
{
   /**
    * Package-private, so only code in differencedb can build this query. It uses the DEFAULT table
    * rather than the "dT" alias.
    */
   SingleDifferenceSettingsQuery(DifferenceSettingsID ID)
   {
      super(DifferenceSettingsTable.DEFAULT, ID);
   }


   /**
    * perform the query and return a DifferenceSettings object
    * @return the DifferenceSettings found by this query
    * @throws RPCException
    * @throws PersistenceManagerException
    */
   public DifferenceSettings select()
      throws RPCException, PersistenceManagerException
   {
      return (DifferenceSettings) selectBean();
   }

}
