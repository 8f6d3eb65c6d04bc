/*
 * Writes a null test: the column's SQL, then the database's IS NULL clause text and a space.
 */
package com.ellebex.rolloutexpress.persist.query.builder;

import com.ellebex.rolloutexpress.persist.PersistenceManager;
import com.ellebex.rolloutexpress.persist.sql.Database;
import com.ellebex.rolloutexpress.persist.sql.SQLStatement;

public class IsNull extends ConditionalExpression
{
    public IsNull(ColumnNode inColumn)
    {
        super();
        mColumn = inColumn;
    }
    
    protected void writeExp(SQLStatement stmt)
    {
        Database db = PersistenceManager.getInstance().getDefaultDatabase();
        mColumn.writeSQL(stmt);     
        // No space is written between the column and the clause, so the column's SQL or the clause
        // string must supply it.
        stmt.addSQLClause(db.getClauseStringIsNull()).addSQLClause(" ");
    }

    private IsNull() {}

    private ColumnNode mColumn;
}
