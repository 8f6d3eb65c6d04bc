package com.ellebex.rolloutexpress.persist.query.builder;

import com.ellebex.rolloutexpress.persist.sql.SQLStatement;

/**
 * <p>this class is the base class for any statement which used conditional expressions.
 *
 */
public abstract class ConditionalExpression implements ScalarExp {
    
    /**
     * <p>should not be instantiated using the contructor of any derived classes.
     */
    protected ConditionalExpression() {}
    
    /**
     * <p>Writes the expression enclosed in parentheses.  The content
     * is written by the derived class in writeExp().
     */
    public final void writeSQL(SQLStatement stmt) {
        // Every condition is wrapped in parentheses, so combining them keeps the grouping as
        // built, e.g. (a OR b) AND c.
        stmt.addSQLClause("(");
        writeExp(stmt);
        stmt.addSQLClause(")")
            .addSQLClause(" ");
    }
    
    /**
     * <p>has to be overwritten by any class deriving this class.
     */
    protected abstract void writeExp(SQLStatement inQueryString);
}
