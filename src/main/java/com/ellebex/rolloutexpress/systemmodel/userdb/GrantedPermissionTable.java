package com.ellebex.rolloutexpress.systemmodel.userdb;

import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.query.builder.AndExp;
import com.ellebex.rolloutexpress.persist.query.builder.ColumnList;
import com.ellebex.rolloutexpress.persist.query.builder.ConditionalExpression;
import com.ellebex.rolloutexpress.persist.query.builder.IDColumn;
import com.ellebex.rolloutexpress.persist.query.builder.ResultSetProcessor;
import com.ellebex.rolloutexpress.persist.query.builder.Select;
import com.ellebex.rolloutexpress.persist.query.builder.SelectList;
import com.ellebex.util.logger.Logger;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;

/**
 * GrantedPermissionTable is the "join" table that links groups to the
 * permissions that have been granted to those groups.
 *
 */
class GrantedPermissionTable extends PersistentGrantedPermissionTable
{
	public GrantedPermissionTable(String alias)
	{
		super(alias);
	}

    /**
     * Instance with a null alias.
     */
    public static final GrantedPermissionTable DEFAULT = new GrantedPermissionTable(null);
    /**
     * Aliased as "ggT"; used only to resolve a user's groups in selectPermissionsByUser.
     */
    private static final GroupGraphTable GGT = new GroupGraphTable("ggT");

    /**
     * checks read permission on table this method is ued to wrap
     * descendant types in order to check permissions on the owning
     * table
     *
     */
    public void checkReadPermission()
    {
        // Rows link groups to permissions, so reading them needs read rights on both owning
        // tables.
        GroupTable.DEFAULT.checkReadPermission();
        PermissionTable.DEFAULT.checkReadPermission();
    }
    
    /**
     * checks write permission on table this method is ued to wrap
     * descendant types in order to check permissions on the owning
     * table
     *
     */
    public void checkWritePermission()
    {
        GroupTable.DEFAULT.checkWritePermission();
        PermissionTable.DEFAULT.checkWritePermission();
    }

    /**
     * checks delete permission on table this method is ued to wrap
     * descendant types in order to check permissions on the owning
     * table
     *
     */
    public void checkDeletePermission()
    {
        // Deleting is gated by write permission on both owning tables, not by a separate delete
        // check.
        GroupTable.DEFAULT.checkWritePermission();
        PermissionTable.DEFAULT.checkWritePermission();
    }

    /**
     * get all the groups that posess the given permission
     *
     * @param permID
     * @return
     */
    public Select selectGroupsByPermission(PermissionID permID)
    {
	return select(sList(Group), where(equals(Permission, permID)));
    }

    /**
     * get all the groups that posess the given permission
     *
     * @param permID
     * @return
     */
    public Select selectGroupsByPermission(IDColumn permID)
    {
	return select(sList(Group), where(equals(Permission, permID)));
    }

    /**
     * get all the permissions granted by the given group
     *
     * @param groupID
     * @return
     */
    public Select selectPermissionsByGroup(GroupID groupID)
    {
	return select(sList(Permission), where(equals(Group, groupID)));
    }
    
    /**
     * get all the permissions granted by the given group or 
     * any of its ancestors
     *
     * @param groupID
     * @return
     */
    public Select selectPermissionsByGroupAncestors(GroupID groupID)
    {
	return select(sList(Permission), where(groupIsAncestorOf(groupID)));
    }

    /**
     * groupIsAncestorOf
     * @param groupID GroupID
     * @return ConditionalExpression
     */
    private ConditionalExpression groupIsAncestorOf(GroupID groupID)
    {
        // Ancestors come from a nested select, evaluated by the database inside the same
        // statement.
        return in(Group, GroupGraphTable.DEFAULT.selectAncestorsOf(groupID));
    }

    /**
     * delete all entries for the given perm
     *
     * @param permID
     * @return
     */
    public int deleteByPermission(PermissionID permID)
	throws PersistenceManagerException
    {
	return execute(delete(where(equals(Permission, permID))));
    }

    /**
     * delete all entries for the given group
     *
     * @param groupID
     * @return
     */
    public int deleteByGroup(GroupID groupID, String excludeClassNamePattern)
	throws PersistenceManagerException
    {
	PermissionTable pTable = PermissionTable.DEFAULT;
	AndExp andExp = and();
	andExp.add(equals(Group, groupID));

	// With a null pattern every grant of the group is deleted; otherwise only grants whose
	// permission ID is returned by selectID for the pattern.
	if (excludeClassNamePattern != null) {
	    andExp.add(in(Permission, pTable.selectID(excludeClassNamePattern)));
	}

	return execute(delete(where(andExp)));
    }

    /**
     * ALL BUT ID
     *
     * @return
     */
    public ColumnList allColumnsButID()
    {
        return cList(Group, Permission);
    }

    public int insert(GroupID group, PermissionID[] perms)
	throws PersistenceManagerException
    {
	// Each row is chained onto the previous anonymous select, so all rows go in one insert. With
	// an empty array values stays null when passed to insert.
	Select values = null;

	for (int i = 0; i < perms.length; i++) {
	    values = anonSelect(sList(group, perms[i]), values);
	}

	return execute(insert(allColumnsButID(), values));
    }

    /**
     * sList
     *
     * @param group
     * @param perm
     * @return
     */
    public SelectList sList(GroupID group,
			    PermissionID perm)
    {
	return sList(v(group), v(perm));
    }

    public int insert(GroupID[] groups, PermissionID perm)
	throws PersistenceManagerException
    {
	Select values = null;

	for (int i = 0; i < groups.length; i++) {
	    values = anonSelect(sList(groups[i], perm), values);
	}

	return execute(insert(allColumnsButID(), values));
    }

    public int insert(GroupID group, PermissionID perm)
	throws PersistenceManagerException
    {
        return execute(insert(allColumnsButID(),
                              vList(v(group), v(perm))));
    }

    /**
     * selectPermissionsByUser will return a conditional expression that
     * can be used to filter a query based on the permissions available
     * for the given user.
     * 
     * @param userID
     * @param pddt
     * @return
     */
    public ConditionalExpression selectPermissionsByUser(UserID userID, PersistentPermissionDataTable pddt)
      	throws UserDBException
    {
	// The user's groups are fetched now and inlined as a literal ID list; pddt.ID ties the filter
	// to the caller's permission column.
	return and(equals(Permission, pddt.ID),
	           in(Group,
		      rList(GGT.getGroupsByMember(userID).toIDArray())));
    }

    /**
     * executeSelectGrantedPermissionCount
     *
     * @param groupID
     * @param permID
     * @return the number of grants of the given permission to the given
     * group or its ancestors
     */
    public int executeSelectGrantedPermissionCount(GroupID groupID,
						  PermissionID permID)
	throws UserDBException
    {
	try {
	    ConditionalExpression where = and(equals(Permission, permID),
					      groupIsAncestorOf(groupID));
	    return selectCount(where(where));
	} catch (PersistenceManagerException e) {
	    throw AdminServicesManager.toUserDBException(e);
	}
    }

    /**
     * getGrantedGroups
     *
     * @param permIDs
     * @return a map of map<PermissionID, GroupIDSet>
     */
    public HashMap getGrantedGroups(PermissionID []permIDs)
	throws PersistenceManagerException
    {
	final HashMap returnValue = new HashMap();
	// A null or empty array returns an empty map without running a query, so no empty IN list is
	// built.
	if (permIDs == null || permIDs.length == 0) {
	    return returnValue;
	}

	execute(select(sList(Group, Permission),
		       tList(this),
		       where(in(Permission, rList(permIDs)))),
		new ResultSetProcessor() {
		public void processResultSet(ResultSet inResultSet)
		    throws PersistenceManagerException, SQLException
		{
		    // iterate through each of the results
		    // and place them in the hashmap
		    while (inResultSet.next()) {
			PermissionID permID = (PermissionID) GrantedPermissionTable.this.Permission.retrieveValue(inResultSet);
			GroupID groupID = (GroupID) GrantedPermissionTable.this.Group.retrieveValue(inResultSet);

			if (Logger.isDebugEnabled(this)) {
			    Logger.debug("PermID:" 
					 + permID
					 + ":groupID:"
					 + groupID, 
					 this);
			}

			GroupIDSet gIDSet = null;
			// Collects rows into permission-to-groups sets, e.g. rows (g1,p1),(g2,p1) give {p1:
			// [g1, g2]}. Permissions with no grants get no key.
			if ((gIDSet = (GroupIDSet)returnValue.get(permID)) == null) {
			    gIDSet = new GroupIDSet();
			    returnValue.put(permID, gIDSet);
			}

			gIDSet.add(groupID);
		    }
		}
	    });

	return returnValue;	
    }

    /**
     * deleteByPermPattern will delete from the granted_perm table all
     * entries referencing any permission matching the given pattern
     * parameters.
     *
     * @param namePattern the pattern to match against the name.
     * @param classNamePattern the pattern to match againt the class name.
     * @param actionsPattern the pattern to match against the actions.
     *
     * @return the number of rows affected by this delete.
     *
     * @throws PersistenceManagerException
     */
    public int deleteByPermPattern(String namePattern, 
                                   String classNamePattern, 
                                   String actionsPattern)
        throws PersistenceManagerException
    {
      PermissionTable pTable = PermissionTable.DEFAULT;
      Select select = pTable.selectIDByCriteria(namePattern,
                                                classNamePattern,
                                                actionsPattern);
    	// Only grant rows are removed; the matching permission rows stay in their own table.
    	return execute(delete(where(in(Permission, select))));
    }
    
}
