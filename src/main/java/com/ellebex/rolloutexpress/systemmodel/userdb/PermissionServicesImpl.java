package com.ellebex.rolloutexpress.systemmodel.userdb;

import com.ellebex.rolloutexpress.Application;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.Transaction;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;

import java.security.AccessControlContext;
import java.security.AccessControlException;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Set;
import java.util.Vector;

/**
 * Provides the implementation of the PermissionManagerService and
 * PermissionService interfaces.  The methods here provide needed
 * validations and delegate to the lower level tables.<p>
 *
 *
 * @see PersistentPermissionDataTable
 * @see GrantedPermissionTable
 */
class PermissionServicesImpl implements PermissionManagerService, PermissionService
{
    /**
     * Message keys passed to UserDBException, one for each rule that save or delete enforces on
     * system permissions and default groups.
     */
    private static final String MSG_SYSTEM_PERMISSION_DELETE =
        "userdb.psi.SYSTEM_PERMISSION_DELETE";

    private static final String MSG_DEFAULT_GROUP_REMOVE =
        "userdb.psi.DEFAULT_GROUP_REMOVE";

    private static final String MSG_SYSTEM_CLASS_NAME_CHANGED =
        "userdb.psi.SYSTEM_CLASS_NAME_CHANGED";

    private static final String MSG_SYSTEM_NAME_CHANGED =
        "userdb.psi.SYSTEM_NAME_CHANGED";

    private static final String MSG_SYSTEM_ACTIONS_CHANGED =
        "userdb.psi.SYSTEM_ACTIONS_CHANGED";
    
    /**
     * Aliased instance for getPermissionsByUser; selectByUser joins this table with the
     * granted-permission table, which needs its own alias, "gpT".
     */
    private static final PermissionTable NON_DEFAULT_PERMISSION_TABLE =
        new PermissionTable( "pT" );

    private AdminServicesManager mManager;
    /**
     * Listeners are notified in registration order. A listener added twice is notified twice, and
     * remove drops only one occurrence.
     */
    private Vector mListeners = new Vector();

    /**
     * Creates a new PermissionServicesImpl.
     */
    PermissionServicesImpl(AdminServicesManager manager)
    {
        setManager( manager );
    }

    public AdminServicesManager getManager()
    {
        return mManager;
    }

    private void setManager(AdminServicesManager manager)
    {
        mManager = manager;
    }

    private GroupTable getGroupTable()
    {
        return GroupTable.DEFAULT;
    }

    private PermissionTable getPermissionTable()
    {
        return PermissionTable.DEFAULT;
    }

    private GrantedPermissionTable getGrantedPermissionTable()
    {
        return GrantedPermissionTable.DEFAULT;
    }

    private AccessControlManager getAccessControlManager()
    {
        return getManager().getAccessControlManager();
    }

    private Object transact(Transaction t)
        throws UserDBException
    {
        return getManager().transact( t );
    }

    public void addPermissionListener(PermissionListener listener)
    {
        mListeners.add( listener );
    }

    public void removePermissionListener(PermissionListener listener)
    {
        mListeners.remove( listener );
    }

    /**
     * Listeners run inside the calling transaction. An InvalidChangeException from one stops the
     * loop, so later listeners are not told, and it propagates out of the transaction.
     */
    private void notifyPermissionAdded(PermissionID permissionID)
        throws InvalidChangeException
    {
        PermissionEvent event  = new PermissionEvent( permissionID );
        Enumeration listeners = mListeners.elements();
        while ( listeners.hasMoreElements() )
        {
            ( (PermissionListener) listeners.nextElement() )
                .permissionAdded( event );
        }
    }

    private void notifyPermissionModified(PermissionID permissionID)
        throws InvalidChangeException
    {
        PermissionEvent event  = new PermissionEvent( permissionID );
        Enumeration listeners = mListeners.elements();
        while ( listeners.hasMoreElements() )
        {
            ( (PermissionListener) listeners.nextElement() )
                .permissionModified( event );
        }
    }

    private void notifyPermissionRemoved(PermissionID permissionID)
        throws InvalidChangeException
    {
        PermissionEvent event  = new PermissionEvent( permissionID );
        Enumeration listeners = mListeners.elements();
        while ( listeners.hasMoreElements() )
        {
            ( (PermissionListener) listeners.nextElement() )
                .permissionRemoved( event );
        }
    }

    /**
     * Retreive all defined permission.
     */
    public RemotePermission[] getAllPermissions()
        throws UserDBException
    {
        return getPermissionTable().executeSelectAll();
    }

    /**
     * Retreives all non-default permissions that are available to a user, 
     * based on the groups the user is a member of.
     */
    public RemotePermission[] getPermissionsByUser(UserID userID)
        throws UserDBException 
    {
        return NON_DEFAULT_PERMISSION_TABLE.executeSelectByUser(userID);
    }

    /**
     * Find permissions based on a set of criteria.
     * @param inNamePattern the name pattern criteria
     * @param inClassNamePattern the class name pattern criteria
     * @param inActionPattern the actions pattern criteria
     * @return permissions matching the given criteria
     */
    public RemotePermission[] getPermissionsByCriteria(String inNamePattern,
                                                         String inClassNamePattern,
                                                         String inActionPattern)
        throws UserDBException
    {
        PermissionTable pt = getPermissionTable();
        return pt.executeSelectByCriteria( inNamePattern, inClassNamePattern,
                                           inActionPattern );
    }
    
    /**
     * Check if a user has a particular permission.
     *
     * @param userID the ID of the user in question
     * @param type the permission type
     * @param name the permission name
     * @param actions the permission actions
     * @return true if the user has the specified access, false otherwise
     */
    public boolean checkPermission(UserID userID,
                                   String type,
                                   String name,
                                   String actions) throws RPCException, UserDBException
    {
        // The type, name and actions are turned into a Java permission and checked against the
        // user's access control context.
        Application ctx =
            getManager().getUserDBSubsystem().getApplication();

        java.security.Permission perm =
            AccessControlManager.toJavaPermission( type, name, actions, ctx );

        AccessControlContext ctx2 =
            getAccessControlManager().getAccessControlContext( userID );
        
        // Only AccessControlException means "denied". Any other exception from the check
        // propagates to the caller.
        try
        {
            ctx2.checkPermission( perm );
            return true;
        }
        catch (AccessControlException e)
        {
            return false;
        }
    }

    /**
     * Retreive the data for the specified permission.
     *
     */
    public PermissionData getPermissionData(PermissionID permissionID)
        throws UserDBException
    {
        try
        {
            // The ID must refer to an existing row; retrieve loads it, and a persistence failure
            // is rethrown as a UserDBException.
            PersistentPermissionData result =
                new PersistentPermissionData( permissionID );
            result.retrieve();
            return result.toPermissionData();
        }
        catch (PersistenceManagerException e)
        {
            throw AdminServicesManager.toUserDBException( e );
        }
    }

    /**
     * Get all the groups that contains the specified permission.
     *
     * @param permissionID the permission to query.  cannot be null.
     */
    public RemoteGroup[] getGroups(PermissionID permissionID)
        throws UserDBException
    {
        GroupTable gt = getGroupTable();
        return gt.executeSelectByPermission( permissionID );
    }

    /**
     * Save the specified permission.
     *
     * @param permID the ID of the permission to update.  The updated
     * permission will have the same ID.  If <code>null</code> this
     * implies that we're creating a new permission.
     *
     * @param permData the data to save.  If the permission is a
     * system permission, then its name, class and actions must not
     * differ from the saved ones.
     *
     * @param groups the desired set of groups linked to the
     * permission.  If <code>null</code>, then the desired set is
     * unchanged.
     */
    public PermissionID save(PermissionID permID,
                             final PermissionData permData,
                             final GroupID[] groups)
        throws UserDBException
    {
        // A new permission is always validated. An existing one is validated only when new data is
        // supplied.
        if ( ( permID == null ) || (permData != null ) )
        {
            // only validate data if its present
            validate( permData );
        }
        
        // For a system permission the registered groups cannot be unlinked, and its class name,
        // name and actions cannot change.
        if ( RemotePermissionManager.isSystemPermission( permID ) )
        {
            if ( groups != null )
            {
                // Checked only when groups are given; a null array leaves the links as they are.
                verifyContainsDefaultGroups( permID, groups );
            }
            if ( permData != null )
            {
                validateSystemPermission( permID, permData );
            }
        }

        // Final copy so the anonymous Transaction can capture the ID.
        final PermissionID id = permID ;
        
        // The rows, the group links and the listener notifications all happen inside one
        // transaction.
        return (PermissionID) transact( new Transaction () {
            public Object execute() throws PersistenceManagerException {
                return transactSave( id, permData, groups );
            }
        } );
    }

    /**
     * Called only for the check that toJavaPermission performs. The permission it builds is
     * discarded, so data that cannot become a Java permission is rejected by the exception it
     * throws.
     */
    private void validate(PermissionData permData)
        throws UserDBException
    {
        String className = null;
        String name = null;
        String actions = null;

        if ( permData != null )
        {
            className = permData.getClassName();
            name = permData.getName();
            actions = permData.getActions();
        }
        
        Application ctx =
            getManager().getUserDBSubsystem().getApplication();
        AccessControlManager.toJavaPermission( className, name, actions, ctx );
    }

    private void validateSystemPermission(PermissionID permID,
                                          PermissionData permData)
        throws UserDBException
    {
        // The saved data is read before the transaction and compared field by field with the
        // incoming data.
        PermissionData savedPerm = getPermissionData( permID );
        if ( !( savedPerm.getClassName().equals( permData.getClassName() ) ) )
        {
            throw new UserDBException( MSG_SYSTEM_CLASS_NAME_CHANGED, permID );
        }

        if ( !( equals( savedPerm.getName(), permData.getName() ) ) )
        {
            throw new UserDBException( MSG_SYSTEM_NAME_CHANGED, permID );
        }

        if ( !( equals( savedPerm.getActions(), permData.getActions() ) ) )
        {
            throw new UserDBException( MSG_SYSTEM_ACTIONS_CHANGED, permID );
        }
    }

    /**
     * Null-safe equality: two nulls are equal, and null never equals a non-null value.
     */
    private boolean equals (Object o1, Object o2)
    {
        return ( o1 == null
                 ? o2 == null
                 : o1.equals( o2 ) );
    }

    private void verifyContainsDefaultGroups(PermissionID perm, GroupID[] groups)
        throws UserDBException
    {
        Set defaultGroups = RemotePermissionManager
            .getRegisteredGroups( perm );
        // Every registered group must be in the new list; extra groups are allowed. An empty
        // registered set always passes.
        if ( !( Arrays.asList( groups ).containsAll( defaultGroups ) ) )
        {
            throw new UserDBException( MSG_DEFAULT_GROUP_REMOVE );
        }
    }
    
    /**
     * Runs inside the transaction. Returns the generated ID for a new permission, or the given ID
     * otherwise.
     */
    private PermissionID transactSave(PermissionID permID,
                                      PermissionData permData,
                                      GroupID[] groups)
        throws PersistenceManagerException
    {
        boolean isNew = permID == null;

        // A new permission must be saved first, because the group links need its ID.
        if ( isNew )
        {
            // save first so the new permission gets its generated ID
            PersistentPermissionData pData =
                new PersistentPermissionData( permID, permData );
            pData.save();
            permID = pData.getPermissionID();
        }


        if ( groups != null  )
        {
            if ( !isNew )
            {
                // Existing links are dropped before the new ones are inserted, so the array
                // replaces the whole set. An empty array leaves no links at all.
                deleteGrantedPermissions( permID );
            }

            if ( groups.length > 0 )
            {
                insertGrantedPermissions( groups, permID );
            }
        }

        // An existing permission's data is saved after its links are changed, and listeners hear
        // about it only after all writes succeed.
        if ( isNew )
        {
            notifyPermissionAdded( permID );
        }
        else
        {
            if ( permData != null )
            {
                PersistentPermissionData pData =
                    new PersistentPermissionData( permID, permData );
                pData.save();
            }
            notifyPermissionModified( permID );
        }

        return permID;
    }

    private void insertGrantedPermissions(GroupID[] groups, PermissionID perm)
        throws PersistenceManagerException
    {
        // The groups are updated before their link rows are inserted.
        getGroupTable().updateGroupsByID( groups );
        getGrantedPermissionTable().insert( groups, perm );
    }

    /**
     * Delete the specified permission.
     *
     */
    public void delete(final PermissionID permissionID)
        throws UserDBException
    {
        // System permissions can never be deleted, whatever their groups.
        if ( RemotePermissionManager.isSystemPermission( permissionID) )
        {
            throw new UserDBException( MSG_SYSTEM_PERMISSION_DELETE );
        }

        // Folder permissions are refused by class name. This lookup also fails if the ID does not
        // exist.
        PermissionData pData = getPermissionData( permissionID );
        if ( FolderPermission.class.getName()
             .equals( pData.getClassName() ) )
        {
            throw new UserDBException( "userdb.CANNOT_DELETE_FOLDER_PERM",
                                       permissionID.toString() );
        }
        
        transact( new Transaction () {
            public Object execute() throws PersistenceManagerException {
                transactDelete( permissionID);
                return null;
            } } );
    }

    private void transactDelete(PermissionID permissionID)
        throws PersistenceManagerException
    {
        // Links are removed before the permission row, so no link is left pointing at a deleted
        // permission.
        deleteGrantedPermissions( permissionID );
        new PersistentPermissionData( permissionID ).delete();
        notifyPermissionRemoved( permissionID );
    }

    private void deleteGrantedPermissions(PermissionID permissionID)
        throws PersistenceManagerException
    {
        // Runs before the link rows are deleted, while they can still tie the groups to this
        // permission.
        getGroupTable().updateGroupsByPermission( permissionID );
        getGrantedPermissionTable().deleteByPermission( permissionID );
    }
}
// End of PermissionServicesImpl.java
