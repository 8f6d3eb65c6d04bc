package com.ellebex.rolloutexpress.event.rule;

import com.ellebex.rolloutexpress.persist.HasObjectID;
import com.ellebex.rolloutexpress.persist.query.MultiObjectQueryImpl;
import com.ellebex.rolloutexpress.persist.query.MultiSelectableObjectQuery;
import com.ellebex.rolloutexpress.persist.query.builder.ConditionalExpression;

/**
 * <code>MultiCriteriaQuery</code> is a concrete implementation of
 * <code>MultiSelectableObjectQuery</code> for
 * {@link com.ellebex.rolloutexpress.event.rule.PersistentCriteriaMetaDataTable}.
 *
 */
public class MultiCriteriaQuery extends MultiObjectQueryImpl
    implements MultiSelectableObjectQuery {

    // constructors
    /**
     * Build a new all criteria query.
     *
     * @return The all query.
     */
    public static MultiCriteriaQuery all() {
        // A null where clause selects every row of the default criteria table.
        return new MultiCriteriaQuery(PersistentCriteriaMetaDataTable.DEFAULT,
                                                      (ConditionalExpression)null);
    }

    /**
     * Build a new by IDs criteria query.
     *
     * @param IDs       The array of IDs to use in the query.
     *
     * @return The by IDs query.
     */
    public static MultiCriteriaQuery byIDs(CriteriaID[] IDs) {
        // Restricts the selection to rows whose object IDs are in IDs.
        return new MultiCriteriaQuery(PersistentCriteriaMetaDataTable.DEFAULT,
                                                      IDs);
    }

    /**
     * Build a new multi criteria query using the given table.
     *
     * @param table         The table to use in the query.
     * @param whereClause   The condition to use in the where clause of the
     *                      query statement.
     */
    /* package */ MultiCriteriaQuery(PersistentCriteriaMetaDataTable table,
                                ConditionalExpression whereClause) {
        super(table, whereClause, null);
    }

    /**
     * Build a new multi criteria query using the given table.
     *
     * @param table The table to use in the query.
     * @param IDs   The array of IDs to use in the query.
     */
    /* package */ MultiCriteriaQuery(PersistentCriteriaMetaDataTable table,
                                CriteriaID[] IDs) {
        super(table, IDs, null);
    }

    // implements MultiSelectableObjectQuery
    public HasObjectID[] selectObjects()
        throws com.ellebex.rolloutexpress.net.rpc.RPCException,
               com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException {
        return (HasObjectID[])selectBeans(PersistentCriteriaMetaData.class);
    }
}
