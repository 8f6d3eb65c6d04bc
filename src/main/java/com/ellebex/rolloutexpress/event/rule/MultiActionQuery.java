package com.ellebex.rolloutexpress.event.rule;

import com.ellebex.rolloutexpress.persist.HasObjectID;
import com.ellebex.rolloutexpress.persist.query.MultiObjectQueryImpl;
import com.ellebex.rolloutexpress.persist.query.MultiSelectableObjectQuery;
import com.ellebex.rolloutexpress.persist.query.builder.ConditionalExpression;

/**
 * <code>MultiActionQuery</code> is a concrete implementation of
 * <code>MultiSelectableObjectQuery</code> for
 * {@link com.ellebex.rolloutexpress.event.rule.PersistentActionMetaDataTable}.
 *
 */
public class MultiActionQuery extends MultiObjectQueryImpl
    implements MultiSelectableObjectQuery {

    // constructors

    /**
     * Build a new all action query.
     *
     * @return The all query.
     */
    public static MultiActionQuery all() {
        // A null where clause selects every row of the default action table.
        return new MultiActionQuery(PersistentActionMetaDataTable.DEFAULT,
                                                  (ConditionalExpression)null);
    }

    /**
     * Build a new by IDs action query.
     *
     * @param IDs       The array of IDs to use in the query.
     *
     * @return The by IDs query.
     */
    public static MultiActionQuery byIDs(ActionID[] IDs) {
        // Restricts the selection to rows whose object IDs are in IDs.
        return new MultiActionQuery(PersistentActionMetaDataTable.DEFAULT,
                                                  IDs);
    }

    /**
     * Build a new multi action query using the given table.
     *
     * @param table         The table to use in the query.
     * @param whereClause   The condition to use in the where clause of the
     *                      query statement.
     */
    /* package */ MultiActionQuery(PersistentActionMetaDataTable table,
                                   ConditionalExpression whereClause) {
        super(table, whereClause, null);
    }

    /**
     * Build a new multi action query using the given table.
     *
     * @param table The table to use in the query.
     * @param IDs   The array of IDs to use in the query.
     */
    /* package */ MultiActionQuery(PersistentActionMetaDataTable table,
                                   ActionID[] IDs) {
        super(table, IDs, null);
    }

    // implements MultiSelectableObjectQuery
    public HasObjectID[] selectObjects()
        throws com.ellebex.rolloutexpress.net.rpc.RPCException,
               com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException {
        // The result is cast to HasObjectID[].
        return (HasObjectID[])selectBeans(PersistentActionMetaData.class);
    }
}
