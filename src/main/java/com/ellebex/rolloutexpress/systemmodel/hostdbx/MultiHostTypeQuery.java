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
import com.ellebex.rolloutexpress.persist.query.builder.Select;

/**
 * Server-side implementation of multiHostType query.
 */
public class MultiHostTypeQuery
    extends MultiStandardObjectQueryImpl
    implements MultiSelectableObjectQuery
{
    //
    // Singleton statics
    //


    /** Table object used by this query.  All {@link SQLOps SQLOps} generation
     * in this class will be done using this table instance.
     */
    private static final HostTypeSQLOps TABLE =
        new HostTypeSQLOps("typeT");


    /** Create a query for all hostTypes. */
    public static MultiHostTypeQuery all()
    {
        // The cast resolves the ambiguity between the ConditionalExpression and HostTypeID[]
        // constructors. A null condition with the visible-only filter selects every visible host
        // type.
        MultiHostTypeQuery result = new MultiHostTypeQuery((ConditionalExpression) null);
        result.setObjectOrder(HostTypeOrder.BY_NAME_ASC);
        result.setVisibilityFilter(Visibility.VISIBLE);
        return result;
    }


    /** Create a query for the hostTypes with the specified IDs. */
    static MultiHostTypeQuery byIDs(HostTypeID[] ids)
    {
        // Neither an order nor a visibility filter is set, unlike all().
        return new MultiHostTypeQuery(ids);
    }



    //
    // Constructors
    //
    private MultiHostTypeQuery(ConditionalExpression condition)
    {
        super(TABLE, condition, HostTypeOrder.FACTORY);
    }


    private MultiHostTypeQuery(HostTypeID[] ids)
    {
        super(TABLE, ids, HostTypeOrder.FACTORY);
    }


    //
    // MultiSelectableObjectQuery Implementation
    //

    /** @see MultiSelectableObjectQuery#setObjectOrder */
    public void setObjectOrder(ObjectOrder order)
    {
        // Only HostTypeOrder values are accepted. Any other ObjectOrder throws ClassCastException.
        super.setObjectOrder((HostTypeOrder) order);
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


    public HostType[] select()
        throws RPCException, PersistenceManagerException
    {
        CompleteHostTypeProcessor proc =
            new CompleteHostTypeProcessor(getTable(),false);
        return (HostType[]) select(proc, HostType.class);
    }

    public HasObjectID[] selectObjects()
        throws RPCException, PersistenceManagerException
    {
        // Returns summary views, not complete HostType objects.
        return (HasObjectID[]) selectSummaryView();
    }

    public SummaryHostType[] selectSummaryView()
        throws RPCException, PersistenceManagerException
    {
        SummaryHostTypeProcessor proc =
            new SummaryHostTypeProcessor(getTable(),false);
        return (SummaryHostType[]) select(proc, SummaryHostType.class);
    }


    //
    // Host type-specific query methods
    //

    /**
     * select the names of the variables that are declared by the
     * host types that match with the specified query and return
     * any declared variables.  This method can be used to get the full list
     * of host-type declared variables that are valid within the context of
     * the specified host types.
     *
     * <p>Note: this result won't return any same-named variables.  In other
     * words, if two or more different host types both declare the variable
     * named "cool", the name "cool" will only appear in the result
     * one time.</p>
     */
    public String[] selectVarNames()
        throws RPCException, PersistenceManagerException
    {
        HostTypeSQLOps t = (HostTypeSQLOps) getTable();
        // This query's where clause becomes a subquery of host type IDs, so the variable lookup
        // covers only the host types this query would select.
        Select hostIDQuery = t.selectIDs(getWhereClause());

        VarDeclSQLOps v = VarDeclSQLOps.DEFAULT;
        // The names come from variable declarations whose host type is in that subquery. According
        // to the method comment, each name appears only once.
        Select varNameQuery = v.getNamesByHostTypes(hostIDQuery);

        // execute the query and return the variable names
        return selectStringArrayResult(varNameQuery);
    }
}
