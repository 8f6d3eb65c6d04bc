package com.ellebex.rolloutexpress.persist.query.builder;

import com.ellebex.rolloutexpress.persist.PersistenceManager;
import com.ellebex.rolloutexpress.persist.sql.Database;
import com.ellebex.rolloutexpress.persist.sql.SQLStatement;

/**
 * <p>This class represents the BETWEEN condition.
 *
 */

class Between extends ConditionalExpression {
    /*
     * the column to find the between
     */
    private SqlNode inOperand;

    /*
     * the lower limit
     */
    private SqlNode firstValue;

    /*
     * the upper limit
     */
    private SqlNode secondValue;

    Between(ColumnNode inColumn, ValueWrapper inFirstValue,
            ValueWrapper inSecondValue)
    {
        inOperand = inColumn;
        firstValue = inFirstValue;
        secondValue = inSecondValue;
    }

    /**
     * <p>writes the SQL statement to the passed SQLStatement.
     *
     * @param stmt the SQLStatement to write out to.
     */
    protected void writeExp(SQLStatement stmt)
    {
        // The keywords come from the default database when the SQL is written, not when the node
        // is built.
        Database db =
            PersistenceManager.getInstance().getDefaultDatabase();

        // Writes "column BETWEEN first AND second"; SQL BETWEEN is inclusive at both ends and
        // expects the lower limit first.
        inOperand.writeSQL(stmt);
        stmt.addSQLClause(db.getClauseStringBetween())
            .addSQLClause(" ");
        firstValue.writeSQL(stmt);
        stmt.addSQLClause(db.getClauseStringAnd())
            .addSQLClause(" ");
        secondValue.writeSQL(stmt);
    }

    private Between() {
        // prevent blank construction
    }
}
