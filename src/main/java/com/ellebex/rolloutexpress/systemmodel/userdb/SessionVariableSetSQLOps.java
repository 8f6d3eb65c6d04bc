/*
 * Adds user-scoped SQL helpers on top of the session variable set table mapping: a condition on
 * the UserID column, a delete of every set row for a user, and a select of set IDs for a user.
 */
package com.ellebex.rolloutexpress.systemmodel.userdb;

import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.query.builder.ConditionalExpression;
import com.ellebex.rolloutexpress.persist.query.builder.Select;
import com.ellebex.rolloutexpress.persist.query.builder.Table;

class SessionVariableSetSQLOps
    extends SessionVariableSetTable
{
  public static final SessionVariableSetSQLOps DEFAULT =
      new SessionVariableSetSQLOps();

  /**
   * Return the default instance of the table.
   */
  public Table instance() {
    // Overridden so that code asking this table for its instance gets the subclass, along with its
    // helpers.
    return DEFAULT;
  }

  /**
   * Create a new instance of this table with a different alias.
   */
  public Table instance(String alias) {
    // Aliased copies are also built as this subclass.
    return new SessionVariableSetSQLOps(alias);
  }

  //============================================================
  // public methods 

  ConditionalExpression matchesUserID(UserID userID) {
    return equals(cUserID(), userID);
  }

  void delete(UserID userID) throws PersistenceManagerException {
    this.execute(
        delete(where(equals(cUserID(), userID))));
  }

  Select selectIDForUserID(UserID id) {
    return select(sList(ID), where(matchesUserID(id)));
  }

  //============================================================
  // constructors etc.
  public SessionVariableSetSQLOps(String alias) {
    super(alias);
  }

  private SessionVariableSetSQLOps() {
    this(null);
  }
}
