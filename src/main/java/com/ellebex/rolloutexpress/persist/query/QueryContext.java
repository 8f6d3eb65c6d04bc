package com.ellebex.rolloutexpress.persist.query;

import com.ellebex.rolloutexpress.persist.query.builder.ConditionalExpression;
import com.ellebex.rolloutexpress.persist.query.builder.QueryBuilder;
import com.ellebex.rolloutexpress.persist.query.builder.ScalarExp;
import com.ellebex.rolloutexpress.persist.query.builder.SelectList;
import com.ellebex.rolloutexpress.persist.query.builder.Table;
import com.ellebex.rolloutexpress.persist.query.builder.TableClause;
import com.ellebex.rolloutexpress.persist.query.builder.TableList;
import com.ellebex.rolloutexpress.persist.query.builder.WhereClause;

/**
 * Class containing the information needed to construct a query from
 * order classes or filter classes.
 *
 */
public class QueryContext
{
    /** List of tables to query from */
    private TableList mTableList;
    /** Where clause conditional expression */
    private ConditionalExpression mWhereCondition;
    /** Select list for the query */
    private SelectList mSelectList;
    /** Object that the filter and order object can use to pass info to the subselect queries. */
    private Object mClientContext;

    /**
     * Creates a new <code>QueryContext</code>.
     *
     * @param inSelectList the select list for the query.  All columns in
     *                     this will be retrieved by the query.
     * @param inTables the initial list of tables to be used in this
     *                 query.
     * @param inWhere the initial where condition to be used in this
     *                query, or null if none exists.
     * @param inClientContext extra data to pass to the subquery processors.
     */
    QueryContext(SelectList inSelectList, TableList inTables,
                 ConditionalExpression inWhere,
                 Object inClientContext)
    {
        // The select list and table list are required. The where condition may start null.
        if ((inSelectList == null) || (inTables == null)) {
            throw new NullPointerException();
        }
        mSelectList = inSelectList;
        mTableList = inTables;
        mWhereCondition = inWhere;
        mClientContext = inClientContext;
    }

    /**
     * Adds the given table to the list of tables to be selected from.
     *
     * @param inTable the table to add
     */
    public void addTable(TableClause inTable)
    {
        if (inTable == null) {
            throw new NullPointerException();
        } else {
            // The field is replaced by the list tList returns, so callers should read getTableList
            // again after adding a table.
            mTableList = QueryBuilder.tList(mTableList, inTable);
        }
    }

    /**
     * Adds the given conditional expression to the where clause of the
     * overall query AND'd with any existing conditions.  If there is no
     * existing condition, the given one is used.
     *
     * @param inExp the conditional expression to add.
     */
    public void addAndWhereCondition(ConditionalExpression inExp)
    {
        if (inExp == null) {
            throw new NullPointerException();
        } else if (mWhereCondition == null) {
            // The first condition is stored as-is and later calls nest around it: adding a, b, c
            // gives and(and(a, b), c).
            mWhereCondition = inExp;
        } else {
            mWhereCondition = QueryBuilder.and(mWhereCondition, inExp);
        }
    }

    /**
     * Adds the given conditional expression to the where clause of the
     * overall query OR'd with any existing conditions.  If there is no
     * existing condition, the given one is used.
     *
     * @param inExp the conditional expression to add.
     */
    public void addOrWhereCondition(ConditionalExpression inExp)
    {
        if (inExp == null) {
            throw new NullPointerException();
        } else if (mWhereCondition == null) {
            mWhereCondition = inExp;
        } else {
            // ORs with everything accumulated so far. After a and b were ANDed, adding c gives (a
            // AND b) OR c, which widens the earlier restrictions too.
            mWhereCondition = QueryBuilder.or(mWhereCondition, inExp);
        }
    }

    /**
     * Adds the given expression to the select list for the query.  This
     * will be added as a field to be retrieved in addition to those
     * present by default or specified previously.
     *
     * @param inExp the expression to add to the select list.
     */
    public void addToSelectList(ScalarExp inExp)
    {
        if (inExp == null) {
            throw new NullPointerException();
        } else {
            // mSelectList is changed in place, so the SelectList passed to the constructor sees
            // the addition.
            mSelectList.add(inExp);
        }
    }

    /**
     * Adds all columns of the given table to the select list for the query.
     * This can be done in place of, but is complementary to,
     * {@link #addToSelectList(ScalarExp)}.
     *
     * @param inTable the table whose columns are all to be added to the
     *                select list.
     */
    public void addAllColumnsToSelectList(Table inTable)
    {
        if (inTable == null) {
            throw new NullPointerException();
        } else {
            mSelectList.add(inTable.allColumns());
        }
    }

    /**
     * Returns the current list of tables used in the query.
     *
     * @return the current list of tables used in the query.
     */
    TableList getTableList()
    {
        return mTableList;
    }

    /**
     * Returns the first table in the list of tables used in the query.
     * This table is special in that all others should be related back to
     * it to avoid doing a Cartesian product in the query.
     *
     * @return the first table in the list of tables used in the query.
     */
    public Table getFirstTable()
    {
        // Assumes the first entry is a Table; otherwise the cast throws ClassCastException.
        // Default orders sort on this table.
        return (Table)mTableList.elementAt(0);
    }

    /**
     * Returns the current condition used in the where clause of the query.
     * This should only be used by the Order and Filter classes to decorate
     * the condition and not as a way of leaking implementation details of
     * the query builder.
     *
     * @return the current condition used in the where clause of the query.
     */
    ConditionalExpression getWhereCondition()
    {
        return mWhereCondition;
    }

    /**
     * Returns the current select list used in the query.
     *
     * @return the current select list used in the query.
     */
    SelectList getSelectList() {
        return mSelectList;
    }

    /**
     * Looks up the table with the given type in the list of tables for
     * this query and returns it.
     */
    public Table getTableOfType(Class inTableClass) {
        // Lookup is delegated to TableList, which decides the result when several tables share a
        // type.
        return mTableList.getTableOfType(inTableClass);
    }

    // Returns a new where clause for the where condition currently
    // in this context or null if this has not condition yet.
    WhereClause getWhereClause() {
        // Null when no condition was added, so the select can be built without a WHERE.
        return (mWhereCondition == null) ? null : QueryBuilder.where(mWhereCondition);
    }
    
    public Object getClientContext()
    {
        // Opaque here; only the filters and orders give it meaning.
        return mClientContext;
    }
}
