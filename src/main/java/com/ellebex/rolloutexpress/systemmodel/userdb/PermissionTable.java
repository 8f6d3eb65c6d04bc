package com.ellebex.rolloutexpress.systemmodel.userdb;

import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.query.builder.AndExp;
import com.ellebex.rolloutexpress.persist.query.builder.ConditionalExpression;
import com.ellebex.rolloutexpress.persist.query.builder.OrExp;
import com.ellebex.rolloutexpress.persist.query.builder.Select;

/**
 * Query helpers over the permission table. Select methods return RemotePermission arrays, and
 * update methods return the number of rows changed.
 */
class PermissionTable
    extends PersistentPermissionDataTable
{
    /**
     * Aliased so it can appear in the same table list as this table in selectByUser.
     */
    private static final GrantedPermissionTable GPT =
       new GrantedPermissionTable( "gpT" );

    /**
     * Creates a new PermissionTable.
     *
     */
    public PermissionTable(String alias)
    {
        super(alias);
    }

    /**
     * Unaliased instance used for single-table queries.
     */
    public static final PermissionTable DEFAULT =
        new PermissionTable(null);
        
    /**
     * execute the specified select.
     *
     * @param query the query to execute; if <code>null</code>,
     * <code>null</code> is returned.
     *
     * @exception UserDBException if there are any errors.
     */
    public RemotePermission[] execute(Select query)
        throws UserDBException
    {
        // A null query yields null rather than an empty array, so callers of the criteria methods
        // must handle null.
        if ( query == null )
        {
            return null;
        }
        
        try
        {
            // Each row is mapped by this table to a PersistentPermissionData and copied into a
            // RemotePermission with the same ID.
            Object[] perms = executeMultiResult( query, this );
            RemotePermission[] result = 
                new RemotePermission[ perms.length ];
            for (int i = 0; i < perms.length ; ++i)
            {
                PersistentPermissionData perm =
                    (PersistentPermissionData) perms[i] ;
                result[i] =
                    new RemotePermission( perm.getPermissionID(),
                                          perm.toPermissionData() ) ;
            }
            return result;
        }
        catch (PersistenceManagerException e)
        {
            throw AdminServicesManager.toUserDBException( e );
        }
    }


    /**
     * executes a select that gets all permissions
     */
    public RemotePermission[] executeSelectAll()
        throws UserDBException
    {
        // No where clause, so every permission row is returned.
        return execute( select() );
    }

    /**
     * executes a select filtering on the specified attribute patterns
     */
    public RemotePermission[] executeSelectByCriteria(String namePattern,
                                                      String classNamePattern,
                                                      String actionsPattern)
        throws UserDBException
    {
        return execute( selectByCriteria( namePattern,
                                          classNamePattern,
                                          actionsPattern) );
    }

    /**
     * Produces a select that filters on the specified attributes, using
     * 'like' expressions based on the specified name, class name, and action
     * patterns.
     */
    public Select selectByCriteria(String namePattern,
                                   String classNamePattern,
                                   String actionsPattern)
    {
        // With all three patterns null, executeSelectByCriteria returns null, not every row.
        if ( namePattern == null && classNamePattern == null &&
             actionsPattern == null )
        {
            // if all the pattern are null, we wouldn't want to bring back the
            // entire contents of the table in the select.
            return null;
        }
        
        return select( where( getPatternExpr( namePattern, classNamePattern,
                                              actionsPattern ) ) );
    }
    
    /**
     * Selects the IDs of the permissions matching the pattern strings.
     * @return the select to filter by the pattern strings.
     */
    Select selectIDByCriteria(String namePattern,
                                   String classNamePattern,
                                   String actionsPattern)
    {
        // Same rule as selectByCriteria. A null return here means no subquery, not "all IDs".
        if ( namePattern == null && classNamePattern == null &&
             actionsPattern == null )
        {
            // if all the pattern are null, we wouldn't want to bring back the
            // entire contents of the table in the select.
            return null;
        }
        
        // Selects only the ID column, for use inside an in() condition.
        return select( sList( ID ),
                       tList( this ),
                       where( getPatternExpr( namePattern, classNamePattern,
                                              actionsPattern ) ) );
    }
    
    // returns an AndExp containing any non-null pattern clauses
    private AndExp getPatternExpr( String namePattern, String classNamePattern,
                                   String actionsPattern)
    {
        // Each null pattern adds nothing, so only the given patterns constrain the result, joined
        // with AND.
        AndExp where = and();
        if ( namePattern != null )
        {
            where.add( like( Name, namePattern ) );
        }

        if ( classNamePattern != null )
        {
            where.add( like( ClassName, classNamePattern ) );
        }

        if ( actionsPattern != null )
        {
            where.add( like( Actions, actionsPattern ) );
        }
        return where;
    }

    
    /**
     * Executes a select to get all permissions by the specified group,
     * excluding those associated with the given classNamePattern.
     *
     */
    public RemotePermission[] executeSelectByGroup(GroupID groupID,
                                                   String excludeClassNamePattern)
        throws UserDBException
    {
        return execute( selectByGroup( groupID, excludeClassNamePattern ) );
    }

    /**
     * Creates a select to get all permissions by the specified group,
     * excluding those associated with the given classNamePattern.
     *
     */
    public Select selectByGroup(GroupID groupID,
                                String excludeClassNamePattern)
    {
        GrantedPermissionTable gpt = GrantedPermissionTable.DEFAULT;
 
        AndExp andExpr = and();
        // Keeps permissions whose ID is among the IDs granted to the group.
        andExpr.add( in( ID, gpt.selectPermissionsByGroup( groupID ) ) );
        excludeClassName( excludeClassNamePattern, andExpr );
        return select( where( andExpr ) );
    }
    
    /**
     * Adds a "not like" condition on the class name,
     * handling the <code>null</code> case.
     *
     * @param excludeClassNamePattern if <code>null</code>, then the
     * expression will not be applied, otherwise, a not like condition
     * will be added to the specified inAndExpr.
     *
     * @param inAndExpr the expression to add the condition to if the
     * class name pattern is not null.
     */
    private void excludeClassName(String excludeClassNamePattern,
                                  AndExp inAndExpr)
    {
        // A null pattern means no exclusion; otherwise matching class names are removed with "not
        // like".
        if ( excludeClassNamePattern != null )
        {
            inAndExpr.add( not( like( ClassName, excludeClassNamePattern ) ) );
        }
    }

    /**
     * Selects all permissions by the ancestors of the specified group.
     *
     * @param groupID the ID of the group in question.
     */
    public RemotePermission[] executeSelectByGroupAncestors(GroupID groupID)
        throws UserDBException
    {
        return execute( selectByGroupAncestors( groupID ) );
    }

    /**
     * Creates a select to select all permissions by the ancestors of
     * the specified group.
     *
     * @param groupID the ID of the group in question.
     */
    public Select selectByGroupAncestors(GroupID groupID)
    {
        GrantedPermissionTable gpt = GrantedPermissionTable.DEFAULT;
        // Permissions granted to any ancestor of the group, as chosen by the granted-permission
        // table.
        return select( where( in( ID,
                                  gpt.selectPermissionsByGroupAncestors(groupID)
                                   ) ) );
    }

    public RemotePermission[] executeSelectByUser(UserID userID)
        throws UserDBException
    {
        return execute(selectByUser(userID));
    }
    
    public Select selectByUser( UserID userID )
        throws UserDBException
    {
         
        // Joins this table with GPT. The join and user conditions come from GPT, which is handed
        // this table so it can refer to its columns. Distinct: several of the user's groups may
        // hold the same permission.
        return distinct( select( allColumns(), tList( this, GPT ),
                  where( GPT.selectPermissionsByUser( userID, this ) ) ) );
    }
    
    /**
     * Increments the update count of all permissions granted to the
     * specified group excluding those associated with the given
     * classNamePattern.
     */
    public int updatePermissionsByGroup(GroupID groupID,
                                                String excludeClassNamePattern)
        throws PersistenceManagerException
    {
        GrantedPermissionTable gpt = GrantedPermissionTable.DEFAULT;
        Select permIDs = gpt.selectPermissionsByGroup( groupID );
        AndExp andExp = and();
        andExp.add( in( ID, permIDs ) );
        excludeClassName( excludeClassNamePattern, andExp );
        // Increments UpdateCount on every matched row and returns the count of rows changed.
        return execute( update( uList( increment( UpdateCount ) ),
                                where( andExp ) ) );
    }

    public int updatePermissionsByID(
        PermissionID[] permissionIDs)
        throws PersistenceManagerException
    {
        // Increments UpdateCount on the rows whose ID is in the given list.
        return execute( update( uList( increment( UpdateCount ) ), 
                            where( in( ID, rList( permissionIDs ) ) ) ) );
    }

    /**
     * This method is used for selecting IDs of permissions by passing in the name
     * of class that excludes those from the list.
     *
     * @param classNamePattern the pattern that is used to filter permissions
     * @return the select statement which has the list of permission IDs.
     */
    Select selectID(String classNamePattern)
    {
        // Despite the parameter name, IDs whose class name matches the pattern are left out.
        return select( sList( ID ), tList( this ),
                    where( not( like( ClassName, classNamePattern ) ) ) );
    }
    
    /**
     * Delete all permissions that have names, classnames, and actions that
     * match the supplied arguments.
     * @param inNamePattern the pattern to use for the name attribute
     * @param inClassNamePattern the pattern to use for the class name
     * attribute.
     * @param inActionPattern the pattern to use for the permission action.
     * @return the number of rows deleted as results from this method.
     */
    public int deleteByPermPattern(String inNamePattern,
                                   String inClassNamePattern,
                                   String inActionPattern)
        throws PersistenceManagerException
    {
        // Deletes the rows that match every non-null pattern, and returns how many were deleted.
        return execute( delete
                        ( where( getPatternExpr(
                            inNamePattern, inClassNamePattern, inActionPattern ))
                       ) );
    }

    /** 
     * Searches by any of a list of names
     * @param inNamePatterns List of permission names
     * @param inClassNamePattern the class name for the permission
     * @return All permissions that match the name list and class name.
     */
    public RemotePermission[] executeSelectByMultipleNames(
        String[] inNamePatterns, String inClassNamePattern) throws UserDBException
    {
        return execute ( selectByMultipleNames(
            inNamePatterns, inClassNamePattern ));
    }

    /**
     * Creates the Select statement that searches by any of a list of names
     * @param inNamePatterns List of permission names
     * @param inClassNamePattern the class name for the permission
     * @return a Select statement with all the permissions that match the name
     * list and class name.
     */
    private Select selectByMultipleNames(
        String[] inNamePatterns, String inClassNamePattern)
    {
        // A name matching any of the patterns is enough; the class-name pattern must also match.
        // Results are sorted by name.
        OrExp orExp = or();
        int max = inNamePatterns.length;
        for ( int i = 0; i < max; i++ )
        {
            orExp.add( like( Name, inNamePatterns[i] ) );
        }

        // order by name
        return select( allColumns(), tList( this ),
                             where( and( like( ClassName, inClassNamePattern )
                             , orExp ) ),
                             oList( orderByAsc( Name ) ) );
    }

    /**
     * <p> Finds all GrantedPermissions for the provided group ID that
     * matches any criteria pased in for searching. </p>
     * @param inGroupID the group to find the permissions for.
     * @param inNamePattern the pattern to use when searching permission 
     * names
     * @param inClassNamePattern the pattern to use when searching permission
     * class names.
     * @param inActionPattern the pattern to use when searching permission
     * actions.
     * @return the array of access permissions fo the group
     */
    public RemotePermission[] executeSelectGranted(
        GroupID inGroupID, String inNamePattern, String inClassNamePattern,
            String inActionPattern) throws UserDBException
    {
        // The given patterns and group membership must all hold. With all patterns null, only
        // membership applies.
        AndExp and =
            getPatternExpr( inNamePattern, inClassNamePattern, inActionPattern);
        and.add( in( ID,
            GrantedPermissionTable.DEFAULT.selectPermissionsByGroup( inGroupID)));
        return execute( select( where(and)) );
    }

    /**
     * Gets all the permissions that pass into the criterion supplied. The
     * critieria can be based on a conditional expression such as the
     * <code>in()</code> functions.
     * @param inNamePattern the pattern to use against the name attributes
     * @param inClassNamePattern the pattern to use against the class name attr.
     * @param inActionPattern the pattern to use against the actions attr.
     * @param inExpression a expression based on some other criteria.
     * @return the set of permissions
     */
    public RemotePermission[] executeSelectByCriteria(String inNamePattern,
                                                   String inClassNamePattern,
                                                   String inActionPattern,
                                                   ConditionalExpression inExpression)
        throws UserDBException
    {
        AndExp and =
            getPatternExpr( inNamePattern, inClassNamePattern, inActionPattern);
        // A null extra expression adds nothing beyond the patterns.
        if ( inExpression != null )
        {
            and.add( inExpression );
        }
        return execute( select( where(and) ));
    }
}
// End of PermissionTable.java
