package com.ellebex.rolloutexpress.systemmodel.userdb;

import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.HasObjectID;
import com.ellebex.rolloutexpress.persist.Visibility;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.query.BeanProcessor;
import com.ellebex.rolloutexpress.persist.query.MultiObjectQueryImpl;
import com.ellebex.rolloutexpress.persist.query.MultiSelectableObjectQuery;
import com.ellebex.rolloutexpress.persist.query.ObjectOrder;
import com.ellebex.rolloutexpress.persist.query.QueryContext;
import com.ellebex.rolloutexpress.persist.query.builder.ConditionalExpression;
import com.ellebex.util.regex.GlobPattern;

import java.util.Vector;

/**
 * This class represents a "select multiple" query on the user table.
 */
public class MultiUserQuery extends MultiObjectQueryImpl
                            implements MultiSelectableObjectQuery {

    // Exclude the sentinel user from user queries by default.
    // If a specific ID set is provided and the sentinel user is in
    // that set, it is included.
    private boolean mExcludeSentinelUser = true;

    /**
     * Create a query to select all users.
     */
    public static MultiUserQuery all() {
        // all() lists only VISIBLE users, sorted by name ascending; the sentinel user stays
        // excluded.
        MultiUserQuery theQuery = new MultiUserQuery();
        theQuery.setObjectOrder(UserOrder.BY_NAME_ASC);
        theQuery.setVisibilityFilter(Visibility.VISIBLE);
        return theQuery;
    }

    /**
     * Create a query to select the specified set of users.
     */
    static MultiUserQuery byIDs(UserIDSet idSet) {
        // byIDs sets no visibility filter, so hidden users in the set are returned as well.
        return new MultiUserQuery(idSet);
    }

    private Visibility mVisibilityFilter;
    public Visibility getVisibilityFilter() {
        return mVisibilityFilter;
    }
    public void setVisibilityFilter(Visibility visibilityFilter) {
        mVisibilityFilter = visibilityFilter;
    }

    /**
     * A Boolean, not boolean, so null can mean "active and inactive alike"; TRUE or FALSE limits
     * to that state.
     */
    private Boolean mActiveFilter;
    public Boolean getActiveFilter() {
        return mActiveFilter;
    }
    public void setActiveFilter(Boolean activeFilter) {
        mActiveFilter = activeFilter;
    }

    private GlobPattern mNameFilter;
    public GlobPattern getNameFilter() {
        return mNameFilter;
    }
    public void setNameFilter(GlobPattern nameFilter) {
        mNameFilter = nameFilter;
    }

    private boolean getExcludeSentinelUser() {
        return mExcludeSentinelUser;
    }
    private void setExcludeSentinelUser(boolean exclude) {
        mExcludeSentinelUser = exclude;
    }

    /**
     * Objects should be found via static factory methods
     * such as {@link #all()} or {@link #byIDs(UserIDSet)}.
     */
    MultiUserQuery() {
        super(UserTable.DEFAULT, (ConditionalExpression)null,
                                 UserOrder.FACTORY);
    }

    /**
     * Create a query to select a set of users specified by their object IDs.
     */
    MultiUserQuery(UserIDSet idSet) {
        // The exclusion is decided once, from the set given here; without it, a set naming the
        // sentinel user would never return it.
        super(UserTable.DEFAULT, idSet.toIDArray(),
              UserOrder.FACTORY);
        // If the sentinel user is in our ID set, it is OK to find it
        // in this select.  Otherwise, we don't want it!
        setExcludeSentinelUser(!idSet.contains(UserID.USER_SENTINEL_ID));
    }

    /**
     * Only UserOrder values are accepted; any other ObjectOrder fails this cast with a
     * ClassCastException.
     */
    public void setObjectOrder(ObjectOrder inUserOrder) {
        super.setObjectOrder((UserOrder)inUserOrder);
    }

    /**
     * Every condition is ANDed, so filters narrow each other; null filters add nothing.
     */
    protected void addFilterCondition(QueryContext ctx) {
        UserTable t = (UserTable) getTable();

        if (getVisibilityFilter() != null)
            ctx.addAndWhereCondition(
                    t.equals(t.cVisibility(), getVisibilityFilter()));

        if (getActiveFilter() != null)
            ctx.addAndWhereCondition(
                    t.equals(t.cActive(), getActiveFilter().booleanValue()));

        if (getNameFilter() != null)
            ctx.addAndWhereCondition(
                    t.likeLower(t.Username, getNameFilter()));

        // Added last and unaffected by the other filters: the sentinel row is dropped unless byIDs
        // asked for it.
        if (getExcludeSentinelUser())
            ctx.addAndWhereCondition(
                    t.not(t.equals(t.ID, UserID.USER_SENTINEL_ID)));
    }

    /**
     * Returns an array of {@link User} objects.
     */
    public User[] select() throws RPCException, PersistenceManagerException {
        // false marks this as a multi-row result.
        return (User[]) select(new UserBeanProcessor((PersistentUserDataTable) getTable(), false),
                               RemoteUser.class);
    }

    /**
     * Returns an array of {@link User} objects.
     */
    public HasObjectID[] selectObjects() throws RPCException, PersistenceManagerException {
        // Returns the same array as select(), typed as HasObjectID[] for
        // MultiSelectableObjectQuery.
        return (HasObjectID[]) select();
    }
    
    // UserBeanProcessor
    private static class UserBeanProcessor
            extends BeanProcessor
    {
        UserBeanProcessor(PersistentUserDataTable table, boolean isSingleResult) {
            super(table, isSingleResult);
        }

        protected Object mapObject(Object obj)
        {
            //
            // MultiSelectableObjectQuery.selectObjects() returns
            // HasObjectID[], so map each persistent record to a
            // remote user here.
            //
            PersistentUserData thePUD = (PersistentUserData)obj;
            // Each row arrives as PersistentUserData; any other row type fails this cast.
            return new RemoteUser(thePUD.getUserID(),thePUD.toUserData());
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
