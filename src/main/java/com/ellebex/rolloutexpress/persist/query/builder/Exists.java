package com.ellebex.rolloutexpress.persist.query.builder;

import com.ellebex.rolloutexpress.persist.PersistenceManager;
import com.ellebex.rolloutexpress.persist.sql.Database;
import com.ellebex.rolloutexpress.persist.sql.SQLStatement;

/**
 * <p>This class represents the EXISTS keyword in SQL statements.
 *
 */
public class Exists extends ConditionalExpression {

    /**
     * <p>the selectStmt statement itself.</p>
     */
    private SqlNode mSelect;
    
    /**
     * <p>creates a new instance of Exists using the provides
     * Select statement object (parentheses are added).</p>
     *
     * @param inSelect the select statement to add the EXISTS
     */
    public Exists ( Select inSelect ) {
        // The parentheses are added once, at construction, so the select is written as a subquery.
        mSelect = new Parentheses( inSelect );
    }

    /**
     * <p>writes out the string to the SQLStatement.</p>
     *
     * @param stmt the SQLStatement to write on
     */
    protected void writeExp(SQLStatement stmt) {
        Database db = PersistenceManager.getInstance().getDefaultDatabase();

        // The result is "(EXISTS (select))", with the outer parentheses coming from
        // ConditionalExpression.writeSQL.
        stmt.addSQLClause(db.getClauseStringExists())
            .addSQLClause(" ");
        mSelect.writeSQL(stmt);
    }
    
    private Exists() {
        // prevent blank construction
    }
}
