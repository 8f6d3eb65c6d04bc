package com.ellebex.rolloutexpress.systemmodel.hostdbx;

import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.HasObjectID;
import com.ellebex.rolloutexpress.persist.StandardObject;
import com.ellebex.rolloutexpress.persist.Visibility;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.query.MultiSelectableObjectQuery;
import com.ellebex.rolloutexpress.persist.query.MultiStandardObjectQueryImpl;
import com.ellebex.rolloutexpress.persist.query.ObjectOrder;
import com.ellebex.rolloutexpress.persist.query.QueryContext;
import com.ellebex.rolloutexpress.persist.query.builder.ConditionalExpression;

/**
 * Server-side implementation of multiHostSet query.
 */
public class MultiHostSetQuery
    extends MultiStandardObjectQueryImpl
    implements MultiSelectableObjectQuery
{
    //
    // Singleton statics
    //


    /** Table object used by this query.  All {@link SQLOps SQLOps} generation
     * in this class will be done using this table instance.
     */
    private static final HostSetSQLOps TABLE =
        new HostSetSQLOps("setT");


    /** Create a query for all hostSets. */
    public static MultiHostSetQuery all()
    {
        // The cast is needed because null would otherwise match both the ConditionalExpression and
        // HostSetID[] constructors. Only all() adds the visible-only filter.
        MultiHostSetQuery result = new MultiHostSetQuery((ConditionalExpression) null);
        result.setObjectOrder(HostSetOrder.BY_NAME_ASC);
        result.setVisibilityFilter(Visibility.VISIBLE);
        return result;
    }


    /** Create a query for the hostSets with the specified IDs. */
    static MultiHostSetQuery byIDs(HostSetID[] ids)
    {
        // Neither an order nor a visibility filter is set here.
        return new MultiHostSetQuery(ids);
    }



    //
    // Members
    //
    private Boolean mIsSupportedFilter;


    //
    // Constructors
    //
    private MultiHostSetQuery(ConditionalExpression condition)
    {
        super(TABLE, condition, HostSetOrder.FACTORY);
    }


    private MultiHostSetQuery(HostSetID[] ids)
    {
        super(TABLE, ids, HostSetOrder.FACTORY);
    }


    //
    // MultiSelectableObjectQuery Implementation
    //


    /**
     * Return the filter on whether host sets are 'supported', or null if
     * no such filtering is being performed.
     */
    public Boolean getIsSupportedFilter()
    {
        // The filter has three states: null adds no condition, TRUE keeps supported host sets, and
        // FALSE keeps unsupported ones.
        return mIsSupportedFilter;
    }


    /**
     * Set a filter to indicate whether only supported host sets or
     * unsupported host sets should be returned.
     */
    public void setIsSupportedFilter(Boolean inIsSupported)
    {
        mIsSupportedFilter = inIsSupported;
    }


    /** @see MultiSelectableObjectQuery#setObjectOrder */
    public void setObjectOrder(ObjectOrder order)
    {
        // Only HostSetOrder values are accepted. Any other ObjectOrder throws ClassCastException.
        super.setObjectOrder((HostSetOrder) order);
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


    public HostSet[] select()
        throws RPCException, PersistenceManagerException
    {
        CompleteHostSetProcessor proc =
            new CompleteHostSetProcessor(getTable(),false);
        return (HostSet[]) select(proc, HostSet.class);
    }

    public HasObjectID[] selectObjects()
        throws RPCException, PersistenceManagerException
    {
        // Returns summary views, not complete HostSet objects.
        return (HasObjectID[]) selectSummaryView();
    }

    public SummaryHostSet[] selectSummaryView()
        throws RPCException, PersistenceManagerException
    {
        SummaryHostSetProcessor proc =
            new SummaryHostSetProcessor(getTable(),false);
        return (SummaryHostSet[]) select(proc, SummaryHostSet.class);
    }


    //
    // Protected Methods
    //

    /**
     * Must be overridden by subclass.  Adds a filter condition to
     * limit the objects that are selected.  It should call super's
     * implementation first.
     */
    protected void addFilterCondition(QueryContext ctx)
        throws RPCException, PersistenceManagerException
    {
        // The base filters go in first, as the method contract requires.
        super.addFilterCondition(ctx);

        // Both constructors pass TABLE, a HostSetSQLOps, so this cast matches the table in use.
        HostSetSQLOps t = (HostSetSQLOps) getTable();

        if (getIsSupportedFilter()!=null) {
            ConditionalExpression cond;
            // start with TRUE
            cond = t.isSupported(true);
            // replace with the filter value
            cond = t.isSupported(getIsSupportedFilter());

            // getIsSupportedFilter() is non-null in this branch. Exactly one isSupported condition
            // is ANDed, built from that filter value.
            ctx.addAndWhereCondition(cond);
        }
    }
}
