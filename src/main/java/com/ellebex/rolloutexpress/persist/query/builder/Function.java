package com.ellebex.rolloutexpress.persist.query.builder;

import com.ellebex.rolloutexpress.persist.PersistenceManager;
import com.ellebex.rolloutexpress.persist.sql.Database;
import com.ellebex.rolloutexpress.persist.sql.SQLStatement;

/**
 * Renders a call as name(arguments). Subclasses may override getFunctionName to pick the name when
 * the SQL is written.
 */
public class Function implements ScalarExp, ColumnAlias
{
    /**
     *   Function expressions represent the SQL functions that operate
     *  on a particular column ( or columns ).
     *
     */
    Function( String inFunctionName, ScalarList inArguments )
    {
        mFunctionName = inFunctionName;
        mArguments = inArguments; 
    }
    
    /**
     * The alias is optional. It only changes writeSQLForSelect, never writeSQL.
     */
    Function( String inFunctionName, ScalarList inArguments, SelectAlias inSQLAlias)
    {
        this( inFunctionName, inArguments);
        mSQLAliasName = inSQLAlias;         	
    }
        
    protected String getFunctionName() 
    {
        return mFunctionName;
    }
    
    /** Write the SQL select clause for the function.
    *
    * @param stmt SQLStatement to which the function's SQL select clause is added
    *
    */
    public void writeSQL(SQLStatement stmt)
    {
        // Example: name COUNT with one argument X writes "COUNT(X )", because the argument list
        // adds a trailing space.
        stmt.addSQLClause( getFunctionName())
               .addSQLClause("(");
        mArguments.writeSQL(stmt);         
        stmt.addSQLClause(")");          
    }
    
    /** Write the SQL select clause for the function, followed by its alias if one is set.
    *
    * @param stmt SQLStatement to which the function's SQL select clause is added
    *
    */
    public void writeSQLForSelect(SQLStatement stmt) 
    {
        writeSQL(stmt);
        // The alias is written only in a select list. Expressions such as order-by use writeSQL
        // and carry no alias.
        if(mSQLAliasName != null) 
        {
        	 // The AS keyword is looked up on every call, so it follows whichever database is the
        	 // default at write time.
        	 Database db = PersistenceManager.getInstance().getDefaultDatabase();
        	 stmt.addSQLClause(" ").addSQLClause(db.getClauseStringAS()).addSQLClause(" ");
        	 mSQLAliasName.writeSQL(stmt);
        	 stmt.addSQLClause(" ");
        }                       
    }
    

    protected Function() {}
        
    private SelectAlias mSQLAliasName;
    private String mFunctionName;  
    private ScalarList mArguments;    
}
