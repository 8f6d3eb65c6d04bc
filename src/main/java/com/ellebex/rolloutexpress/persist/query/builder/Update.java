/*
 * Builds an SQL UPDATE for one table. The constructor only stores the table, the SET list and an
 * optional WHERE clause. writeSQL then checks write permission and emits the UPDATE keyword, the
 * table (with its alias, if any), the SET keyword, the assignments and finally the condition. The
 * keywords come from the default database.
 */
package com.ellebex.rolloutexpress.persist.query.builder;

import com.ellebex.rolloutexpress.persist.PersistenceManager;
import com.ellebex.rolloutexpress.persist.sql.Database;
import com.ellebex.rolloutexpress.persist.sql.SQLStatement;

/**
 * An SQL UPDATE.
 */
public class Update implements SqlModQuery {

  //-----------------------------------------------------------------------//
  //Member Data

  /**
   * The table to be updated.
   */
  private Table mTable;

  /**
   * The SET list for the update.
   */
  private SetList mSetList;

  /**
   * The WHERE clause.
   */
  private WhereClause mWhereClause;


  //-----------------------------------------------------------------------//
  //Construction

  public Update(Table inTable, SetList inSetList, WhereClause inWhereClause) {
    mTable = inTable;
    mSetList = inSetList;
    mWhereClause = inWhereClause;
  }


  public Update(Table inTable, SetList inSetList) {
    // A null WHERE clause means the statement is written without a condition, so it applies to
    // every row of the table.
    this(inTable, inSetList, null);
  }


  //-----------------------------------------------------------------------//
  //SQL

  public void writeSQL(SQLStatement stmt) {
    // The check runs before any text is appended, and on every call rather than once at
    // construction.
    mTable.checkWritePermission();
    Database db = PersistenceManager.getInstance().getDefaultDatabase();

    stmt.addSQLClause(db.getClauseStringUpdate()).addSQLClause(" ");
    mTable.writeSQL(stmt);
    stmt.addSQLClause(" ").addSQLClause(db.getClauseStringSet()).
      addSQLClause(" ");
    mSetList.writeSQL(stmt);

    // Skipped for the two-argument constructor, which leaves the clause null.
    if (mWhereClause != null) {
      mWhereClause.writeSQL(stmt);
    }
  }


  //-----------------------------------------------------------------------//
  //Table Management

  public Table getModTable() {
    return mTable;
  }


  //-----------------------------------------------------------------------//
  //De-serialization

  private Update() {}
}
