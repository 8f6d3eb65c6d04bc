/*
 * Builds a multi-row select on the session variable descriptor table, optionally narrowed by glob
 * filters on name and description. all() creates the query with no base condition and a
 * name-ascending order, and callers may set filters before selecting. select and selectSummaryView
 * run the same query and filters, differing only in the processor's third flag and the array
 * element class. addFilterCondition ANDs one condition per non-null filter and then always
 * excludes one fixed descriptor name, whatever filters are set.
 */
package com.ellebex.rolloutexpress.systemmodel.userdb;

import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.query.MultiObjectQueryImpl;
import com.ellebex.rolloutexpress.persist.query.ObjectOrderFactory;
import com.ellebex.rolloutexpress.persist.query.QueryContext;
import com.ellebex.rolloutexpress.persist.query.builder.ConditionalExpression;
import com.ellebex.util.regex.GlobPattern;

/**
 * This class represents a "select multiple" query on the SessionVarDescriptor table.
 */
public class MultiSessionVarDescriptorQuery extends MultiObjectQueryImpl {
    
    /**
     * A null filter means no restriction; addFilterCondition adds a condition only when a pattern
     * is set.
     */
    private GlobPattern mNameFilter;
    private GlobPattern mDescriptionFilter;

    /**
     * Create a query to select all sessionVarDescriptors.
     */
    public static MultiSessionVarDescriptorQuery all() {
        // The null condition gives no base WHERE clause, so every row matches until filters and
        // the fixed-name exclusion are applied.
        MultiSessionVarDescriptorQuery theQuery =
            new MultiSessionVarDescriptorQuery(
                SessionVarDescriptorSQLOps.DEFAULT, null,
                SessionVarDescriptorOrder.FACTORY
            );
        theQuery.setObjectOrder(SessionVarDescriptorOrder.BY_NAME_ASC);
        return theQuery;
    }

    /**
     * Private, so instances come only from all().
     */
    private MultiSessionVarDescriptorQuery(SessionVarDescriptorSQLOps table,
                                           ConditionalExpression condition,
                                           ObjectOrderFactory orderFactory) {
        super(table, condition, orderFactory);
    }

    public GlobPattern getNameFilter() {
        return mNameFilter;
    }
    public void setNameFilter(GlobPattern nameFilter) {
        mNameFilter = nameFilter;
    }

    public GlobPattern getDescriptionFilter() {
        return mDescriptionFilter;
    }
    public void setDescriptionFilter(GlobPattern descriptionFilter) {
        mDescriptionFilter = descriptionFilter;
    }

    /**
     * Returns an array of {@link SessionVarDescriptor} objects.
     */
    public SessionVarDescriptor[] select() throws RPCException, PersistenceManagerException {
        // The third processor flag is false here and true in selectSummaryView; this flag and the
        // result class are the only differences between the two selects.
        SessionVarDescriptorProcessor processor =
            new SessionVarDescriptorProcessor(getTable(), false, false);
        // The result array is typed to the descriptor class.
        return (SessionVarDescriptor[])
            select(processor,
                   SessionVarDescriptor.class);
    }
    
    /**
     * Returns an array of {@link SummarySessionVarDescriptor} objects.
     */
    public SummarySessionVarDescriptor[] selectSummaryView()
            throws RPCException, PersistenceManagerException {
        SessionVarDescriptorProcessor processor =
            new SessionVarDescriptorProcessor(getTable(), false, true);
        return (SummarySessionVarDescriptor[])
            select(processor,
                   SummarySessionVarDescriptor.class);
    }
    
    protected void addFilterCondition(QueryContext ctx) {
        GlobPattern nameFilter = getNameFilter();
        GlobPattern descFilter = getDescriptionFilter();

        // The table is looked up from the context by type instead of getTable(), so the conditions
        // refer to the table instance registered in this query's context.
        SessionVarDescriptorSQLOps table =
            (SessionVarDescriptorSQLOps)
                ctx.getTableOfType(SessionVarDescriptorSQLOps.class);
        // Conditions are ANDed, so with both filters set a row must match both patterns.
        if (nameFilter != null) {
            ctx.addAndWhereCondition(table.matchName(nameFilter));
        }

        if (descFilter != null) {
            ctx.addAndWhereCondition(table.matchDescription(descFilter));
        }

        // never return the internal password-change detection variable
        ctx.addAndWhereCondition(
                SessionVarDescriptorSQLOps.not(
                    table.isName("sys:detectpasschange")
                ));
    }
}
