/*
 * Writes one ORDER BY item: the expression, a space, then ASC or DESC according to the flag.
 */
package com.ellebex.rolloutexpress.persist.query.builder;

import com.ellebex.rolloutexpress.persist.sql.SQLStatement;

public class OrderByElement implements SqlNode
{
    public OrderByElement(ScalarExp inExp, boolean inIsAscending)
    {
        mOrderExp = inExp;
        mIsAscending = inIsAscending;
    }
    
    /**
     * A Function is a ScalarExp, so it goes in the same field; writeSQL then writes only the
     * function call, without its alias.
     */
    public OrderByElement(Function inFunction, boolean inIsAscending)
    {
        mOrderExp = inFunction;
        mIsAscending = inIsAscending;
    }
    
    public void writeSQL(SQLStatement stmt)
    {
        mOrderExp.writeSQL(stmt);
        stmt.addSQLClause(" ");
        // The direction words are literal here, not taken from the database as the other keywords
        // are.
        if (mIsAscending)
        {
             stmt.addSQLClause("ASC");  // make global
        }
        else
        {
             stmt.addSQLClause("DESC");  // make global
        }
    }
    
	private OrderByElement() {}
    private ScalarExp mOrderExp;
    private boolean mIsAscending;
}
