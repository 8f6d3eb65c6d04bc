/*
 * Fetches the single session variable set stored for a user, using the UserID condition from
 * SessionVariableSetSQLOps. Its processor calls loadVarValues on each mapped bean, so the set
 * returned by select already holds its variables from the variable rows.
 */
package com.ellebex.rolloutexpress.systemmodel.userdb;

import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.query.BeanProcessor;
import com.ellebex.rolloutexpress.persist.query.SingleObjectQueryImpl;
import com.ellebex.rolloutexpress.persist.query.builder.ConditionalExpression;
import com.ellebex.rolloutexpress.persist.query.builder.Table;

import java.util.Vector;

class SingleSessionVariableSetQuery
    extends SingleObjectQueryImpl
{
  //============================================================
  // public methods 

  static SingleSessionVariableSetQuery byUserID(UserID userID) {
    return new SingleSessionVariableSetQuery(
        SessionVariableSetSQLOps.DEFAULT.matchesUserID(userID));
  }

  SessionVariableSet select()
      throws RPCException, PersistenceManagerException
  {
    return (SessionVariableSet)
      select(new SessionVarSetProcessor(getTable()));
  }

  //============================================================
  // constructors etc.

  SingleSessionVariableSetQuery(ConditionalExpression condition)
  {
    super(SessionVariableSetSQLOps.DEFAULT, condition);
  }

  //============================================================
  // inner classes
  
  private static class SessionVarSetProcessor
      extends BeanProcessor
  {
    private SessionVarSetProcessor() {
    }

    public SessionVarSetProcessor(Table inTable)
    {
      super(inTable, true);
    }

    public Vector getResults() throws PersistenceManagerException {
      // mapResults must run before the base getResults so that each bean passes through mapObject,
      // and has its variables loaded, before it is returned.
      mapResults();
      return super.getResults();
    }

    protected Object mapObject(Object obj) throws PersistenceManagerException {
      SessionVariableSet set = (SessionVariableSet) obj;
      // loadVarValues does nothing on a set that has already loaded, so mapping a bean twice does
      // not duplicate work.
      set.loadVarValues();
      return set;
    }
  }
}
