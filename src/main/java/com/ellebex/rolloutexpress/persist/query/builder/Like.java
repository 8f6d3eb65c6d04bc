/*
 * Writes a LIKE condition: the scalar expression, the database's LIKE keyword, the pattern, then
 * an ESCAPE clause only when an escape character was given. SINGLE_CHAR and MULTI_CHAR hold the
 * SQL one-character and any-length wildcards for building patterns.
 */
package com.ellebex.rolloutexpress.persist.query.builder;

import com.ellebex.rolloutexpress.persist.PersistenceManager;
import com.ellebex.rolloutexpress.persist.sql.Database;
import com.ellebex.rolloutexpress.persist.sql.SQLStatement;

public class Like extends ConditionalExpression
{
    /**
     * 
     * @param inColumn The expression matched against the pattern
     * @param inMatchString The pattern to match
     * @param inEscapeChar The escape character for the pattern, or null for none
     */
    Like(ScalarExp inColumn, ScalarExp inMatchString, ValueWrapper inEscapeChar)
    {
        super();
        mColumn = inColumn;
        mMatchString = inMatchString;
        mEscapeChar = inEscapeChar;
    }

    Like(ScalarExp inColumn, ScalarExp inMatchString)
    {
        // A null escape character makes writeExp leave out the ESCAPE clause.
        this(inColumn, inMatchString, null);
    }

    protected void writeExp(SQLStatement stmt)
    {
        Database db = PersistenceManager.getInstance().getDefaultDatabase();
        mColumn.writeSQL(stmt);
        // No space is written before the keyword, so spacing depends on the column's SQL or the
        // keyword string.
        stmt.addSQLClause(db.getClauseStringLike()).addSQLClause(" ");
        mMatchString.writeSQL(stmt);
        if(mEscapeChar != null)
        {
	        // The escape character is written as a ValueWrapper, just after the ESCAPE keyword and
	        // a space.
	        stmt.addSQLClause(db.getClauseStringEscape()).addSQLClause(" ");
	        mEscapeChar.writeSQL(stmt);                 
        }        
    }

    private Like() {}

    private ScalarExp mColumn;
    private ScalarExp mMatchString;
    private ValueWrapper mEscapeChar = null;
    public static final String SINGLE_CHAR = "_";
    public static final String MULTI_CHAR = "%";     
}
