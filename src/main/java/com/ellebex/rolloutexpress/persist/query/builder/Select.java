/*
 * Builds and renders one SQL SELECT from a select list, an optional table list, a where clause,
 * group by, union, order by, limit/offset and FOR UPDATE. Every keyword is taken from the default
 * database, so the dialect text lives there. writeSQL emits the parts in a fixed order and
 * recurses into the union Select, so a chain of unions renders as one statement. Distinct,
 * for-update, limit and offset are set through package-private setters after construction and are
 * read when writeSQL runs.
 */
package com.ellebex.rolloutexpress.persist.query.builder;

import com.ellebex.rolloutexpress.persist.PersistenceManager;
import com.ellebex.rolloutexpress.persist.sql.Database;
import com.ellebex.rolloutexpress.persist.sql.SQLStatement;

import java.util.Enumeration;

public class Select implements SqlQuery {
    private static final String	COMMA = ",";

    private SelectList		mSelectList = null;
    private WhereClause		mWhereClause = null;
    private TableList		mTableList = null;
    private Select		mUnionSelect = null;
    private GroupByList		mGroupByList = null;
    private OrderByList		mOrderByList = null;
    /**
     * Both -1 and 0 mean unset, because writeSQL adds the limit/offset clause only when the limit
     * or the offset is positive.
     */
    private int			mLimit = -1;
    private int			mOffset = -1;
    private boolean		isDistinct = false;
    private boolean		isForUpdate = false;

    /**
     * Selects every column of the single table, with no where clause.
     */
    public Select(Table inTable) {
        mSelectList = inTable.allColumns();
        mTableList = new TableList();
        mTableList.add(inTable);
    }
    
    /**
     * Without a table list, writeSQL emits the database's anonymous select clause in place of
     * FROM.
     */
    public Select(SelectList inSelectList) {
        mSelectList = inSelectList;
    }

    public Select(SelectList inSelectList,
                  Select inUnionSelect) {
        mSelectList = inSelectList;
        mUnionSelect = inUnionSelect;
    }
    
    public Select(SelectList inSelectList,
                  TableList inTables,
                  WhereClause inWhereClause)
    {
        // Goes through the five-argument constructor, so the result has no group by, union or
        // order by.
        this(inSelectList, inTables, inWhereClause, null, null);
    }

    public Select(SelectList inSelectList,
                  TableList inTables,
                  WhereClause inWhereClause,
                  Select inUnionSelect)
    {
        this(inSelectList, inTables, inWhereClause, inUnionSelect, null);
    }

    public Select(SelectList inSelectList,
                  TableList inTables,
                  WhereClause inWhereClause,
                  GroupByList inGroupByList)
    {
        // Calls the six-argument constructor directly, with no union or order by.
        this(inSelectList, inTables, inWhereClause, inGroupByList, null, null);
    }

    public Select(SelectList inSelectList,
                  TableList inTables,
                  WhereClause inWhereClause,
                  Select inUnionSelect,
                  OrderByList inOrderByList)
    {
        this(inSelectList, inTables, inWhereClause, null, inUnionSelect,
             inOrderByList);
    }

    public Select(SelectList inSelectList,
                  TableList inTables,
                  WhereClause inWhereClause,
                  GroupByList inGroupByList,
                  Select inUnionSelect,
                  OrderByList inOrderByList)
    {
        mSelectList = inSelectList;
        mTableList = inTables;
        mWhereClause = inWhereClause;
        mGroupByList = inGroupByList;
        mUnionSelect = inUnionSelect;
        mOrderByList = inOrderByList;
    }
    
    public void writeSQL(SQLStatement stmt) {
        Database db = PersistenceManager.getInstance().getDefaultDatabase();

        // Each keyword is followed by the single-space separator S so that the clauses never run
        // together.
        stmt.addSQLClause(db.getClauseStringSelect()).addSQLClause(S);
        
        if (isDistinct) {
            stmt.addSQLClause(db.getClauseStringDistinct()).addSQLClause(S);
        }
        
        mSelectList.writeSQL(stmt);

        if (mTableList != null) {
	    // Before we spit out the list of "from" tables, we
	    // need to verify we have permissions on each of the
	    // tables.
	    //
	    // The only permission we check for at this point is READ.

	    for (Enumeration e = mTableList.getElements();
		 e.hasMoreElements();)
	    {
		((TableClause) e.nextElement()).checkReadPermission();
	    }
            stmt.addSQLClause(db.getClauseStringFrom()).addSQLClause(S);
	    mTableList.writeSQL(stmt);
        } else {
            stmt.addSQLClause(db.getAnonymousSelectClause());
        }
        
        // This separator follows either the FROM list or the anonymous clause and comes before the
        // where clause.
        stmt.addSQLClause(S);

        // No WHERE keyword is written here, so any such keyword must come from the where clause
        // itself.
        if (mWhereClause != null) {
            mWhereClause.writeSQL(stmt);
        }

        if (mGroupByList != null) {
            stmt.addSQLClause(db.getClauseStringGroupBy())
                .addSQLClause(S);
            mGroupByList.writeSQL(stmt);
        }
        
        // The union's Select writes its own full SELECT. In a union, the GROUP BY above therefore
        // belongs to the first select, and the ORDER BY below follows the whole union text.
        if (mUnionSelect != null) {
            stmt.addSQLClause(db.getClauseStringUnion())
                .addSQLClause(S);
            mUnionSelect.writeSQL(stmt);
        }
        
        if (mOrderByList != null) {
            stmt.addSQLClause(db.getClauseStringOrderBy())
                .addSQLClause(S);
            mOrderByList.writeSQL(stmt);
        }

        // For example, a limit of 10 with an offset of -1 still adds the clause, and the -1 offset
        // is passed on to the database's addLimitOffsetClause.
        if (mLimit > 0 || mOffset > 0) {
            db.addLimitOffsetClause(stmt, mLimit, mOffset);
        }

        if (isForUpdate) {
            stmt.addSQLClause(S).addSQLClause(db.getClauseStringForUpdate());
        }
    }

    void setDistinct(boolean distinct)
    {
	isDistinct = distinct;
    }

    void setForUpdate(boolean forUpdate)
    {
	isForUpdate = forUpdate;
    }

    void setLimit(int inLimit)
    {
        mLimit = inLimit;
    }
    
    void setOffset(int inOffset)
    {
        mOffset = inOffset;
    }

    /**
     * Only the select list and the where clause appear here; tables and the other clauses are left
     * out.
     */
    public String toString() {
        return "Select:" + mSelectList + ":where:" + mWhereClause;
    }
    
    private Select() {

    }
    
}
