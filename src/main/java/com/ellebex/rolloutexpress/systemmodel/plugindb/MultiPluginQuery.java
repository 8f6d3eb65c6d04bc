/*
 * Queries many plugins in the pluginT table and returns them either as full Plugin objects or as
 * SummaryPlugin summaries. Instances come from the all or byIDs factories. select and
 * selectSummaryView each hand a processor of the matching kind to the inherited select and cast
 * the array it returns.
 */
package com.ellebex.rolloutexpress.systemmodel.plugindb;

import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.HasObjectID;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.query.MultiObjectQueryImpl;
import com.ellebex.rolloutexpress.persist.query.MultiSelectableObjectQuery;
import com.ellebex.rolloutexpress.persist.query.ObjectOrder;
import com.ellebex.rolloutexpress.persist.query.builder.ConditionalExpression;

public class MultiPluginQuery
extends MultiObjectQueryImpl
implements MultiSelectableObjectQuery {



    private static final PluginSQLOps TABLE = new PluginSQLOps("pluginT");



    /**
     * A null condition selects every row, with results ordered by name ascending; byIDs sets no
     * order of its own.
     */
    public static MultiPluginQuery all() {
        MultiPluginQuery result = new MultiPluginQuery((ConditionalExpression)null);
        result.setObjectOrder(PluginOrder.BY_NAME_ASC);
        return result;
    }

    static MultiPluginQuery byIDs(PluginID[] IDs) {
        return new MultiPluginQuery(IDs);
    }

    private MultiPluginQuery(ConditionalExpression condition) {
        super(TABLE, condition, PluginOrder.FACTORY);
    }

    private MultiPluginQuery(PluginID[] IDs) {
        super(TABLE, IDs, PluginOrder.FACTORY);
    }


    public Plugin[] select()
            throws RPCException,
                   PersistenceManagerException {
        return (Plugin[]) select(
            new CompletePluginProcessor(getTable(), false),
            Plugin.class);
    }



    public SummaryPlugin[] selectSummaryView()
            throws RPCException,
                   PersistenceManagerException {
        return (SummaryPlugin[]) select(
            new SummaryPluginProcessor(getTable(), false),
            SummaryPlugin.class);
    }




    /**
     * Only PluginOrder values are accepted; any other ObjectOrder fails the cast with a
     * ClassCastException.
     */
    public void setObjectOrder(ObjectOrder order) {
        super.setObjectOrder((PluginOrder)order);
    }
    /**
     * Gives the generic query interface the full Plugin objects from select.
     */
    public HasObjectID[] selectObjects()
    throws RPCException,
           PersistenceManagerException {
        return select();
    }
}
