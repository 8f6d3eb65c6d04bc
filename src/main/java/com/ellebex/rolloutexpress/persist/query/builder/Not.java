/*
 * Writes a negated condition: the database's NOT keyword, a space, then the wrapped expression's
 * SQL.
 */
package com.ellebex.rolloutexpress.persist.query.builder;

import com.ellebex.rolloutexpress.persist.PersistenceManager;
import com.ellebex.rolloutexpress.persist.sql.Database;
import com.ellebex.rolloutexpress.persist.sql.SQLStatement;

public class Not extends ConditionalExpression
{
    public Not( ConditionalExpression inExpr )
    {
        super();
        expr = inExpr;
    }
    
    protected void writeExp(SQLStatement stmt)
    {
        Database db = PersistenceManager.getInstance().getDefaultDatabase();
        stmt.addSQLClause( db.getClauseStringNot() )
               .addSQLClause(" ");
        // No parentheses are added here around the wrapped expression; it is written only through
        // its own writeSQL.
        expr.writeSQL(stmt);
    }

	private Not() {}
    private ConditionalExpression expr;
}
