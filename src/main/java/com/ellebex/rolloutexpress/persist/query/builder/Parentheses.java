/*
 * Wraps any SQL node so that it is written inside parentheses, followed by a space.
 */
package com.ellebex.rolloutexpress.persist.query.builder;

import com.ellebex.rolloutexpress.persist.sql.SQLStatement;

class Parentheses implements SqlNode
{
    public Parentheses( SqlNode inNode )
    {
        super();
        mNode = inNode;
    }
   
    /**
     * Being final, this method cannot be overridden, so every subclass writes the parentheses and
     * the trailing space.
     */
    public final void writeSQL(SQLStatement stmt)
    {
        stmt.addSQLClause( LEFT_PAREN );
        mNode.writeSQL( stmt );
        stmt.addSQLClause( RIGHT_PAREN )
               .addSQLClause(" ");
    }

    public static final String LEFT_PAREN = "(";
    public static final String RIGHT_PAREN = ")";
    
	private Parentheses() {}

    private SqlNode mNode;                               
}
