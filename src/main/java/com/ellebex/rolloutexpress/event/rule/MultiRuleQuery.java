package com.ellebex.rolloutexpress.event.rule;

import com.ellebex.rolloutexpress.persist.HasObjectID;
import com.ellebex.rolloutexpress.persist.query.MultiObjectQueryImpl;
import com.ellebex.rolloutexpress.persist.query.MultiSelectableObjectQuery;
import com.ellebex.rolloutexpress.persist.query.builder.ConditionalExpression;

/**
 * <code>MultiRuleQuery</code> is a concrete implementation of
 * <code>MultiSelectableObjectQuery</code> for
 * {@link com.ellebex.rolloutexpress.event.rule.PersistentRuleMetaDataTable}.
 *
 */
public class MultiRuleQuery extends MultiObjectQueryImpl
    implements MultiSelectableObjectQuery {

    // constructors
    /**
     * Build a new all rule query.
     *
     * @return The all query.
     */
    public static MultiRuleQuery all() {
        // A null where clause selects every row of the default rule table.
        return new MultiRuleQuery(PersistentRuleMetaDataTable.DEFAULT,
                                                  (ConditionalExpression)null);
    }

    /**
     * Build a new by IDs rule query.
     *
     * @param IDs       The array of IDs to use in the query.
     *
     * @return The by IDs query.
     */
    public static MultiRuleQuery byIDs(RuleID[] IDs) {
        // Restricts the selection to rows whose object IDs are in IDs.
        return new MultiRuleQuery(PersistentRuleMetaDataTable.DEFAULT,
                                                  IDs);
    }

    /**
     * Build a new multi rule query using the given table.
     *
     * @param table         The table to use in the query.
     * @param whereClause   The condition to use in the where clause of the
     *                      query statement.
     */
    /* package */ MultiRuleQuery(PersistentRuleMetaDataTable table,
                                ConditionalExpression whereClause) {
        super(table, whereClause, null);
    }

    /**
     * Build a new multi rule query using the given table.
     *
     * @param table The table to use in the query.
     * @param IDs   The array of IDs to use in the query.
     */
    /* package */ MultiRuleQuery(PersistentRuleMetaDataTable table,
                                RuleID[] IDs) {
        super(table, IDs, null);
    }

    // implements MultiSelectableObjectQuery
    public HasObjectID[] selectObjects()
        throws com.ellebex.rolloutexpress.net.rpc.RPCException,
               com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException {
        return (HasObjectID[])selectBeans(PersistentRuleMetaData.class);
    }

    /**
     * Like selectObjects, but returns each persistent rule in its RPC form. Result order is kept,
     * and an empty result gives an empty array.
     */
    public com.ellebex.rolloutexpress.event.rule.RuleMetaData[] select()
        throws com.ellebex.rolloutexpress.net.rpc.RPCException,
               com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException {
        // The cast relies on selectBeans returning an array of PersistentRuleMetaData for this
        // class.
        PersistentRuleMetaData [] prmd =
            (PersistentRuleMetaData []) selectBeans(PersistentRuleMetaData.class);

        // convert this to a array of rule meta data
        RuleMetaData [] rmd;

        // make room for the converted array
        rmd = new RuleMetaData[prmd.length];

        // convert the array
        for ( int i = 0; i < prmd.length; i++ ) {
            rmd[i] = prmd[i].toRPCSerializable();
        } // for

        return rmd;
    }
}
