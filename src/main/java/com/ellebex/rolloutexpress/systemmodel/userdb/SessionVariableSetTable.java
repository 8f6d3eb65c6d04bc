package com.ellebex.rolloutexpress.systemmodel.userdb;

import com.ellebex.rolloutexpress.persist.map.exception.ClassMapException;
import com.ellebex.rolloutexpress.persist.query.builder.IDColumn;
import com.ellebex.rolloutexpress.persist.query.builder.Table;

import java.sql.ResultSet;
import java.sql.SQLException;

public class SessionVariableSetTable
    extends Table
{
  private static final long serialVersionUID = 283256395247996560L;

  public static final SessionVariableSetTable DEFAULT =
      new SessionVariableSetTable();
  
  public Class getJavaClass() {
      return SessionVariableSet.class;
  }

  public IDColumn cUserID() {
    return UserID;
  }

  //============================================================
  // public methods

  public final transient IDColumn UserID;

  /**
   * Return an instance of this object retrieved from the current row
   * of the passed <code>ResultSet</code>.
   */
  public SessionVariableSet retrieveObject(ResultSet inRS)
      throws ClassMapException, SQLException
  {
    return (SessionVariableSet) retrieveObjectFrom(inRS);
  }

  /**
   * Return the default instance of the table.
   */
  public Table instance() {
    return DEFAULT;
  }

  /**
   * Create a new instance of this table with a different alias.
   */
  public Table instance(String alias) {
    return new SessionVariableSetTable(alias);
  }

  //============================================================
  // constructors etc.
  public SessionVariableSetTable(String alias) {
    super(alias);
    // The column name must match the stored column.
    UserID = new IDColumn(this, "UserID");
    addColumn(UserID);
  }

  private SessionVariableSetTable() {
    this(null);
  }
}
