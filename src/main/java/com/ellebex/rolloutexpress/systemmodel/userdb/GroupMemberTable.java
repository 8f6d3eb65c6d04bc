/*
 * Stores which users belong directly to which groups, one (Group, User) row per membership, and
 * builds queries, inserts and deletes over it. Member lookups through the hierarchy use
 * GroupGraphTable's descendant subqueries, and access checks need the matching permission on both
 * the group and user tables.
 */
package com.ellebex.rolloutexpress.systemmodel.userdb;

import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.query.builder.ColumnList;
import com.ellebex.rolloutexpress.persist.query.builder.ConditionalExpression;
import com.ellebex.rolloutexpress.persist.query.builder.Select;
import com.ellebex.rolloutexpress.persist.query.builder.SelectList;

class GroupMemberTable extends PersistentGroupMemberTable
{
    public GroupMemberTable(String alias) {
        super(alias);
    }
    
    /**
     * Unaliased shared instance used by other tables' subqueries.
     */
    public static final GroupMemberTable DEFAULT = new GroupMemberTable(null);

    public void checkReadPermission() {
        GroupTable.DEFAULT.checkReadPermission();
        UserTable.DEFAULT.checkReadPermission();
    }
    public void checkWritePermission() {
        GroupTable.DEFAULT.checkWritePermission();
        UserTable.DEFAULT.checkWritePermission();
    }
    /**
     * Deleting membership rows is checked as a write on both tables.
     */
    public void checkDeletePermission() {
        GroupTable.DEFAULT.checkWritePermission();
        UserTable.DEFAULT.checkWritePermission();
    }

    public Select selectGroupsByUser(UserID userID) {
        return select(sList(Group), where(equals(User, userID)));
    }

    public Select selectUsersByGroup(GroupID groupID) {
        return select(sList(User), where(equals(Group, groupID)));
    }

    /**
     * Users in the group or in any group below it, since the descendant subquery includes the
     * group itself.
     */
    public Select selectMembersByGroup(GroupID groupID) {
        return select(sList(User), where(groupIsDescendantOf(groupID)));
    }

    private ConditionalExpression groupIsDescendantOf(GroupID groupID) {
        GroupGraphTable groupGraph = GroupGraphTable.DEFAULT;
        return in(Group, groupGraph.selectDescendantsOf(groupID));
    }

    public int deleteByUser(UserID userID) throws PersistenceManagerException {
        return execute(delete(where(equals(User, userID))));
    }

    public int deleteByGroup(GroupID groupID) throws PersistenceManagerException {
        return execute(delete(where(equals(Group, groupID))));
    }
    
    public ColumnList allColumnsButID() {
        return cList(Group, User);
    }

    /**
     * Chains one literal row per user into a single insert, each iteration linking the new row to
     * those built so far. An empty array leaves values null.
     */
    public int insert(GroupID group, UserID[] users) throws PersistenceManagerException {
        Select values = null;
        for (int i=0; i<users.length; i++) {
            values = anonSelect(sList(group, users[i]), values);
        }
        return execute(insert(allColumnsButID(), values));
    }

    /**
     * Wraps the IDs as literal values in Group, User column order.
     */
    public SelectList sList(GroupID group, UserID user) {
        return sList(v(group), v(user));
    }
    
    /**
     * As the per-user insert, with the group varying and the user fixed.
     */
    public int insert(GroupID[] groups, UserID user) throws PersistenceManagerException {
        Select values = null;
        for (int i=0; i<groups.length; i++) {
            values = anonSelect(sList(groups[i], user), values);
        }
        return execute(insert(allColumnsButID(), values));
    }

    /**
     * A single membership, inserted from a plain value list.
     */
    public int insert(GroupID group, UserID user) throws PersistenceManagerException {
        return execute(insert(allColumnsButID(),
                              vList(this.v(group), this.v(user))));
    }
}
