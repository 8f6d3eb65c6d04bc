package com.ellebex.rolloutexpress.systemmodel.userdb;

import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.HasObjectID;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.query.BeanProcessor;
import com.ellebex.rolloutexpress.persist.query.MultiObjectQueryImpl;
import com.ellebex.rolloutexpress.persist.query.MultiSelectableObjectQuery;
import com.ellebex.rolloutexpress.persist.query.ObjectOrder;
import com.ellebex.rolloutexpress.persist.query.QueryContext;
import com.ellebex.rolloutexpress.persist.query.builder.ConditionalExpression;
import com.ellebex.rolloutexpress.persist.query.builder.Table;
import com.ellebex.util.regex.GlobPattern;

import java.util.Vector;

/**
 * This class represents a "select multiple" query on the group table.
 */
public class MultiGroupQuery extends MultiObjectQueryImpl
                             implements MultiSelectableObjectQuery {

    /**
     * Create a query to select all groups.
     */
    public static MultiGroupQuery all() {
        // Sorted by name ascending by default; the null condition in the constructor alone would
        // leave the order unset.
        MultiGroupQuery theQuery = new MultiGroupQuery();
        theQuery.setObjectOrder(GroupOrder.BY_NAME_ASC);
        return theQuery;
    }

    /**
     * Create a query to select the specified set of groups.
     */
    static MultiGroupQuery byIDs(GroupID[] IDs) {
        // Unlike all(), no order is set here, so rows come back in whatever order the base query
        // gives.
        return new MultiGroupQuery(IDs);
    }

    private GlobPattern mNameFilter;
    /**
     * A null filter, the default, puts no restriction on group names.
     */
    public GlobPattern getNameFilter() {
        return mNameFilter;
    }
    public void setNameFilter(GlobPattern nameFilter) {
        mNameFilter = nameFilter;
    }

    private GlobPattern mDescriptionFilter;
    public GlobPattern getDescriptionFilter() {
        return mDescriptionFilter;
    }
    public void setDescriptionFilter(GlobPattern descriptionFilter) {
        mDescriptionFilter = descriptionFilter;
    }

    /**
     * Objects should be found via static factory methods
     * such as {@link #all()}.
     *
     * We pass a null expression
     * because that is the "logical" way to represent 'all',
     * but by default the "all" query also sorts;
     * see the {@link #all()} factory method.
     */
    MultiGroupQuery() {
        super(GroupTable.DEFAULT, (ConditionalExpression)null,
                                  GroupOrder.FACTORY);
    }

    /**
     * Create a query to select a set of groups specified by their
     * object IDs.
     */
    MultiGroupQuery(GroupID[] IDs) {
        super(GroupTable.DEFAULT, IDs, GroupOrder.FACTORY);
    }

    /**
     * Only GroupOrder values are accepted; any other ObjectOrder fails this cast with a
     * ClassCastException.
     */
    public void setObjectOrder(ObjectOrder inGroupOrder) {
        super.setObjectOrder((GroupOrder)inGroupOrder);
    }

    /**
     * Each non-null filter is ANDed onto the query, so setting both requires a group to match name
     * and description.
     */
    protected void addFilterCondition(QueryContext ctx) {
        GroupTable t = (GroupTable) getTable();

        if (getNameFilter() != null)
            ctx.addAndWhereCondition(
                    t.likeLower(t.Name, getNameFilter()));

        if (getDescriptionFilter() != null)
            ctx.addAndWhereCondition(
                    t.likeLower(t.Description, getDescriptionFilter()));
    }

    /**
     * Returns an array of {@link Group} objects.
     */
    public Group[] select() throws RPCException, PersistenceManagerException {
        return (Group[]) select(new GroupProcessor(getTable()),
                                RemoteGroup.class);
    }

    /**
     * Returns an array of {@link Group} objects.
     */
    public HasObjectID[] selectObjects() throws RPCException, PersistenceManagerException {
        // Returns the same array as select(), typed as HasObjectID[] for
        // MultiSelectableObjectQuery.
        return (HasObjectID[]) select();
    }
    
    /////////////////////////////////////////////
    // GroupProcessor
    /////////////////////////////////////////////
    private static class GroupProcessor
            extends BeanProcessor
    {
        public GroupProcessor(Table table)
        {
            // false is the isSingleResult flag, as in UserBeanProcessor: this processor collects
            // many rows.
            super(table, false);
        }

        protected Object mapObject(Object obj)
        {
            //
            // MultiSelectableObjectQuery.selectObjects() returns
            // HasObjectID[], so map each persistent record to a
            // remote group here.
            //
            PersistentGroupData thePGD = (PersistentGroupData)obj;
            // Each row arrives as PersistentGroupData; any other row type fails this cast.
            return new RemoteGroup(thePGD.getGroupID(),thePGD.toGroupData());
        }

        /**
         * Before we return the set of objects, process them
         * to convert the set of persistent data objects to remote data
         * objects.
         */
        public Vector getResults()
                throws PersistenceManagerException
        {
            // first lets convert them all!
            mapResults();

            // get them as usual
            return super.getResults();
        }
    }
    
}
