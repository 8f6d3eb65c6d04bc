/*
 * Builds SQL query pieces over the component-type-reference table: conditions, sort orders and
 * sub-selects, each returned as a builder object made from the inherited table helpers. The
 * full-name sort and match methods also change the QueryContext they are given by adding the
 * folder table "fT" and a join condition, so they need the same context the final query is built
 * from. Instance-of queries combine a sub-select of root type IDs with the link table's child IDs.
 * DEFAULT is a shared instance with no alias, while aliased instances are made wherever this table
 * or a related one appears a second time in a query.
 */
package com.ellebex.rolloutexpress.systemmodel.componentdb;

import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.query.QueryContext;
import com.ellebex.rolloutexpress.persist.query.VersionRange;
import com.ellebex.rolloutexpress.persist.query.builder.ConditionalExpression;
import com.ellebex.rolloutexpress.persist.query.builder.OrderByList;
import com.ellebex.rolloutexpress.persist.query.builder.Select;
import com.ellebex.rolloutexpress.persist.query.builder.Table;
import com.ellebex.rolloutexpress.systemmodel.folderdb.FolderImplTable;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostSetID;
import com.ellebex.rolloutexpress.systemmodel.plugindb.PluginImplTable;
import com.ellebex.util.regex.GlobPattern;

class ComponentTypeRefSQLOps extends ComponentTypeRefImplTable {

    /** creates a new instance, using the specified table alias. */
    public ComponentTypeRefSQLOps(String alias) {
        super(alias);
    }

    /** creates a new instance. */
    private ComponentTypeRefSQLOps() {
        this(null);
    }

    /**
     * Shared instance with a null alias, returned by instance() so callers that need no alias
     * reuse one object.
     */
    public static final ComponentTypeRefSQLOps DEFAULT =
            new ComponentTypeRefSQLOps();



    public Table instance() {
        return DEFAULT;
    }

    /**
     * Each call builds a new instance, so two uses of this table in one query can carry different
     * aliases.
     */
    public Table instance(String alias) {
        return new ComponentTypeRefSQLOps(alias);
    }



    public ConditionalExpression isName(String name) {
        return equals(Name, name);
    }



    public OrderByList orderByNameAsc(QueryContext ctx) {
        return dictOrderAsc(Name);
    }

    public OrderByList orderByNameDesc(QueryContext ctx) {
        return dictOrderDesc(Name);
    }

    /**
     * Ties on Order are broken by Name, so rows with equal Order values still come out in name
     * order.
     */
    public OrderByList orderByOrderAsc(QueryContext ctx) {
        return dictOrderAsc(Order).add(orderByNameAsc(ctx));
    }

    public OrderByList orderByOrderDesc(QueryContext ctx) {
        return dictOrderDesc(Order).add(orderByNameDesc(ctx));
    }

    /**
     * Sorts by the owning plugin's menu order, then the plugin's name, then this row's Order and
     * Name. Both scalar sub-selects pick the plugin whose ID equals this row's PluginID, and the
     * alias "htT" keeps that plugin table apart from the outer query.
     */
    public OrderByList orderByPluginOrderAsc(QueryContext ctx) {
        PluginImplTable pT = new PluginImplTable("htT");
        ConditionalExpression
                containerPlugin =
                equals(pT.ID, PluginID);
        Select
                pluginOrder =
                pT.
                select(sList(pT.MenuOrder), where(containerPlugin));
        Select
                pluginName =
                pT.select(sList(pT.Name), where(containerPlugin));

        return dictOrderAsc(scalar(pluginOrder)).add(dictOrderAsc(scalar(
                pluginName))).add(orderByOrderAsc(ctx));
    }

    /**
     * Mirrors the ascending version, with every key descending, including the Order and Name
     * tie-breakers.
     */
    public OrderByList orderByPluginOrderDesc(QueryContext ctx) {
        PluginImplTable pT = new PluginImplTable("htT");
        ConditionalExpression
                containerPlugin =
                equals(pT.ID, PluginID);
        Select
                pluginOrder =
                pT.
                select(sList(pT.MenuOrder), where(containerPlugin));
        Select
                pluginName =
                pT.select(sList(pT.Name), where(containerPlugin));

        return dictOrderDesc(scalar(pluginOrder)).add(dictOrderDesc(scalar(
                pluginName))).add(orderByOrderDesc(ctx));
    }

    public OrderByList orderByGroupAsc(QueryContext ctx) {
        return dictOrderAsc(Group).add(orderByOrderAsc(ctx));
    }

    public OrderByList orderByGroupDesc(QueryContext ctx) {
        return dictOrderDesc(Group).add(orderByOrderDesc(ctx));
    }

    /**
     * Joins the folder table by adding it to ctx with an AND condition that folder ID equals
     * CompPathID. It then sorts by the folder's full path and the component name.
     */
    public OrderByList orderByComponentRefFullNameAsc(QueryContext ctx) {
        FolderImplTable fT = new FolderImplTable("fT");

        ctx.addTable(fT);
        ctx.addAndWhereCondition(equals(fT.ID, CompPathID));
        return dictOrderAsc(fT.FullPathString).add(dictOrderAsc(CompName));
    }

    public OrderByList orderByComponentRefFullNameDesc(QueryContext ctx) {
        FolderImplTable fT = new FolderImplTable("fT");

        ctx.addTable(fT);
        ctx.addAndWhereCondition(equals(fT.ID, CompPathID));
        return dictOrderDesc(fT.FullPathString).add(dictOrderDesc(CompName));
    }

    /**
     * Version is the primary key. The full-name order breaks ties and also joins the folder table
     * into ctx.
     */
    public OrderByList orderByComponentRefVersionAsc(QueryContext ctx) {
        OrderByList result = oList();

        result.add(orderByAsc(CompVersion));
        result.add(orderByComponentRefFullNameAsc(ctx));
        return result;
    }

    public OrderByList orderByComponentRefVersionDesc(QueryContext ctx) {
        OrderByList result = oList();

        result.add(orderByDesc(CompVersion));
        result.add(orderByComponentRefFullNameDesc(ctx));
        return result;
    }



    public ConditionalExpression matchesName(GlobPattern name) {
        return likeLower(Name, name);
    }

    public ConditionalExpression matchesOrder(GlobPattern order) {
        return likeLower(Order, order);
    }

    public ConditionalExpression matchesGroup(GlobPattern group) {
        return likeLower(Group, group);
    }

    /**
     * Negates the membership test that emptyIn builds over the given group names.
     */
    public ConditionalExpression notInGroups(String[] groups) {
        return not(emptyIn(Group, rList(groups)));
    }

    public ConditionalExpression matchesDescription(GlobPattern desc) {
        return likeLower(Description, desc);
    }

    public ConditionalExpression matchesComponentRefFullName(GlobPattern
            componentRefName, QueryContext ctx) {
        FolderImplTable fT = new FolderImplTable("fT");

        ctx.addTable(fT);
        ctx.addAndWhereCondition(equals(fT.ID, CompPathID));
        // The glob is matched against the lowercased join of the folder's full path and the
        // component name, with no separator added here, so one pattern can span both path and
        // name.
        return like(lower(concat(fT.FullPathString, CompName)),
                v(componentRefName.toSQLPattern()));
    }

    /**
     * The VersionRange itself builds the condition on the CompVersion column.
     */
    public ConditionalExpression matchesComponentRefVersion(VersionRange
            componentRefVersion) {
        return componentRefVersion.getConditional(CompVersion);
    }


    /**
     * Uses the shared component table with no alias, while matchesPlatform uses the alias "icT".
     */
    public ConditionalExpression refsComponent(ComponentID cID) {
        ComponentSQLOps ct = ComponentSQLOps.DEFAULT;

        return refsComp(ct, equals(ct.ID, cID));
    }



    /**
     * The component-side platform condition becomes the filter of refsComp's sub-select, so a
     * reference matches when the component it points to matches the host set.
     */
    public ConditionalExpression matchesPlatform(HostSetID hostSet)
            throws PersistenceManagerException, RPCException {
        ComponentSQLOps ct = new ComponentSQLOps("icT");

        return refsComp(ct, ct.matchesPlatform(hostSet));
    }

    /**
     * Yields the path, name and version triple that identifies the component referenced by the row
     * with this ID.
     */
    public Select selectCompByRef(ComponentTypeRefID ref) {
        return select(sList(CompPathID, CompName, CompVersion), where(equals(
                ID, ref)));
    }



    /**
     * A reference points at a component through the triple (CompPathID, CompName, CompVersion).
     * The row-value IN compares it with the (PathID, Name, Version) of every component that
     * satisfies cond.
     */
    ConditionalExpression refsComp(ComponentSQLOps ct,
            ConditionalExpression cond) {
        return in(cList(CompPathID, CompName, CompVersion),
                ct.select(sList(ct.PathID, ct.Name, ct.Version), where(cond)));
    }

    /**
     * Returns the names of the component types that are instances of the
     * most derived type with the provided name.
     */
    Select selectNamesOfInstancesOfType(String typeName) {
        //use ictr (instance compononent type ref) as type for most derived type
        ComponentTypeRefSQLOps ictr = new ComponentTypeRefSQLOps("ictr");

        // IDs of the types with the given name, read through the "ictr" alias so this inner select
        // stays apart from the outer name select on the same table.
        Select typeID = ictr.selectIDsWhere(equals(ictr.Name, typeName));

        return selectNamesWhere(isInstanceOf(typeID));
    }

    /**
     * Returns the names of the component types that are instances of the
     * most derived types in the provided group.
     */
    Select selectNamesOfInstancesOfGroup(String typeGroup) {
        //use ictr (instance compononent type ref) as type for most derived type
        ComponentTypeRefSQLOps ictr = new ComponentTypeRefSQLOps("ictr");

        // Like the by-name case, but a group can hold several types, so several root IDs can feed
        // isInstanceOf.
        Select typeIDsInGroup =
               ictr.selectIDsWhere(equals(ictr.Group, typeGroup));

        return selectNamesWhere(isInstanceOf(typeIDsInGroup));
    }

    /**
     * some component is an instance of a type when the instance
     * derives from the type or one of its derived types
     */
    ConditionalExpression isInstanceOf(Select rootTypeIDs) {
        // The link table turns the root IDs into derived type IDs. How deep that goes is decided
        // by selectChildIDs.
        Select
        // get all derived types
        derivedTypeIDs =
               (CompTypeRefToCompTypeRefLinkTable.DEFAULT).selectChildIDs(rootTypeIDs);

        // the instance's type is in the root or inherits from it
        return or(in(ID, rootTypeIDs), in(ID, derivedTypeIDs));
    }

    ////////// private //////////

    private Select selectIDsWhere(ConditionalExpression condition) {
        return select(sList(ID), where(condition));
    }

    private Select selectNamesWhere(ConditionalExpression condition) {
        return select(sList(Name), where(condition));
    }

}
