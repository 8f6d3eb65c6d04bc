package com.ellebex.rolloutexpress.systemmodel.userdb;

import com.ellebex.rolloutexpress.persist.map.exception.ClassMapException;
import com.ellebex.rolloutexpress.persist.query.builder.IDColumn;
import com.ellebex.rolloutexpress.persist.query.builder.Table;

import java.sql.ResultSet;
import java.sql.SQLException;

public class SessionVariableSetTable
    extends Table
{
  public static final SessionVariableSetTable DEFAULT =
      new SessionVariableSetTable();
  /**
   * Resolved lazily without locking. Concurrent callers may both resolve it, and they get the same
   * Class.
   */
  static Class sessionVariableSetClass;
  
  public Class getJavaClass() {
      if (sessionVariableSetClass == null)
          {
          sessionVariableSetClass = SessionVariableSetTable.classForName(
                  "com.ellebex.rolloutexpress.systemmodel.userdb.SessionVariableSet"
                  );
          }
      return sessionVariableSetClass;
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

  static Class classForName(String className) {
	  try {
		return Class.forName(className);
	} catch (ClassNotFoundException e) {
		// The ClassNotFoundException is turned into an unchecked error, keeping it as the cause.
		throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
	}
  }
}
