/*
 * Builds query objects over the group table and runs them, turning each result row into a
 * RemoteGroup. Each select method only assembles a Select. Most of them filter ID by a subquery
 * taken from the shared DEFAULT instance of a related table: granted permissions, group members,
 * the group graph or parent-child links. The matching execute method passes that Select to
 * execute, which runs it and maps the rows. The update methods increment UpdateCount on groups
 * whose IDs match such a subquery or an explicit ID list, and return the affected row count. The
 * name orderings sort first on whether a row is one of the fixed system groups, then by name.
 */
package com.ellebex.rolloutexpress.systemmodel.userdb;

import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.query.builder.AndExp;
import com.ellebex.rolloutexpress.persist.query.builder.OrExp;
import com.ellebex.rolloutexpress.persist.query.builder.OrderByList;
import com.ellebex.rolloutexpress.persist.query.builder.ScalarExp;
import com.ellebex.rolloutexpress.persist.query.builder.Select;

////////////////////////////////////////////////////////////////////////
// GroupTable
////////////////////////////////////////////////////////////////////////
/**
 * An extension of {@link PersistentGroupDataTable} that provides methods
 * for searching the L{_ROX_GROUP} table.<p>
 * <b>Parent Concern:</b>  {@link PersistentGroupDataTable}<br>
 * <b>Child Concern:</b>
 *
 */
class GroupTable
    extends PersistentGroupDataTable
{
    /**
     * inAlias is passed unchanged to the parent table; the shared DEFAULT instance uses null.
     */
    public GroupTable(String inAlias) {
        super(inAlias);
    }

    /**
     * Shared instance that the other table classes and this class's own methods use when no alias
     * is needed.
     */
    public static final GroupTable DEFAULT =
        new GroupTable(null);

    /**
     * Runs inQuery through executeMultiResult, passing this table, and casts each result to
     * PersistentGroupData. Each one is wrapped, with its ID and group data, in a RemoteGroup at
     * the same index, so the query's row order is kept. A null inQuery returns null rather than an
     * empty array; selectByCriteria produces that case when all its patterns are null. Persistence
     * failures are converted by AdminServicesManager into UserDBException.
     */
    public RemoteGroup[] execute(
        Select inQuery)
            throws UserDBException
    {
        if (inQuery == null) {
            return null;
        }

        try {
            Object[] theGroups =
                executeMultiResult(
                    inQuery,
                    this);
            RemoteGroup[] theResult =
                new RemoteGroup[theGroups.length];
            PersistentGroupData theGroup;
            for (int i = 0; i < theGroups.length; i++) {
                theGroup =
                    (PersistentGroupData) theGroups[i];
                theResult[i] =
                    new RemoteGroup(
                        theGroup.getGroupID(),
                        theGroup.toGroupData());
            }
            return theResult;
        } catch (PersistenceManagerException pme) {
            throw AdminServicesManager.toUserDBException(
                pme);
        }
    }

    /**
     * Selects every group with no where clause, in ascending dictionary order of Name only; unlike
     * orderByNameAsc, it adds no system-group sort key.
     */
    public RemoteGroup[] executeSelectAll()
        throws UserDBException
    {
        return execute(
            select(
                allColumns(),
                null,
                dictOrderAsc(
                    Name)));
    }

    public RemoteGroup[] executeSelectByCriteria(
        String inNamePattern,
        String inDescriptionPattern,
        String inTypePattern)
            throws UserDBException
    {
        return execute(
            selectByCriteria(
                inNamePattern,
                inDescriptionPattern,
                inTypePattern));
    }

    /**
     * Each non-null pattern adds a LIKE test on its column, and the tests are ANDed, so a row must
     * match every pattern given; a null pattern leaves its column unconstrained. Example: "adm%"
     * for the name with the other two null gives a single LIKE on Name. With all three null it
     * returns null, and execute then returns null instead of running an unfiltered query.
     */
    public Select selectByCriteria(
        String inNamePattern,
        String inDescriptionPattern,
        String inTypePattern)
    {
        if (inNamePattern == null &&
            inDescriptionPattern == null &&
            inTypePattern == null)
        {
            return null;
        } else {
            AndExp theWhere =
                and();
            if (inNamePattern != null) {
                theWhere.add(
                    like(
                        Name,
                        inNamePattern));
            }
            if (inDescriptionPattern != null) {
                theWhere.add(
                    like(
                        Description,
                        inDescriptionPattern));
            }
            if (inTypePattern != null) {
                theWhere.add(
                    like(
                        Type,
                        inTypePattern));
            }
            return select(
                where(theWhere));
        }
    }

    public RemoteGroup[] executeSelectByName(
        String inName)
            throws UserDBException
    {
        return execute(
            selectByName(
                inName));
    }

    /**
     * Matches Name by equality, not by pattern, so LIKE wildcards in inName are compared
     * literally.
     */
    public Select selectByName(
        String inName)
    {
        return select(
            where(
                 // Should name matching be case insensitive?
                equals(
                    Name,
                    inName)));
    }

    public RemoteGroup[] executeSelectByPermission(
        PermissionID inPermissionID)
            throws UserDBException
    {
        return execute(
            selectByPermission(
                inPermissionID));
    }

    /**
     * Keeps only groups whose ID appears in the granted-permission subquery for inPermissionID.
     */
    public Select selectByPermission(
        PermissionID inPermissionID)
    {
        GrantedPermissionTable theGPT =
            GrantedPermissionTable.DEFAULT;
        return select(
            where(
                in(
                    ID,
                    theGPT.selectGroupsByPermission(
                        inPermissionID))));
    }

    public RemoteGroup[] executeSelectByUser(
        UserID inUserID)
            throws UserDBException
    {
        return execute(
            selectByUser(
                inUserID));
    }

    /**
     * Unlike the other ID-subquery selects, this one lists all columns explicitly and applies
     * orderByNameAsc. The group IDs come from the member table's query for inUserID.
     */
    public Select selectByUser(
        UserID inUserID)
    {
        GroupMemberTable theGMT =
            GroupMemberTable.DEFAULT;
        return select(
            allColumns(),
            where(
                in(
                     ID,
                    theGMT.selectGroupsByUser(
                        inUserID))),
            orderByNameAsc());
    }

    /**
     * Shared helper for the member, child, parent, descendant and ancestor selects. It filters ID
     * with IN over inQuery and sets no column list or ordering.
     */
    private Select selectByIDIn(
        Select inQuery)
    {
        return select(
            where(
                 in(
                     ID,
                     inQuery)));
    }

    /**
     * Takes its group IDs from the group graph table's member query rather than from the member
     * table that selectByUser uses, and applies no ordering.
     */
    public Select selectByMember(
        UserID inUserID)
    {
        GroupGraphTable theGGT =
            GroupGraphTable.DEFAULT;
        return selectByIDIn(
            theGGT.selectGroupsByMember(
                inUserID));
    }

    public RemoteGroup[] executeSelectByMember(
        UserID inUserID)
            throws UserDBException
    {
        return execute(
            selectByMember(
                inUserID));
    }

    /**
     * Returns the parents of inChildGroupID. selectByParent is its mirror and returns the children
     * of the given group.
     */
    public Select selectByChild(
        GroupID inChildGroupID)
    {
        ParentChildGroupTable thePCGT =
            ParentChildGroupTable.DEFAULT;
        return selectByIDIn(
            thePCGT.selectParentsByChild(
                inChildGroupID));
    }

    public RemoteGroup[] executeSelectByChild(
        GroupID inChildGroupID)
            throws UserDBException
    {
        return execute(
            selectByChild(
                inChildGroupID));
    }

    public Select selectByParent(
        GroupID inParentGroupID)
    {
        ParentChildGroupTable thePCGT =
            ParentChildGroupTable.DEFAULT;
        return selectByIDIn(
            thePCGT.selectChildrenByParent(
                inParentGroupID));
    }

    public RemoteGroup[] executeSelectByParent(
        GroupID inParentGroupID)
            throws UserDBException
    {
        return execute(
            selectByParent(
                inParentGroupID));
    }

    /**
     * The descendant and ancestor selects both read the group graph table rather than the
     * parent-child table, so they are not limited to one level as selectByChild and selectByParent
     * are.
     */
    public Select selectDescendants(
        GroupID inAncestorGroupID)
    {
        GroupGraphTable theGGT =
            GroupGraphTable.DEFAULT;
        return selectByIDIn(
            theGGT.selectDescendantsOf(
                inAncestorGroupID));
    }

    public RemoteGroup[] executeSelectDescendants(
        GroupID inAncestorGroupID)
            throws UserDBException
    {
        return execute(
            selectDescendants(
                inAncestorGroupID));
    }

    public Select selectAncestors(
        GroupID inDescendantGroupID)
    {
        GroupGraphTable theGGT =
            GroupGraphTable.DEFAULT;
        return selectByIDIn(
            theGGT.selectAncestorsOf(
                inDescendantGroupID));
    }

    public RemoteGroup[] executeSelectAncestors(
        GroupID inDescendantGroupID)
            throws UserDBException
    {
        return execute(
            selectAncestors(
                inDescendantGroupID));
    }

    /**
     * Marks every group holding inPermissionID as changed by bumping its UpdateCount; the result
     * is the number of rows the update touched.
     */
    public int updateGroupsByPermission(
        PermissionID inPermissionID)
            throws PersistenceManagerException
    {
        GrantedPermissionTable theGPT =
            GrantedPermissionTable.DEFAULT;
        return updateGroupsByID(
            theGPT.selectGroupsByPermission(
                inPermissionID));
    }

    public int updateGroupsByUser(
        UserID inUserID)
            throws PersistenceManagerException
    {
        GroupMemberTable theGMT =
            GroupMemberTable.DEFAULT;
        return updateGroupsByID(
            theGMT.selectGroupsByUser(
                inUserID));
    }

    /**
     * The parent and child subqueries are ORed in a single update. A group that is both a parent
     * and a child of inGroupID is therefore incremented once, not twice, as it would be with two
     * separate updates.
     */
    public int updateGroupsByParentOrChild(
        GroupID inGroupID)
            throws PersistenceManagerException
    {
        ParentChildGroupTable thePCGT =
            ParentChildGroupTable.DEFAULT;
        Select theParents =
            thePCGT.selectParentsByChild(
                inGroupID);
        Select theChildren =
            thePCGT.selectChildrenByParent(
                inGroupID);
        return execute(
            update(
                // Should also set last update time.
                uList(
                    increment(
                        UpdateCount)),
                where(
                    or(
                         in(
                             ID,
                             theParents),
                        in(
                            ID,
                            theChildren)))));
    }

    /**
     * Despite the method's name, this bumps the children of inGroupID, while updateGroupsByChild
     * bumps its parents.
     */
    public int updateGroupsByParent(
        GroupID inGroupID)
            throws PersistenceManagerException
    {
        ParentChildGroupTable thePCGT =
            ParentChildGroupTable.DEFAULT;
        Select theChildren =
            thePCGT.selectChildrenByParent(
                inGroupID);
        return updateGroupsByID(
            theChildren);
    }

    public int updateGroupsByChild(
        GroupID inGroupID)
            throws PersistenceManagerException
    {
        ParentChildGroupTable thePCGT =
            ParentChildGroupTable.DEFAULT;
        Select theParents =
            thePCGT.selectParentsByChild(
                inGroupID);
        return updateGroupsByID(
            theParents);
    }

    /**
     * Common increment-by-subquery update behind the permission, user, parent and child variants;
     * it overloads the public array version below.
     */
    private int updateGroupsByID(
        Select inGroupIDSelect)
            throws PersistenceManagerException
    {
        return execute(
            update(
                uList(
                    increment(
                        UpdateCount)),
                where(
                    in(
                        ID,
                        inGroupIDSelect))));
    }

    /**
     * Performs the same increment over an explicit ID list built by rList. Example: the IDs {A, B,
     * A} update at most two rows, because IN matches each row once.
     */
    public int updateGroupsByID(
        GroupID[] inGroupIDs)
            throws PersistenceManagerException
    {
        return execute(
            update(
                uList(
                    increment(
                        UpdateCount)),
                where(
                    in(
                        ID,
                        rList(
                            inGroupIDs)))));
    }

    /**
     * Builds an expression that is true when ID equals any of the three fixed system group IDs
     * from RemoteGroupManager. A new system group must be added here to sort with the others.
     */
    public ScalarExp isSysGroup() {
        OrExp theExp =
            or();
        theExp.add(
            equals(
                ID,
                RemoteGroupManager.ADMIN_GROUPID));
        theExp.add(
            equals(
               ID,
               RemoteGroupManager.REGISTERED_GROUPID));
        theExp.add(
            equals(
                ID,
                RemoteGroupManager.UNIVERSAL_GROUPID));
            // add new system groups here
        return theExp;
    }

    /**
     * Sorts descending on isSysGroup, then ascending by name. orderByNameDesc reverses only the
     * name key, so the system-group key is descending in both orderings.
     */
    public OrderByList orderByNameAsc() {
        return oList(
                orderByDesc(
                    isSysGroup())
            ).add(
                dictOrderAsc(Name));
    }

    public OrderByList orderByNameDesc() {
        return oList(
                orderByDesc(
                    isSysGroup())
            ).add(
                dictOrderDesc(Name));
    }

}
