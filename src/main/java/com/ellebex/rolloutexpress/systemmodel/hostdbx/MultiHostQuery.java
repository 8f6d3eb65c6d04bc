package com.ellebex.rolloutexpress.systemmodel.hostdbx;

import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.HasObjectID;
import com.ellebex.rolloutexpress.persist.StandardObject;
import com.ellebex.rolloutexpress.persist.Visibility;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.query.MultiSelectableObjectQuery;
import com.ellebex.rolloutexpress.persist.query.MultiStandardObjectQueryImpl;
import com.ellebex.rolloutexpress.persist.query.NoResultsFoundException;
import com.ellebex.rolloutexpress.persist.query.ObjectOrder;
import com.ellebex.rolloutexpress.persist.query.QueryContext;
import com.ellebex.rolloutexpress.persist.query.builder.ConditionalExpression;

/**
 * Server-side implementation of multiHost query.
 */
public class MultiHostQuery
    extends MultiStandardObjectQueryImpl
    implements MultiSelectableObjectQuery
{
    //
    // Singleton statics
    //


    /** Table object used by this query.  All {@link SQLOps SQLOps} generation
     * in this class will be done using this table instance.
     */
    private static final HostSQLOps TABLE = new HostSQLOps("hostT");


    /** Create a query for all hosts. */
    public static MultiHostQuery all()
    {
        // The cast is needed because a bare null would match both private constructors
        // (ConditionalExpression and HostIDSet) and not compile. A null condition puts no
        // restriction on which hosts are selected.
        MultiHostQuery result = new MultiHostQuery((ConditionalExpression) null);
        result.setObjectOrder(HostOrder.BY_APP_TYPE_ASC);
        // Only all() restricts results to visible hosts. The other factories here set no
        // visibility filter.
        result.setVisibilityFilter(Visibility.VISIBLE);
        return result;
    }


    /** Create a query for the specified type of hosts. */
    static MultiHostQuery byType(HostTypeID ID)
    {
        HostSQLOps table = TABLE;
        // No object order is set here, unlike most other factories in this class.
        return new MultiHostQuery(table.isType(ID));
    }


    /** Create a query for the hosts with the specified IDs. */
    static MultiHostQuery byIDs(HostIDSet ids)
    {
        return new MultiHostQuery(ids);
    }


    /** Create a query for hosts which match a search description. */
    static MultiHostQuery byCriteria(HostSearchCriteria crit)
    {
        ConditionalExpression cond;
        cond = crit.getConditional(TABLE);
        MultiHostQuery result = new MultiHostQuery(cond);
        result.setObjectOrder(HostOrder.BY_NAME_ASC);
        return result;
    }


    /** Create a query for the hosts associated with a hostSearch object. */
    static MultiHostQuery bySearch(HostSearchID searchID)
        throws RPCException, PersistenceManagerException
    {
        ConditionalExpression cond = null;
        try {
            // If the saved search does not exist, NoResultsFoundException is caught below and the
            // call does not fail.
            HostSearch search = searchID.getByIDQuery().select();
            HostSearchCriteria crit = search.getCriteria();
            cond = crit.getConditional(TABLE);
        } catch (NoResultsFoundException ex) {
            HostSQLOps table = TABLE;
            // A missing search falls back to the table's none() condition instead of propagating
            // the exception.
            cond = table.none();
        }
        MultiHostQuery result = new MultiHostQuery(cond);
        result.setObjectOrder(HostOrder.BY_NAME_ASC);
        return result;
    }


    /** Create a query for the explicit member hosts of a host set. */
    static MultiHostQuery byMembers(HostSetImpl hs)
        throws PersistenceManagerException, RPCException
    {
        HostSQLOps table = TABLE;
        ConditionalExpression cond = table.isMemberOf(hs);

        MultiHostQuery result = new MultiHostQuery(cond);
        result.setObjectOrder(HostOrder.BY_NAME_ASC);
        return result;
    }


    /** Create a query for the hosts which
     * <ul>
     * <li>are a member of the first host set and
     * </li>
     * <li>are not a member of the second hostset
     * </li>
     * </ul>
     */
    static MultiHostQuery byExclusiveMembersOf(HostSetID inSet,
                                               HostSetID notInSet)
        throws PersistenceManagerException, RPCException
    {
        HostSQLOps table = TABLE;
        ConditionalExpression cond;
        cond = table.isExclusiveMemberOf(inSet, notInSet);

        return new MultiHostQuery(cond);
    }


    /** Create a query to get the hosts associated with a host set. */
    static MultiHostQuery byHostSet(HostSetID hostSetID)
        throws PersistenceManagerException, RPCException
    {
        HostSQLOps table = TABLE;
        ConditionalExpression cond = table.isMemberOf(hostSetID);

        MultiHostQuery result = new MultiHostQuery(cond);
        result.setObjectOrder(HostOrder.BY_NAME_ASC);
        return result;
    }


    /** Create a query for hosts associated with a non-application parent host. */
    static MultiHostQuery byParentID(HostID parentID)
    {
        HostSQLOps table = TABLE;
        ConditionalExpression cond = table.isChildOf(parentID);

        MultiHostQuery result = new MultiHostQuery(cond);
        result.setObjectOrder(HostOrder.BY_NAME_ASC);
        return result;
    }


    /** Create a query for hosts associated with an application parent host. */
    static MultiHostQuery byAppParent(HostID inParentID)
    {
        HostSQLOps table = TABLE;
        AppInstanceSQLOps aiTable = AppInstanceSQLOps.DEFAULT;

        // A host is selected only if its ID appears in the subquery of application children of
        // inParentID.
        ConditionalExpression cond = table.in(table.ID, aiTable.getAppChildren(inParentID));

        MultiHostQuery result = new MultiHostQuery(cond);
        result.setObjectOrder(HostOrder.BY_NAME_ASC);
        return result;
    }


    //
    // Members
    //
    /** Application types to filter on. */
    private AppType[] mAppTypeFilter;


    /** Host type ID to filter on, or null to include all host types. */
    private HostTypeID mHostTypeFilter;


    /** HostSet to filter on, or null to include all hosts. */
    private HostSetID mHostSetFilter;


    /**
     * Set to true to exclude the sentinel host from the query.
     */
    private boolean mExcludeSentinelHost = true;


    //
    // Constructors
    //
    private MultiHostQuery(ConditionalExpression condition)
    {
        // Condition-based queries keep the field default, so addFilterCondition excludes the
        // sentinel host.
        super(TABLE, condition, HostOrder.FACTORY);
    }


    private MultiHostQuery(HostIDSet idSet)
    {
        super(TABLE, idSet.toIDArray(), HostOrder.FACTORY);

        setExcludeSentinelHost(idSet.contains(Host.HOST_SENTINEL_ID));
    }


    //
    // MultiSelectableObjectQuery Implementation
    //

    /** @see MultiSelectableObjectQuery#setObjectOrder */
    public void setObjectOrder(ObjectOrder order)
    {
        // Only HostOrder values are accepted. An order for another object type fails here with a
        // ClassCastException.
        super.setObjectOrder((HostOrder) order);
    }



    //
    // Public Methods
    //


    /** Return the current list of application types that will be filtered. */
    public AppType[] getAppTypeFilter()
    {
        // Returns a copy so callers cannot change the filter in place. Null still means no
        // app-type filtering.
        return mAppTypeFilter==null ? null : mAppTypeFilter.clone();
    }


    /** Filter results by results with any of the specified application types. */
    public void setAppTypeFilter(AppType[] appTypeFilter)
    {
        if (appTypeFilter!=null) {
            // The array is copied so later changes by the caller do not affect this query. Passing
            // null clears the filter.
            appTypeFilter = appTypeFilter.clone();
        }
        mAppTypeFilter = appTypeFilter;
    }


    /**
     * Return the current host type ID to filter on, or null if no filtering
     * is being performed.
     */
    public HostTypeID getHostTypeFilter()
    {
        return mHostTypeFilter;
    }


    /** Only return hosts of this type. */
    public void setHostTypeFilter(HostTypeID hostTypeFilter)
    {
        mHostTypeFilter = hostTypeFilter;
    }


    /**
     * Return the current hostSetID to filter on, or null if no filtering
     * is being performed.
     */
    public HostSetID getHostSetFilter()
    {
        return mHostSetFilter;
    }


    /** Only return hosts that are members of the specified hostSet. */
    public void setHostSetFilter(HostSetID hostSetFilter)
    {
        mHostSetFilter = hostSetFilter;
    }


    //
    // MultiSelectableObjectQuery implementation
    //

    /**
     * Implementation of {@link StandardObjectQueryImpl#selectStandardObjectView
     * StandardObjectQueryImpl.selectStandardObjectView}.  Returns the same
     * thing as {@link #selectSummaryView selectSummaryView()} on this class.
     */
    public StandardObject[] selectStandardObjectView()
        throws RPCException, PersistenceManagerException
    {
        return selectSummaryView();
    }


    //
    // Private Methods
    //

    /**
     * If true, the sentinel host should be excluded from the query result.
     */
    private boolean getExcludeSentinelHost()
    {
        return mExcludeSentinelHost;
    }


    /**
     * Set the flag to indicate if the sentinel host should be excluded
     * from the query result.
     */
    private void setExcludeSentinelHost(boolean exclude)
    {
        mExcludeSentinelHost = exclude;
    }


    //
    // MultiSelectableObjectQuery Implementation
    //

    public Host[] select()
        throws RPCException, PersistenceManagerException
    {
        CompleteHostProcessor proc = new CompleteHostProcessor(getTable(),false);
        return (Host[]) select(proc, Host.class);
    }

    /**
     * Implementation of query.
     *
     * @return the SummaryHost objects that were selected, or an empty
     *  array if no records were found matching the criteria set on this
     *  query.
     *
     * @exception RPCException if there was an error on the server
     *  while performing the query.
     *
     * @exception PersistenceManagerException if there was an error
     *  communicating with the data store or reconstructing the
     *  returned SummaryHost objects.
     */
    public SummaryHost[] selectSummaryView()
        throws RPCException, PersistenceManagerException
    {
        SummaryHostProcessor proc = new SummaryHostProcessor(getTable(),false);
        return (SummaryHost[]) select(proc, SummaryHost.class);
    }


    public HasObjectID[] selectObjects()
        throws RPCException, PersistenceManagerException
    {
        // Returns summary views, not complete Host objects.
        return (HasObjectID[]) selectSummaryView();
    }


    //
    // MultiStandardObjectQueryImpl Overrides
    //

    /**
     * Must be overridden by subclass.  Adds a filter condition to
     * limit the objects that are selected.  It should call super's
     * implementation first.
     */
    protected void addFilterCondition(QueryContext ctx)
        throws RPCException, PersistenceManagerException
    {
        // The base filters are added before the host-specific ones, as the method contract
        // requires.
        super.addFilterCondition(ctx);

        // Every constructor passes TABLE, a HostSQLOps, to super, so this cast matches the table
        // in use.
        HostSQLOps t = (HostSQLOps) getTable();

        // Each non-null filter is ANDed onto the query, so setting several filters narrows the
        // result to hosts that satisfy all of them.
        if (getHostTypeFilter()!=null) {
            ctx.addAndWhereCondition(t.equalsHostType(getHostTypeFilter()));
        }

        if (getAppTypeFilter()!=null) {
            // A non-null but empty array still adds a containsAppType condition. Only null skips
            // it.
            ctx.addAndWhereCondition(t.containsAppType(getAppTypeFilter()));
        }

        if (getHostSetFilter()!=null) {
            ctx.addAndWhereCondition(t.isMemberOf(getHostSetFilter()));
        }
        
        // This is true by default. The ID-set constructor sets it from whether the set contains
        // Host.HOST_SENTINEL_ID.
        if (getExcludeSentinelHost()) {
            // exclude the sentinel Host
            ConditionalExpression cond = t.equals(t.ID, Host.HOST_SENTINEL_ID);
            cond = HostSQLOps.not(cond);
            
            ctx.addAndWhereCondition(cond);
        }

    }
}
