/*
 * Writes an IN condition: the column list in parentheses, the database's IN keyword, then either a
 * scalar list or a subquery in parentheses. Both constructors store the right-hand side as one
 * SqlNode, so writeExp needs no branch.
 */
package com.ellebex.rolloutexpress.persist.query.builder;

import com.ellebex.rolloutexpress.persist.PersistenceManager;
import com.ellebex.rolloutexpress.persist.sql.Database;
import com.ellebex.rolloutexpress.persist.sql.SQLStatement;

public class InExpr extends ConditionalExpression
{
    public InExpr(ColumnList inColumnList, ScalarList inScalarList)
    {
        super();
        mColumnList = inColumnList;
        mScalarList = inScalarList;
    }

    /**
     * @param inSelect a Select statement that will corelate in this IN operator
     */
    public InExpr(ColumnList inColumnList, Select inSelect) {
        super();
        mColumnList = inColumnList;         
        // The Select is cast to SqlNode so it can share the field with the scalar list; writeExp
        // only calls writeSQL on it.
        mScalarList = (SqlNode)inSelect;
    }
    
    protected void writeExp(SQLStatement stmt)
    {
        Database db = PersistenceManager.getInstance().getDefaultDatabase();
        stmt.addSQLClause("(");
        mColumnList.writeSQL(stmt);         
        stmt.addSQLClause(")");  
        
        // The keyword follows the closing parenthesis directly, so any spacing before it must come
        // from getClauseStringIn.
        stmt.addSQLClause(db.getClauseStringIn())
               .addSQLClause(" ")
               .addSQLClause("(");
        mScalarList.writeSQL(stmt); 
        stmt.addSQLClause(")").addSQLClause(" ");
    }

    
    private InExpr() {}
    
    private ColumnList mColumnList;   
    private SqlNode mScalarList;       
}
