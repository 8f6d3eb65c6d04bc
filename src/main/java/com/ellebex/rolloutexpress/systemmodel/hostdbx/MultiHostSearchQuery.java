package com.ellebex.rolloutexpress.systemmodel.hostdbx;

import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.HasObjectID;
import com.ellebex.rolloutexpress.persist.StandardObject;
import com.ellebex.rolloutexpress.persist.Visibility;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.query.MultiSelectableObjectQuery;
import com.ellebex.rolloutexpress.persist.query.MultiStandardObjectQueryImpl;
import com.ellebex.rolloutexpress.persist.query.ObjectOrder;
import com.ellebex.rolloutexpress.persist.query.builder.ConditionalExpression;

/**
 * Server-side implementation of multiHostSearch query.
 */
public class MultiHostSearchQuery
    extends MultiStandardObjectQueryImpl
    implements MultiSelectableObjectQuery
{
    //
    // Singleton statics
    //


    /** Table object used by this query.  All {@link SQLOps SQLOps} generation
     * in this class will be done using this table instance.
     */
    private static final HostSearchSQLOps TABLE =
        new HostSearchSQLOps("searchT");


    /** Create a query for all hostSearchs. */
    public static MultiHostSearchQuery all()
    {
        // The cast chooses between the ConditionalExpression and HostSearchID[] constructors,
        // since a bare null would be ambiguous. Visible-only filtering is applied here and nowhere
        // else in this class.
        MultiHostSearchQuery result = new MultiHostSearchQuery((ConditionalExpression) null);
        result.setObjectOrder(HostSearchOrder.BY_NAME_ASC);
        result.setVisibilityFilter(Visibility.VISIBLE);
        return result;
    }


    /** Create a query for the hostSearchs with the specified IDs. */
    static MultiHostSearchQuery byIDs(HostSearchID[] ids)
    {
        // Neither an order nor a visibility filter is set, unlike all().
        return new MultiHostSearchQuery(ids);
    }



    //
    // Constructors
    //
    private MultiHostSearchQuery(ConditionalExpression condition)
    {
        super(TABLE, condition, HostSearchOrder.FACTORY);
    }


    private MultiHostSearchQuery(HostSearchID[] ids)
    {
        super(TABLE, ids, HostSearchOrder.FACTORY);
    }


    //
    // MultiSelectableObjectQuery Implementation
    //

    /** @see MultiSelectableObjectQuery#setObjectOrder */
    public void setObjectOrder(ObjectOrder order)
    {
        // Only HostSearchOrder values are accepted. Any other ObjectOrder throws
        // ClassCastException.
        super.setObjectOrder((HostSearchOrder) order);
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


    public HostSearch[] select()
        throws RPCException, PersistenceManagerException
    {
        CompleteHostSearchProcessor proc =
            new CompleteHostSearchProcessor(getTable(),false);
        return (HostSearch[]) select(proc, HostSearch.class);
    }

    public HasObjectID[] selectObjects()
        throws RPCException, PersistenceManagerException
    {
        // Returns summary views, not complete HostSearch objects.
        return (HasObjectID[]) selectSummaryView();
    }

    public SummaryHostSearch[] selectSummaryView()
        throws RPCException, PersistenceManagerException
    {
        SummaryHostSearchProcessor proc =
            new SummaryHostSearchProcessor(getTable(),false);
        return (SummaryHostSearch[]) select(proc, SummaryHostSearch.class);
    }
}
