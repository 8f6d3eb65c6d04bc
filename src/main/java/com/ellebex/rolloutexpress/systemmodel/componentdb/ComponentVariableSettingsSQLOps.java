/*
 * Builds queries for the component variable settings table: conditions on component id and name,
 * order-by lists, and a query that gathers the distinct names under one component. DEFAULT is the
 * unaliased shared instance returned by instance(), while instance(alias) returns a new aliased
 * table. getNamesByComp selects the Name column and feeds the rows to a private ResultSetProcessor
 * that collects them in a HashSet.
 */
package com.ellebex.rolloutexpress.systemmodel.componentdb;

import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.query.QueryContext;
import com.ellebex.rolloutexpress.persist.query.builder.ConditionalExpression;
import com.ellebex.rolloutexpress.persist.query.builder.OrderByList;
import com.ellebex.rolloutexpress.persist.query.builder.ResultSetProcessor;
import com.ellebex.rolloutexpress.persist.query.builder.StringColumn;
import com.ellebex.rolloutexpress.persist.query.builder.Table;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashSet;

class ComponentVariableSettingsSQLOps extends ComponentVariableSettingsImplTable
{
    public ComponentVariableSettingsSQLOps(String inAlias)
    {
        super(inAlias);
    }

    private ComponentVariableSettingsSQLOps()
    {
        this(null);
    }

    public static final ComponentVariableSettingsSQLOps DEFAULT = new ComponentVariableSettingsSQLOps();

    public Table instance()
    {
        return DEFAULT;
    }

    public Table instance(String inAlias)
    {
        return new ComponentVariableSettingsSQLOps(inAlias);
    }

    public ConditionalExpression isInComp(ComponentID inCompID)
    {
        return equals(ComponentID, inCompID);
    }

    public ConditionalExpression isInComps(ComponentID[] inCompIDs)
    {
        return emptyIn(ComponentID, rList(inCompIDs));
    }

    public ConditionalExpression isNameAndComp(String inName, ComponentID compID)
    {
        // Joins the name test and the component test with and, so a row matches only when both
        // hold.
        return and(equals(Name, inName), isInComp(compID));
    }

    public OrderByList orderByCompAsc(QueryContext ctx)
    {
        // Component id is the primary key of the sort, and name ascending breaks ties within one
        // component.
        return oList(
            orderByAsc(ComponentID)).add(
                orderByNameAsc(ctx));
    }

    public OrderByList orderByNameAsc(QueryContext ctx)
    {
        return dictOrderAsc(Name);
    }

    public OrderByList orderByNameDesc(QueryContext ctx)
    {
        return dictOrderDesc(Name);
    }

    // custom method 'getNamesByComp'
    // =========================================================================

    public HashSet getNamesByComp(ComponentID inCompID)
        throws PersistenceManagerException
    {
        StringProcessor sp = new StringProcessor();
        // Only the Name column is selected, which is why the processor reads column 1.
        execute(select(sList(Name), where(isInComp(inCompID))),
                sp);
        return sp.getResults();
    }

    private static class StringProcessor extends ResultSetProcessor
    {
        private HashSet mResults = new HashSet();

        public void processResultSet(ResultSet inResultSet)
            throws SQLException
        {
            // Every row is added to a set, so duplicate names collapse into one entry, and no rows
            // gives an empty set rather than null.
            while (inResultSet.next())
            {
                mResults.add(StringColumn.getValue(inResultSet, 1));
            }
        }

        public HashSet getResults()
        {
            return mResults;
        }
    }
}
