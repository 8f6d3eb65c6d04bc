/*
 * Wraps a conditional expression and writes it after the database's WHERE keyword when the
 * statement is rendered.
 */
package com.ellebex.rolloutexpress.persist.query.builder;

import com.ellebex.rolloutexpress.persist.PersistenceManager;
import com.ellebex.rolloutexpress.persist.sql.Database;
import com.ellebex.rolloutexpress.persist.sql.SQLStatement;

/**
 * Represents the optional WHERE clause in a SELECT statement.
 */
public class WhereClause implements SqlNode {

    ConditionalExpression expr;

    public WhereClause(ConditionalExpression inExpr) {
        super();

        expr = inExpr;
    }

    public void writeSQL(SQLStatement stmt) {
      // The keyword comes from the default database looked up at write time, not when the clause
      // is built.
      Database db = PersistenceManager.getInstance().getDefaultDatabase();
      stmt.addSQLClause(db.getClauseStringWhere()).addSQLClause(" ");
      expr.writeSQL(stmt);
    }

    private WhereClause() {

    }
}
