/*
 * Builds queries over the difference table that select Difference objects in one of three ways.
 * They select all rows, rows with given IDs, or rows whose ID appears in event records of one job
 * with the difference-found event type. Each factory sets ordering by type ascending before
 * returning, and select casts the selected beans to Difference.
 */
package com.ellebex.rolloutexpress.difference;

import com.ellebex.rolloutexpress.event.ROXDifferenceFoundEvent;
import com.ellebex.rolloutexpress.event.ROXEventFactoryTable;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.HasObjectID;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.query.MultiObjectQueryImpl;
import com.ellebex.rolloutexpress.persist.query.MultiSelectableObjectQuery;
import com.ellebex.rolloutexpress.persist.query.ObjectOrder;
import com.ellebex.rolloutexpress.persist.query.builder.ConditionalExpression;

/**
 * Query to find multiple <code>Difference</code> objects
 *
 * <pre>
 *  select DifferenceID from the event table
 *  where DifferenceJobID = ? and EventType = 'com.ellebex.rolloutexpress.event.ROXDifferenceFoundEvent'
 * </pre>
 */
public class MultiDifferenceQuery extends MultiObjectQueryImpl implements MultiSelectableObjectQuery {

    /**
     * Alias used for the difference table in the generated queries; shared by every instance.
     */
    private static final DifferenceTable TABLE = new DifferenceTable("dT");

    /**
     * Event table with its own alias, used only in the byJobID subquery.
     */
    private static final ROXEventFactoryTable events = new ROXEventFactoryTable("et");

    static MultiDifferenceQuery all() {
        // The cast picks the condition constructor over the ID-array one, which a bare null could
        // not choose between.
        MultiDifferenceQuery result = new MultiDifferenceQuery((ConditionalExpression)null);
        result.setObjectOrder(DifferenceOrder.BY_TYPE_ASC);
        return result;
    }

    static MultiDifferenceQuery byIDs(DifferenceID[] IDs) {
        MultiDifferenceQuery result = new MultiDifferenceQuery(IDs);
        result.setObjectOrder(DifferenceOrder.BY_TYPE_ASC);
        return result;
    }

    static MultiDifferenceQuery byJobID(DifferenceJobID inJobID) {
        // Keeps difference rows whose ID is in the inner select. That select returns DifferenceID
        // values from events whose job ID string equals inJobID and whose event type is the fully
        // qualified class name of ROXDifferenceFoundEvent.
        MultiDifferenceQuery result = new MultiDifferenceQuery(
            DifferenceTable.in(TABLE.ID,
                     events.select(
                         ROXEventFactoryTable.sList(events.DifferenceID),
                         ROXEventFactoryTable.where(
                             ROXEventFactoryTable.and(
                                 ROXEventFactoryTable.equals(events.DifferenceJobID, inJobID.toString()),
                                 ROXEventFactoryTable.equals(events.EventType, ROXDifferenceFoundEvent.class.getName()))))));
        result.setObjectOrder(DifferenceOrder.BY_TYPE_ASC);
        return result;
    }

    private MultiDifferenceQuery(ConditionalExpression condition) {
        super(TABLE, condition, DifferenceOrder.FACTORY);
    }

    private MultiDifferenceQuery(DifferenceID[] ids) {
        super(TABLE, ids, DifferenceOrder.FACTORY);
    }

    public void setObjectOrder(ObjectOrder order) {
        // Accepts only DifferenceOrder; any other ObjectOrder throws ClassCastException here.
        super.setObjectOrder((DifferenceOrder) order);
    }

    public Difference[] select() throws RPCException, PersistenceManagerException {
        return (Difference[]) selectBeans(Difference.class);
    }

    public HasObjectID[] selectObjects() throws RPCException, PersistenceManagerException {
        // Returns the Difference array as the generic HasObjectID result.
        return select();
    }

}
