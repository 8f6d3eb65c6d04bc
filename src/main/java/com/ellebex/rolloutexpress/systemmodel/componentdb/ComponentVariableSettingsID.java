/*
 * Identifies one persisted set of component variable settings and deletes it. delete() passes a
 * null context to deleteRPC. On the server side, deleteMS runs the work in a transaction. There
 * trDeleteMS loads the owning component, checks the caller's "checkin" permission on its folder
 * path, removes the settings' component name references and then runs the inherited delete. New
 * IDs come from a private factory that wraps each generated string in this type.
 */
package com.ellebex.rolloutexpress.systemmodel.componentdb;

import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.ObjectID;
import com.ellebex.rolloutexpress.persist.ObjectIDFactory;
import com.ellebex.rolloutexpress.persist.PersistContext;
import com.ellebex.rolloutexpress.persist.Transaction;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.systemmodel.userdb.FolderPermission;

import java.security.AccessControlException;
import java.security.AccessController;

public class ComponentVariableSettingsID extends ObjectID {

    ////////// CONSTRUCTORS //////////
    private ComponentVariableSettingsID() { /* nothing to do */ }

    public ComponentVariableSettingsID(String sID) {
        super(sID);
    }


    ////////// PUBLIC FACTORIES //////////
    public SingleComponentVariableSettingsQuery getByIDQuery() {
        return new SingleComponentVariableSettingsQuery(this);
    }


    public void delete()
            throws PersistenceManagerException, RPCException {
        deleteRPC(null);
    }

    protected void deleteMS(final PersistContext context)
            throws PersistenceManagerException {
        transactMS(new Transaction() {
                    public Object execute() throws PersistenceManagerException {
                        trDeleteMS(context);
                        return null;
                    }
                });
    }

    /**
     * An RPCException from loading the component is wrapped in PersistenceManagerException, so the
     * transaction body throws only declared types. The permission check runs before any row is
     * removed, so a refused caller changes nothing.
     */
    private void trDeleteMS(PersistContext context)
            throws PersistenceManagerException, AccessControlException {
        //get component for permissions checking
        SummaryComponent comp = null;

        try {
            comp = getByIDQuery().
                    select().getComponent();
        } catch (RPCException e) {
            throw new PersistenceManagerException(e);
        }

        verifyPerms(comp);
        // Reference rows that belong to these settings are removed before the settings record
        // itself.
        CompVarSettingsToComponentNameRefTable.DEFAULT.
                removeByParentID(this);
        super.deleteMS(context);
    }

    /**
     * Throws AccessControlException unless the current access control context grants "checkin" on
     * the container's folder path.
     */
    static void verifyPerms(SummaryComponent container)
            throws AccessControlException {
        AccessController.checkPermission(
                new FolderPermission(container.getPath(),
                        "checkin"));
    }


    ////////// ID FACTORY //////////
    public static ComponentVariableSettingsID generateID() {
        return (ComponentVariableSettingsID) ID_FACTORY.generateObjectID();
    }
    private static final IDFactory ID_FACTORY = new IDFactory();
    public static class IDFactory extends ObjectIDFactory {
        /**
         * Makes each ID the factory creates a ComponentVariableSettingsID, which is the type
         * generateID casts to.
         */
        protected ObjectID newInstance(String inID) {
            return new ComponentVariableSettingsID(inID);
        }
    }
}
