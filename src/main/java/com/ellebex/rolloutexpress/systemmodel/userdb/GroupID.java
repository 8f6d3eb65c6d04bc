/*
 * Identifies a group as a persistent object and supplies the deletion hooks the persistence layer
 * calls for it. Before a delete, findDependentObjects refuses system groups and groups holding
 * folder owner permissions, raising ObjectNotDeletableException with a message; deleteMS then
 * hands the deletion to the user database's group services. UserDB, RPC and subsystem failures are
 * rewrapped so the hooks throw PersistenceManagerException.
 */
package com.ellebex.rolloutexpress.systemmodel.userdb;

import com.ellebex.rolloutexpress.UnsupportedSubsystemException;
import com.ellebex.rolloutexpress.message.ROXMessage;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.DeleteSessionContext;
import com.ellebex.rolloutexpress.persist.DeleteSessionDependentContainer;
import com.ellebex.rolloutexpress.persist.IDResolvingTypedSet;
import com.ellebex.rolloutexpress.persist.ObjectID;
import com.ellebex.rolloutexpress.persist.PersistContext;
import com.ellebex.rolloutexpress.persist.PersistenceManager;
import com.ellebex.rolloutexpress.persist.exception.ObjectNotDeletableException;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.systemmodel.folderdb.FolderIDSet;

import java.util.LinkedList;

public class GroupID extends ObjectID
{
    /**
     * Shared factory behind generateGroupID.
     */
    private static final PersistentGroupData.IDFactory ID_FACTORY =
        new PersistentGroupData.IDFactory();

    
    private GroupID() {        
    }
    public GroupID(String inID) {
        super(inID);
    }

    public static GroupID generateGroupID() {
        return ID_FACTORY.generateGroupID();
    }

    /**
     * Vetoes deletion by throwing; the dependent containers are left untouched. The group manager
     * is fetched first, so a missing subsystem arrives as a UserDBException and is rewrapped
     * below.
     */
    public void findDependentObjects(DeleteSessionContext inContext,
                                     DeleteSessionDependentContainer inDependentContainer,
                                     DeleteSessionDependentContainer inPostDependentContainer)
     throws PersistenceManagerException {
        GroupManager gm = null;
        try {
            gm = getGroupManager();
            // System groups can never be deleted.
            if (RemoteGroupManager.isSystemGroup(this)) {
                throw new ObjectNotDeletableException(new ROXMessage("userdb.SYSTEM_GROUP_DELETE"));
            }
			
            // A group that owns folders cannot be deleted: collect the
            // granted folder permissions with the owner action.
            Permission[] perms = gm.getGrantedPermissions(this);
            LinkedList ownerPerms = new LinkedList();
            for (int i=0; i<perms.length; i++) {
                Permission perm = perms[i];
                // A permission counts only when its class is FolderPermission and its action
                // string is exactly "owner".
                if (FolderPermission.class.getName().equals(
                        perm.getClassName()) &&
                        "owner".equals(
                                perm.getActions())) {
                    ownerPerms.add(perm);
                }
            }
            
            if (!ownerPerms.isEmpty()) {    // owns at least one folder
                String groupName;
                // The name only decorates the message; if it can't be read, the ID's string form
                // is used.
                try {
                    Group group = gm.getGroup(this);
                    groupName = group.getName();
                } catch (UserDBException e) {
                    groupName=this.toString();
                }
                FolderIDSet idSet = FolderPermissionNameElements.extractFolderIDs(
                        (Permission[])ownerPerms.toArray(new Permission[ownerPerms.size()]));
                throw new ObjectNotDeletableException(
                        new ROXMessage("userdb.GROUP_OWNS_FOLDERS",
                                groupName,
                                FolderAccessControlManagerImpl.toString(idSet)));
            }

        } catch (UserDBException udbe) {
            throw new PersistenceManagerException(udbe);
        } catch (RPCException e) {
            throw new PersistenceManagerException(e);
        }
    }

    /**
     * Wraps this ID alone in a GroupIDSet so the persistence layer can resolve it to its group.
     */
    protected IDResolvingTypedSet getIDResolvingTypedSet() throws PersistenceManagerException {
        GroupIDSet idset = new GroupIDSet();
        idset.add(this);
        return idset;
    }
 
    /**
     * Deletion goes through the admin group services of the application's user database subsystem.
     */
    protected void deleteMS(PersistContext inContext)
        throws PersistenceManagerException {
        try {
            
            PersistenceManager.getInstance().
                getApplication().
                getUserDBSubsystem().
                getAdminServicesManager().
                getGroupServices().
                delete(this);
        } catch (UnsupportedSubsystemException use) {
            throw new PersistenceManagerException(use);
        } catch (UserDBException ude) {
            throw new PersistenceManagerException(ude);
        }
    }
    
    /**
     * Uses the local user database admin; an unavailable subsystem becomes a UserDBException.
     */
    protected GroupManager getGroupManager()
        throws UserDBException {
        try {

            return PersistenceManager.getInstance().
                getApplication().
                getUserDBSubsystem().
                getLocalUserDBAdmin().
                getGroupManager();
            
        } catch (UnsupportedSubsystemException use) {
            throw new UserDBException(use);
        }
    }
}
