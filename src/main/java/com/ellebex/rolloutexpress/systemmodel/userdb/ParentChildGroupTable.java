package com.ellebex.rolloutexpress.systemmodel.userdb;

import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.query.builder.ColumnList;
import com.ellebex.rolloutexpress.persist.query.builder.Select;
import com.ellebex.rolloutexpress.persist.query.builder.SelectList;

/**
 * A table for holding relationships between groups.
 * A relationship has a parent and a child:
 * 
 * <pre>
 * child group <b> ---> </b> parent group
 * </pre>
 */
class ParentChildGroupTable
        extends PersistentParentChildGroupTable
{
    public ParentChildGroupTable(String alias) {
        super(alias);
    }

    /**
     * Shared instance with a null alias.
     */
    public static final ParentChildGroupTable DEFAULT = new ParentChildGroupTable(null);

    // Security checks.
    // tie the security checking for this group table to the security
    // settings of the standard GroupTable.
    public void checkReadPermission() {
        // Link rows have no permissions of their own: every check goes to GroupTable.DEFAULT.
        GroupTable.DEFAULT.checkReadPermission();
    }

    public void checkWritePermission() {
        GroupTable.DEFAULT.checkWritePermission();
    }

    public void checkDeletePermission() {
        // Deleting links needs the group write permission, the same check as writing.
        GroupTable.DEFAULT.checkWritePermission();
    }

    //////////////////////////////
    // Sql Template Methods
    //////////////////////////////

    /**
     * Limit the list of selected columns to the parent group ID.
     */
    public Select selectParentsByChild(GroupID childGroupID) {
        return select(sList(Parent), where(equals(Child, childGroupID)));
    }

    /**
     * Limit the list of selected columns to the child group ID.
     */
    public Select selectChildrenByParent(GroupID parentGroupID) {
        return select(sList(Child), where(equals(Parent, parentGroupID)));
    }

    /**
     * Remove all links to or from a group.
     */
    public int deleteByParentOrChild(GroupID groupID) throws PersistenceManagerException {
        // Removes links in both directions, so no link mentions the group afterward; returns the
        // count from execute.
        return execute(delete(where(or(equals(Parent, groupID), equals(Child, groupID)))));
    }

    /**
     * Remove all links where the group is the parent.
     */
    public int deleteByParent(GroupID parentGroupID) throws PersistenceManagerException {
        return execute(delete(where(equals(Parent, parentGroupID))));
    }

    public int deleteByChild(GroupID childGroupID) throws PersistenceManagerException {
        return execute(delete(where(equals(Child, childGroupID))));
    }

    /**
     * The columns to be inserted: all but the ID.
     */
    public ColumnList allColumnsButID() {
        // Parent comes before Child; every insert below builds its values in that same order, and
        // swapping either side would store links reversed.
        return cList(Parent, Child);
    }

    /**
     * Ties a parent group to a list of child groups, effectively
     * making all child groups part of the parent
     */
    public int insert(GroupID parentGroup, GroupID[] childGroups) throws PersistenceManagerException {

        // builds an anonymous select with one row per parent-child id combo
        Select anonTable = null;
        // Each pass chains one more row onto the previous select; parent P with children {A, B}
        // yields rows (P, A) and (P, B).
        for (int i = 0; i < childGroups.length; i++) {
            anonTable = anonSelect(sList(parentGroup, childGroups[i]), anonTable);
        }
        // inserting using that select as the table to insert from
        return execute(insert(allColumnsButID(), anonTable));
    }

    private SelectList sList(GroupID parent, GroupID child) {
        return sList(
                    v(parent),
                    v(child));
    }

    /**
     * Ties a child group to a list of parent groups, effectively
     * adding the child to the list of groups
     */
    public int insert(GroupID[] parentGroups, GroupID childGroup) throws PersistenceManagerException {

        // builds an anonymous select with one row per parent-child id combo
        Select anonTable = null;
        // Same chaining as above with the child fixed: parents {X, Y} with child C yield rows (X,
        // C) and (Y, C).
        for (int i = 0; i < parentGroups.length; i++) {
            anonTable = anonSelect(sList(parentGroups[i], childGroup), anonTable);
        }
        return execute(insert(allColumnsButID(), anonTable));
    }

    public int insert(GroupID parent, GroupID child) throws PersistenceManagerException {
        // Single link as one value row, in the same Parent, Child column order.
        return execute(insert(allColumnsButID(), vList(v(parent), v(child))));
    }
}
