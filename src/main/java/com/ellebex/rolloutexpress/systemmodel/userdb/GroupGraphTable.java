/*
 * Maintains a closure table of the group hierarchy, in which each row pairs an Ancestor group with
 * a Descendant group and a Count, and each method builds one SQL statement with the query builder
 * and runs it. insertGroup gives a new group a row with every other group in both directions, with
 * Count 1 for itself and 0 elsewhere, so later link changes only update Counts. Adding or removing
 * a parent–child link adds or subtracts, on every affected pair, a product built from the database
 * function rox_group_relations_count taken above the parent and below the child. Read queries
 * treat a pair as related only while its Count is positive, and GroupMemberTable uses them to
 * resolve members through the hierarchy.
 */
package com.ellebex.rolloutexpress.systemmodel.userdb;

import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.query.builder.ColumnList;
import com.ellebex.rolloutexpress.persist.query.builder.ColumnNode;
import com.ellebex.rolloutexpress.persist.query.builder.ConditionalExpression;
import com.ellebex.rolloutexpress.persist.query.builder.IDValueProcessor;
import com.ellebex.rolloutexpress.persist.query.builder.ScalarExp;
import com.ellebex.rolloutexpress.persist.query.builder.Select;
import com.ellebex.rolloutexpress.persist.query.builder.Set;

class GroupGraphTable extends PersistentGroupGraphTable
{
    /**
     * Second, aliased instance of the member table so selectGroupsByMember can join it against
     * this table's rows.
     */
    private static final GroupMemberTable GMT = new GroupMemberTable("gmT");

    public GroupGraphTable(String alias) {
        super(alias);
    }
    
    /**
     * Unaliased shared instance used by other tables, such as GroupMemberTable, to build
     * subqueries.
     */
    public static final GroupGraphTable DEFAULT = new GroupGraphTable(null);

    public void checkReadPermission() {
        GroupTable.DEFAULT.checkReadPermission();
    }
    public void checkWritePermission() {
        GroupTable.DEFAULT.checkWritePermission();
    }
    /**
     * Deleting closure rows is checked as a write on the group table, the same check as for
     * writes.
     */
    public void checkDeletePermission() {
        GroupTable.DEFAULT.checkWritePermission();
    }

    /**
     * Columns filled by insertGroup, in the order its selected rows supply them.
     */
    public ColumnList allColumnsButID() {
        return cList(Ancestor, Descendant, Count);
    }
    
    private static final ScalarExp ZERO = v(0);
    private static final ScalarExp ONE = v(1);
    
    /**
     * Inserts the new group's whole row set in one statement: a literal row (group, group, 1),
     * then (group, g, 0) and (g, group, 0) for every other group g in GroupTable. The not-equal
     * filter keeps the group's own GroupTable row from adding (group, group, 0) rows beside the
     * self row. If GroupTable holds A, B, C and the new group N, that is 1 + 3 + 3 = 7 rows.
     * Returns the inserted row count.
     */
    public int insertGroup(GroupID groupID) throws PersistenceManagerException {
        GroupTable groups = GroupTable.DEFAULT;
        ScalarExp groupExpr = v(groupID);
        ConditionalExpression groupNotEqual = notEquals(groups.ID, groupID);
        // Each select below chains its rows onto values, so the final insert carries all three
        // sets.
        Select values = anonSelect(sList(groupExpr, groupExpr, ONE));
        values = groups.select(sList(groupExpr, groups.ID, ZERO),
                               where(groupNotEqual), values);
        values = groups.select(sList(groups.ID, groupExpr, ZERO),
                               where(groupNotEqual), values);
        return execute(insert(allColumnsButID(), values));
    }
    
    /**
     * Removes every row in which the group is either end; Counts of pairs between other groups are
     * not touched here.
     */
    public int deleteGroup(GroupID groupID) throws PersistenceManagerException {
        return execute(delete(where(or(equals(Ancestor, groupID), equals(Descendant, groupID)))));
    }

    /**
     * Raises Count on each pair (A, D) where A is an ancestor of parent and D a descendant of
     * child; since both sets include a group itself through its Count-1 self row, the pair
     * (parent, child) is updated too. Each Count grows by the function value for (A, parent) times
     * that for (child, D): if these are 2 and 3, Count rises by 6.
     */
    public int addParentChildLink(GroupID parent, GroupID child)
            throws PersistenceManagerException {
        return execute(update(uList(incrementCount(parent, child)),
                              where(relationsOfParentAndChild(parent, child))));
    }

    /**
     * Several parents for one child: the factor above the edge is summed over all parents, and a
     * row qualifies when its Ancestor is an ancestor of any of them.
     */
    public int addParentChildLinks(GroupID[] parents, GroupID child)
            throws PersistenceManagerException {
        return execute(update(uList(incrementCount(parents, child)),
                              where(relationsOfParentsAndChild(parents, child))));
    }
    
    /**
     * One parent, several children: the factor below the edge is summed over the children, and a
     * row qualifies when its Descendant lies below any child.
     */
    public int addParentChildLinks(GroupID parent, GroupID[] children)
            throws PersistenceManagerException {
        return execute(update(uList(incrementCount(parent, children)),
                              where(relationsOfParentAndChildren(parent, children))));
    }

    /**
     * Subtracts the same product addParentChildLink adds, over the same set of pairs.
     */
    public int removeParentChildLink(GroupID parent, GroupID child)
            throws PersistenceManagerException {
        return execute(update(uList(decrementCount(parent, child)),
                              where(relationsOfParentAndChild(parent, child))));
    }

    /**
     * Removes the links from all of child's parents at once. The parents are read from
     * ParentChildGroupTable when the statement runs, so only links still recorded there are
     * subtracted.
     */
    public int removeParentChildLinksByChild(GroupID child)
            throws PersistenceManagerException {
        return execute(update(uList(decrementCountByParentsOf(child)),
                              where(relationsOfParentsAndChild(child))));
    }

    /**
     * Removes the links to all of parent's children at once; the children are read from
     * ParentChildGroupTable when the statement runs.
     */
    public int removeParentChildLinksByParent(GroupID parent)
            throws PersistenceManagerException {
        return execute(update(uList(decrementCountByChildrenOf(parent)),
                              where(relationsOfParentAndChildren(parent))));
    }

    /**
     * Removes every path that runs through group from one of its parents to one of its children:
     * pairs range over ancestors of its parents and descendants of its children, and the decrement
     * is the parent sum times the child sum. Rows with group itself as an end are outside this
     * set; deleteGroup removes those. Example: with P above G above C and the function giving 1
     * for (P, P) and (C, C), the (P, C) Count drops by 1 × 1 = 1.
     */
    public int removeParentChildLinks(GroupID group)
            throws PersistenceManagerException {
        return execute(update(uList(decrementCount(group)),
                              where(relationsOfParentsAndChildren(group))));
    }
    
    /**
     * Builds Count = Count + expr; the database evaluates expr per row, since it refers to that
     * row's Ancestor or Descendant.
     */
    private Set incrementCountBy(ScalarExp expr) {
        return set(Count, plus(Count, expr));
    }

    private Set incrementCount(GroupID parent, GroupID child) {
        return incrementCountBy(findCountVia(parent, child));
    }

    private Set incrementCount(GroupID parent, GroupID[] children) {
        return incrementCountBy(findCountVia(parent, children));
    }

    private Set incrementCount(GroupID[] parents, GroupID child) {
        return incrementCountBy(findCountVia(parents, child));
    }

    /**
     * Single edge: the function on (row's Ancestor, parent) times the function on (child, row's
     * Descendant).
     */
    private ScalarExp findCountVia(GroupID parent, GroupID child) {
        return times(count(Ancestor, parent), count(child, Descendant));
    }
    
    /**
     * Builds count(c1, D) + ... + count(cn, D), with the first child's term seeding the sum and
     * each later term added in front, then multiplies by the parent factor.
     */
    private ScalarExp findCountVia(GroupID parent, GroupID[] children) {
        ScalarExp childCountSum = null;
        for (int i=0; i<children.length; i++) {
            ScalarExp count = count(children[i], Descendant);
            if (childCountSum == null) {
                childCountSum = count;
            } else {
                childCountSum = plus(count, childCountSum);
            }
        }
        return times(count(Ancestor, parent), childCountSum);
    }

    /**
     * Mirror of the children form: sums the function over every parent, then multiplies by the
     * child factor.
     */
    private ScalarExp findCountVia(GroupID[] parents, GroupID child) {
        ScalarExp parentCountSum = null;
        for (int i=0; i<parents.length; i++) {
            ScalarExp count = count(Ancestor, parents[i]);
            if (parentCountSum == null) {
                parentCountSum = count;
            } else {
                parentCountSum = plus(count, parentCountSum);
            }
        }
        return times(parentCountSum, count(child, Descendant));
    }

    private ScalarExp count(GroupID ancestor, ColumnNode descendant) {
        return count(v(ancestor), descendant);
    }

    private ScalarExp count(ColumnNode ancestor, GroupID descendant) {
        return count(ancestor, v(descendant));
    }
    
    /**
     * Every count variant ends here, as a call to the database function with the ancestor first
     * and the descendant second.
     */
    private ScalarExp count(ScalarExp ancestor, ScalarExp descendant) {
        return function("rox_group_relations_count", rList(ancestor, descendant));
    }

    /**
     * Builds Count = Count - expr, the inverse of incrementCountBy.
     */
    private Set decrementCountBy(ScalarExp expr) {
        return set(Count, minus(Count, expr));
    }

    private Set decrementCount(GroupID parent, GroupID child) {
        return decrementCountBy(findCountVia(parent, child));
    }

    private Set decrementCountByChildrenOf(GroupID parent) {
        return decrementCountBy(findCountViaChildrenOf(parent));
    }

    private Set decrementCountByParentsOf(GroupID child) {
        return decrementCountBy(findCountViaParentsOf(child));
    }

    private Set decrementCount(GroupID group) {
        return decrementCountBy(findCountVia(group));
    }

    /**
     * Scalar subquery summing the function over (row's Ancestor, p) for each parent p of child in
     * ParentChildGroupTable; its own alias keeps its columns apart from the outer table's.
     */
    private ScalarExp findParentCountSum(GroupID child) {
        ParentChildGroupTable pcg = new ParentChildGroupTable("pcg");
        return scalar(pcg.select(sList(sum(count(Ancestor, pcg.Parent))),
                                 where(equals(pcg.Child, child))));
    }

    private ScalarExp findCountViaParentsOf(GroupID child) {
        return times(findParentCountSum(child), count(child, Descendant));
    }

    /**
     * Scalar subquery summing the function over (c, row's Descendant) for each child c of parent
     * in ParentChildGroupTable.
     */
    private ScalarExp findChildCountSum(GroupID parent) {
        ParentChildGroupTable pcg = new ParentChildGroupTable("pcg");
        return scalar(pcg.select(sList(sum(count(pcg.Child, Descendant))),
                                 where(equals(pcg.Parent, parent))));
    }

    private ScalarExp findCountViaChildrenOf(GroupID parent) {
        return times(count(Ancestor, parent), findChildCountSum(parent));
    }

    /**
     * Paths through group: the sum over its parents times the sum over its children, both read
     * from ParentChildGroupTable.
     */
    private ScalarExp findCountVia(GroupID group) {
        return times(findParentCountSum(group), findChildCountSum(group));
    }

    /**
     * Rows touched by a single-edge change: Ancestor among parent's ancestors and Descendant among
     * child's descendants.
     */
    private ConditionalExpression relationsOfParentAndChild(GroupID parent,
                                                            GroupID child) {
        return and(in(Ancestor, selectAncestorsOf(parent)),
                   in(Descendant, selectDescendantsOf(child)));        
    }

    private ConditionalExpression relationsOfParentAndChildren(GroupID parent,
                                                               GroupID[] children) {
        return and(in(Ancestor, selectAncestorsOf(parent)),
                   in(Descendant, selectDescendantsOf(children)));        
    }

    private ConditionalExpression relationsOfParentsAndChild(GroupID[] parents,
                                                             GroupID child) {
        return and(in(Ancestor, selectAncestorsOf(parents)),
                   in(Descendant, selectDescendantsOf(child)));
    }

    /**
     * As the single-edge form, but the ancestor set covers every parent of child now recorded in
     * ParentChildGroupTable.
     */
    private ConditionalExpression relationsOfParentsAndChild(GroupID child) {
        return and(in(Ancestor, selectAncestorsOf(selectParentsOf(child))),
                   in(Descendant, selectDescendantsOf(child)));
    }

    private ConditionalExpression relationsOfParentAndChildren(GroupID parent) {
        return and(in(Ancestor, selectAncestorsOf(parent)),
                   in(Descendant, selectDescendantsOf(selectChildrenOf(parent))));
    }

    private ConditionalExpression relationsOfParentsAndChildren(GroupID group) {
        return and(in(Ancestor, selectAncestorsOf(selectParentsOf(group))),
                   in(Descendant, selectDescendantsOf(selectChildrenOf(group))));
    }
    
    /**
     * Subquery of child's direct parents from the parent–child link table.
     */
    private Select selectParentsOf(GroupID child) {
        return ParentChildGroupTable.DEFAULT.selectParentsByChild(child);
    }

    private Select selectChildrenOf(GroupID parent) {
        return ParentChildGroupTable.DEFAULT.selectChildrenByParent(parent);
    }
    
    /**
     * Groups with a positive Count toward group, which includes group itself through its self row.
     */
    public Select selectAncestorsOf(GroupID group) {
        return select(sList(Ancestor),
                      where(and(equals(Descendant, group),
                                countIsPositive())));
    }

    public Select selectAncestorsOf(GroupID[] groups) {
        return select(sList(Ancestor),
                      where(and(in(Descendant, rList(groups)),
                                countIsPositive())));
    }

    public Select selectAncestorsOf(Select groups) {
        return select(sList(Ancestor),
                      where(and(in(Descendant, groups),
                                countIsPositive())));
    }

    // rows with a zero count stand for unrelated pairs of groups
    private ConditionalExpression countIsPositive() {
        return greaterThan(Count, 0);
    }

    /**
     * Groups below group with a positive Count, including group itself.
     */
    public Select selectDescendantsOf(GroupID group) {
        return select(sList(Descendant),
                      where(and(equals(Ancestor, group),
                                countIsPositive())));
    }

    public Select selectDescendantsOf(GroupID[] groups) {
        return select(sList(Descendant),
                      where(and(in(Ancestor, rList(groups)),
                                countIsPositive())));
    }

    public Select selectDescendantsOf(Select groups) {
        return select(sList(Descendant),
                      where(and(in(Ancestor, groups),
                                countIsPositive())));
    }

    /**
     * Returns the raw Count stored for the pair, rewrapping persistence failures as
     * UserDBException.
     */
    public int getDescendantCount(GroupID ancestor, GroupID descendant)
            throws UserDBException {
        try {
            return executeInt(selectCount(ancestor, descendant));
        } catch (PersistenceManagerException e) {
            throw AdminServicesManager.toUserDBException(e);
        }
    }
    
    private Select selectCount(GroupID ancestor, GroupID descendant) {
        return select(sList(Count),
                      where(and(equals(Ancestor, ancestor),
                                equals(Descendant, descendant))));
    }
    
    /**
     * Every group the user belongs to through the hierarchy: ancestors, with positive Count, of
     * any group with a member row for the user, joined with the ancestors of the user's system
     * group. Since self rows count, the user's direct groups and the system group itself are in
     * the result.
     */
    public Select selectGroupsByMember(UserID userID) {
        GroupID sysGroup = getSystemGroupForUser(userID);
        return select(sList(Ancestor),
                      tList(this, GMT),
                      where(and(greaterThan(Count, 0),
                                and(equals(GMT.User, userID),
                                    equals(GMT.Group, Descendant)))),
                      select(sList(Ancestor),
                             where(and(greaterThan(Count, 0),
                                       equals(Descendant, sysGroup)))));
    }
    
    GroupIDSet getGroupsByMember(UserID userID) throws UserDBException {
        return executeFetchAncestor(selectGroupsByMember(userID));
    }

    /**
     * Collects the Ancestor column into a GroupIDSet; a null query yields null rather than an
     * empty set.
     */
    private GroupIDSet executeFetchAncestor(Select query) throws UserDBException {
        if (query == null) {
            return null;
        }
        try {
            IDValueProcessor proc = new IDValueProcessor(Ancestor);
            execute(query, proc);
            GroupIDSet groupIds = new GroupIDSet();
            groupIds.addAll(proc.getRetrievedValues());
            return groupIds;
        } catch (PersistenceManagerException e) {
            throw AdminServicesManager.toUserDBException(e);
        }
    }

    /**
     * Rows with positive Count whose Descendant is a group the user is listed in, or the user's
     * system group.
     */
    private ConditionalExpression ancestorContainsUser(UserID userID) {
        Select groupsByUser = GroupMemberTable.DEFAULT.selectGroupsByUser(userID);
        GroupID sysGroup = getSystemGroupForUser(userID);
        return and(countIsPositive(),
                   or(in(Descendant, groupsByUser),
                      equals(Descendant, sysGroup)));
    }

    /**
     * A null user maps to the universal group, any other user to the registered group.
     */
    public GroupID getSystemGroupForUser(UserID user) {
        return (user==null)
            ? RemoteGroupManager.UNIVERSAL_GROUPID
            : RemoteGroupManager.REGISTERED_GROUPID;
    }

    /**
     * True where the stored Count for (parent, child) is above zero.
     */
    public ConditionalExpression isDescendantOf(GroupID parent, GroupID child) {
        return greaterThan(selectCount(parent, child), 0);
    }

    /**
     * Runs the inherited count query over rows whose Ancestor is group and whose Descendant is one
     * of the user's groups or system group, so membership through any descendant group is found.
     */
    public int executeSelectGroupMemberCount(GroupID group, UserID user)
            throws UserDBException {
        try {
            ConditionalExpression where =
                and(ancestorContainsUser(user),
                    equals(Ancestor, group));
            return selectCount(where(where));
        } catch (PersistenceManagerException e) {
            throw AdminServicesManager.toUserDBException(e);
        }
    }
}
