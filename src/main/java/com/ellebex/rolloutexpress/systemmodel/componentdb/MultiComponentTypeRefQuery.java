/*
 * Builds queries over component type refs, each factory choosing a base condition (none, a
 * platform host set, a referenced component, or explicit IDs) on which callers layer optional
 * filters through the setters. addFilterCondition ANDs one where condition for each filter that is
 * set onto the superclass condition, so unset filters add nothing. select turns the matching rows
 * into ComponentTypeRef objects through ComponentTypeRefProcessor. Filters are plain fields, so
 * they must be set before selecting.
 */
package com.ellebex.rolloutexpress.systemmodel.componentdb;

import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.HasObjectID;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.query.MultiObjectQueryImpl;
import com.ellebex.rolloutexpress.persist.query.MultiSelectableObjectQuery;
import com.ellebex.rolloutexpress.persist.query.ObjectOrder;
import com.ellebex.rolloutexpress.persist.query.QueryContext;
import com.ellebex.rolloutexpress.persist.query.VersionRange;
import com.ellebex.rolloutexpress.persist.query.builder.ConditionalExpression;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostSetID;
import com.ellebex.util.regex.GlobPattern;

public class MultiComponentTypeRefQuery
    extends MultiObjectQueryImpl
    implements MultiSelectableObjectQuery
{

    /**
     * A null condition leaves only the setters' filters, so with none set every type ref matches,
     * sorted by name ascending.
     */
    public static MultiComponentTypeRefQuery all()
    {
        MultiComponentTypeRefQuery result =
            new MultiComponentTypeRefQuery((ConditionalExpression) null);
        result.setObjectOrder(ComponentTypeRefOrder.BY_NAME_ASC);
        return result;
    }

    /**
     * The types usable on the given platform host set.
     */
    public static MultiComponentTypeRefQuery byPlatform(HostSetID platform)
        throws PersistenceManagerException, RPCException
    {
        // The platform only shapes the base condition; the name-ascending order is the same as in
        // all.
        MultiComponentTypeRefQuery result =
            new MultiComponentTypeRefQuery(TABLE.matchesPlatform(platform));
        result.setObjectOrder(ComponentTypeRefOrder.BY_NAME_ASC);
        return result;
    }

    /**
     * Unlike all and byPlatform, this factory and byIDs set no order.
     */
    static MultiComponentTypeRefQuery byComponent(ComponentID comp)
    {
        return new MultiComponentTypeRefQuery(TABLE.refsComponent(comp));
    }

    static MultiComponentTypeRefQuery byIDs(ComponentTypeRefID[] IDs)
    {
        return new MultiComponentTypeRefQuery(IDs);
    }

    private MultiComponentTypeRefQuery(ConditionalExpression condition)
    {
        super(TABLE, condition, ComponentTypeRefOrder.FACTORY);
    }

    private MultiComponentTypeRefQuery(ComponentTypeRefID[] IDs)
    {
        super(TABLE, IDs, ComponentTypeRefOrder.FACTORY);
    }

    /**
     * The cast throws ClassCastException for an order that is not a ComponentTypeRefOrder; null
     * passes the cast.
     */
    public void setObjectOrder(ObjectOrder order)
    {
        super.setObjectOrder((ComponentTypeRefOrder) order);
    }

    public void setNameFilter(GlobPattern name) { mNameFilter = name; }

    public void setDescriptionFilter(GlobPattern desc) { mDescriptionFilter = desc; }

    public void setGroupFilter(GlobPattern group) { mGroupFilter = group; }

    public void setOrderFilter(GlobPattern order) { mOrderFilter = order; }

    /** Leaves out the types in any of the given groups. */
    public void setNotInGroupsFilter(String[] groups) { mNotInGroupsFilter = groups; }

    public void setComponentRefFullNameFilter(GlobPattern fullName) { mCompRefFullNameFilter = fullName; }

    public void setComponentRefVersionFilter(VersionRange range) { mCompRefVersionFilter = range; }

    public ComponentTypeRef[] select()
        throws RPCException, PersistenceManagerException
    {
        ComponentTypeRefProcessor proc =
            new ComponentTypeRefProcessor(getTable(), false, false);
        return (ComponentTypeRef[]) select(proc, ComponentTypeRef.class);
    }

    /**
     * Returns the full ComponentTypeRef array from select.
     */
    public HasObjectID[] selectObjects()
        throws RPCException, PersistenceManagerException
    {
        return select();
    }

    protected void addFilterCondition(QueryContext ctx)
        throws RPCException, PersistenceManagerException
    {
        // The superclass condition goes in first and each set filter narrows it further; with name
        // and group filters set, the result is base AND name AND group.
        super.addFilterCondition(ctx);
        ComponentTypeRefSQLOps t = (ComponentTypeRefSQLOps) getTable();

        if (mNameFilter != null)
            ctx.addAndWhereCondition(t.matchesName(mNameFilter));
        if (mDescriptionFilter != null)
            ctx.addAndWhereCondition(t.matchesDescription(mDescriptionFilter));
        if (mGroupFilter != null)
            ctx.addAndWhereCondition(t.matchesGroup(mGroupFilter));
        if (mOrderFilter != null)
            ctx.addAndWhereCondition(t.matchesOrder(mOrderFilter));
        if (mNotInGroupsFilter != null)
            ctx.addAndWhereCondition(t.notInGroups(mNotInGroupsFilter));
        // Of all the matchers, only this one also receives the query context.
        if (mCompRefFullNameFilter != null)
            ctx.addAndWhereCondition(t.matchesComponentRefFullName(mCompRefFullNameFilter, ctx));
        if (mCompRefVersionFilter != null)
            ctx.addAndWhereCondition(t.matchesComponentRefVersion(mCompRefVersionFilter));
    }

    /**
     * One static instance with the alias "ctrT" serves every query built by this class.
     */
    private static final ComponentTypeRefSQLOps TABLE =
        new ComponentTypeRefSQLOps("ctrT");

    /**
     * Each filter stays null until its setter is called, and null means the filter is skipped.
     */
    private GlobPattern mNameFilter;
    private GlobPattern mDescriptionFilter;
    private GlobPattern mGroupFilter;
    private GlobPattern mOrderFilter;
    private String[] mNotInGroupsFilter;
    private GlobPattern mCompRefFullNameFilter;
    private VersionRange mCompRefVersionFilter;
}
