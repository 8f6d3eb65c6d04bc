package com.ellebex.rolloutexpress.persist.query.builder;

import com.ellebex.rolloutexpress.persist.PersistenceManager;
import com.ellebex.rolloutexpress.persist.sql.Database;
import com.ellebex.rolloutexpress.persist.sql.SQLStatement;

public class Insert implements SqlModQuery
{
    /* This class represents the SQL insert statement.
     * 
     *  SQL statement looks like ===>
     *
     *    INSERT [INTO] < TABLE_NAME > 
     *              < COLUMN_LIST > 
     *    VALUES  < VALUE_LIST >
     */

    public Insert(ColumnList inColumnList, Table inTable, ValueList inValueList)
    {
        // Constructors set either mValueList or mSelect, never both.
        mColumnList = inColumnList;
        mValueList = inValueList;
        mTable = inTable;
    }

    //  constructor gets called for insert..select from syntax
    public Insert(ColumnList inColumnList, Table inTable, Select inSelect)
    {
        mColumnList = inColumnList;
        mTable = inTable;
        mSelect = inSelect;
    }
    
    /* Write out the Insert statement to stmt
     * 
     */
    public void writeSQL(SQLStatement stmt)
    {
        // The write permission is checked before any SQL is added to stmt.
        mTable.checkWritePermission();
        Database db = PersistenceManager.getInstance().getDefaultDatabase();
        stmt.addSQLClause(db.getClauseStringInsert()).addSQLClause(" ");
        mTable.writeSQL(stmt);
        // The column list always sits in parentheses, for both VALUES and SELECT forms.
        stmt.addSQLClause("(").addSQLClause(" ");
        mColumnList.writeSQL(stmt);
        stmt.addSQLClause(")").addSQLClause(" ");
        //if it is an insert..values syntax
        if (mValueList != null)
        {
            stmt.addSQLClause(db.getClauseStringValues()).addSQLClause(" ");
            stmt.addSQLClause("(").addSQLClause(" ");
            mValueList.writeSQL(stmt);
            stmt.addSQLClause(")").addSQLClause(" ");
        }
        else //if it is insert..select from syntax
        {
            mSelect.writeSQL(stmt);
        }
    }
    
    public Table getModTable()
    {
        return mTable;
    }
    
    private Insert() {}
    
    private ColumnList mColumnList;
    /**
     * The null default is what makes writeSQL choose the select form when the select constructor
     * was used.
     */
    private ValueList mValueList = null; //initialized to null so that it will not be used if it is unassigned and insert..select from syntax is specified 
    private Table mTable;
    private Select mSelect;    
}
