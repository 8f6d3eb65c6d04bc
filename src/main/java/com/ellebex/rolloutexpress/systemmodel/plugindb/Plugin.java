/*
 * Wraps a PluginImpl, held by the superclass through getPlugin and setPlugin, and copies it on
 * first write: a wrapper built around an existing impl shares it, and the first call that changes
 * state clones the impl before changing it. The static importPlugin runs a transaction through
 * PersistentServicesInit.transact. Its executeMS asks PluginDBSubsystem to create an import
 * session and wraps the session ID in a PersistContext so the ID can come back out. Most getters
 * forward straight to the current impl. validateNamespace accepts objects that belong to this
 * plugin or to one of its dependencies.
 */
package com.ellebex.rolloutexpress.systemmodel.plugindb;

import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.PersistContext;
import com.ellebex.rolloutexpress.persist.PersistentServicesInit;
import com.ellebex.rolloutexpress.persist.RPCTransaction;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.resource.ResourceIDSet;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentIDSet;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentTypeRefIDSet;
import com.ellebex.rolloutexpress.systemmodel.componentdb.SystemServiceRefIDSet;
import com.ellebex.rolloutexpress.systemmodel.folderdb.FolderIDSet;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostSearchIDSet;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostSetIDSet;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostTypeIDSet;
import com.ellebex.rolloutexpress.systemmodel.plandb.ExecutionPlanIDSet;
import com.ellebex.util.Validate;

import java.io.IOException;
import java.security.AccessController;
import java.security.cert.Certificate;

/**
 * a client-side class that represents a quasi immutable plug-in object.
 *
 * @see PluginImpl
 */
public class Plugin extends SummaryPlugin implements Cloneable {
    /**
     * The default menu order for plugins.
     */
    public static String DEFAULT_MENU_ORDER = "";

    /**
     * The separator used in building dependency names.
     * This separator cannot be used in plugin names.
     */
    public static String NAME_SEPARATOR = "#";

    /**
     * True when this wrapper owns its impl, either newly created or already cloned, and false
     * while the impl may be shared with other wrappers. getMutablePlugin clones only while this is
     * false, and clone() uses it to decide whether the copy needs its own impl.
     */
    private boolean mPluginIsCopy;

    /**
     * Used here only as the upper bound on a menu order's length.
     */
    private static final int MAX_NAME_LENGTH = 64;

    /** import a plug-in from a plug-in descriptor. */
    public static PluginImportSessionID importPlugin(final PluginDescriptor descriptor)
        throws PersistenceManagerException, RPCException {
        // transactRPC returns whatever executeMS produced, and trImportPluginMS always builds a
        // PluginImportSessionIDCtx, so this cast holds.
        PluginImportSessionIDCtx result = (PluginImportSessionIDCtx) transactRPC(new RPCTransaction(false) {
                protected PersistContext executeMS() throws PersistenceManagerException {
                    return trImportPluginMS(descriptor);
                }
            });

        return result.getID();
    }

    /**
     * A PersistContext subclass whose only job is to carry the new import session ID out of the
     * transaction.
     */
    static final class PluginImportSessionIDCtx extends PersistContext {
        private PluginImportSessionID mSessionID;

        public PluginImportSessionIDCtx(PluginImportSessionID sessionID) {
            setID(sessionID);
        }

        public PluginImportSessionID getID() {
            return mSessionID;
        }

        private void setID(PluginImportSessionID sessionID) {
            mSessionID = sessionID;
        }
    }

    static PluginImportSessionIDCtx trImportPluginMS(PluginDescriptor descriptor)
        throws PersistenceManagerException {
        PluginImportSessionID sessionID = PluginDBSubsystem.getInstance().createImportSession(descriptor);

        return new PluginImportSessionIDCtx(sessionID);
    }

    static PersistContext transactRPC(RPCTransaction rpc) throws PersistenceManagerException, RPCException {
        return PersistentServicesInit.transact(rpc);
    }

    /**
     * requires the object's namespace's plugin to grant the context's
     * subject write permission.
     * @throws AccessControlException if the permission is not granted
     */
    public static void checkWritePermissions(PluginMember member) {
        // If the member has no plugin ID, no permission is checked at all.
        PluginID pID = member.getPluginID();
        if (pID != null)
        {
            PluginMemberWritePermission perm = new PluginMemberWritePermission(pID);
            AccessController.checkPermission(perm);
        }
    }

    /**
     * Starts from a newly created impl that no other wrapper holds, so the flag is already true
     * and no clone happens before the first change.
     */
    Plugin() {
        super(PluginImpl.create());
        mPluginIsCopy = true;
    }

    /**
     * Shares the caller's impl, so the first mutating call on this wrapper clones it and leaves
     * the caller's object untouched.
     */
    Plugin(PluginImpl plugin) {
        super(plugin);
        mPluginIsCopy = false;
    }

    /**
     * Goes through getMutablePlugin, so a shared impl is cloned first and the clone is what gets
     * saved.
     */
    public void save() throws PluginException, PersistenceManagerException, RPCException {
        getMutablePlugin().save(null);
    }

    void readFromDescriptor(PluginDescriptor pd, PluginImportSession session)
        throws PluginException, PersistenceManagerException, RPCException {
        getMutablePlugin().readFromDescriptor(pd, session);
    }

    /**
     * The limit is inclusive: 64 characters pass and 65 throw. Both the length check and the
     * character check raise the same invalidMenuOrder error.
     */
    public static void validateMenuOrder(String order) throws PluginException {
        int len = order.length();
        if (len > MAX_NAME_LENGTH) {
            throw PluginException.invalidMenuOrder();
        }

        if (!Validate.hasValidDescriptionChars(order)) {
            throw PluginException.invalidMenuOrder();
        }
    }

    public void validate() throws PluginException {
        getPlugin().validate();
    }

    /**
     * The clone happens once, and the flag is then flipped. Later changes hit that same clone,
     * while other wrappers still holding the original impl never see them.
     */
    private PluginImpl getMutablePlugin() {
        if (!mPluginIsCopy) {
            setPlugin((PluginImpl) getPlugin().clone());
            mPluginIsCopy = true;
        }

        return getPlugin();
    }

    public void setMenuOrder(String menuOrder) {
        getMutablePlugin().setMenuOrder(menuOrder);
    }

    public void setUpdateCount(int updateCount) {
        getMutablePlugin().setUpdateCount(updateCount);
    }

    // component methods
    public ComponentIDSet getComponents() {
        return getPlugin().getComponents();
    }

    // execution plan methods
    public ExecutionPlanIDSet getPlans() {
        return getPlugin().getPlans();
    }

    // host type methods
    public HostTypeIDSet getHostTypes() {
        return getPlugin().getHostTypes();
    }

    // host search methods
    public HostSearchIDSet getHostSearches() {
        return getPlugin().getHostSearches();
    }

    // host set methods
    public HostSetIDSet getHostSets() {
        return getPlugin().getHostSets();
    }

    // folder methods
    public FolderIDSet getFolders() {
        return getPlugin().getFolders();
    }

    public ComponentTypeRefIDSet getComponentTypes() {
        return getPlugin().getComponentTypes();
    }

    public SystemServiceRefIDSet getSystemServices() {
        return getPlugin().getSystemServices();
    }

    public ResourceIDSet getResources() {
        return getPlugin().getResources();
    }

    // misc
    public String getServerPluginJARPath() {
        return getPlugin().getServerPluginJARPath();
    }

    public String getReadMeText() {
        return getPlugin().getReadMeText();
    }

    public String getCustomPagePath() {
        return getPlugin().getCustomPagePath();
    }

    public Certificate getCertificate() {
        return getPlugin().getCertificate();
    }

    public String getCertificateText() {
        // Returns null when there is no certificate; otherwise returns the certificate's toString
        // text.
        return (getPlugin().getCertificate() == null ? null : getPlugin().getCertificate().toString());
    }

    public String getIconPath() {
        return getPlugin().getIconPath();
    }

    public PluginIDSet getDependencies() {
        return getPlugin().getDependencies();
    }

    public Object clone() {
        // An owned impl may still be changed in place by this wrapper, so the copy gets its own
        // clone. A shared impl is passed along uncloned, and each wrapper will clone it on its
        // first write.
        if (mPluginIsCopy) {
            return new Plugin((PluginImpl) getPlugin().clone());
        } else {
            return new Plugin(getPlugin());
        }
    }

    void createRepoFromDescriptorMS(PluginDescriptor desc)
        throws PersistenceManagerException, IOException {
        getMutablePlugin().createRepoFromDescriptorMS(desc);
    }


    /**
     * Checks that the specified object (most likley a dependant object)
     * namespace or a dependent plugin is in the namespace.
     * @throws PluginException if the object is not part of the namespace
     */
    public void validateNamespace(PluginID objPlId, String objName, String objType)
        throws PluginException {

        // Passes when the object belongs to this plugin or to a declared dependency. A null
        // objPlId never equals this plugin's ID under the equals contract, and it is excluded from
        // the dependency check, so it always throws.
        if (getID().equals(objPlId)) {
            return;
        } else {
            // Get the dependencies
            PluginIDSet deps = getDependencies();
            // check them
            if (objPlId != null && deps.contains(objPlId)) {
                return;
            } else {
                throw PluginException.objectDependencyError(getName(),
                                                            getVersionNumber().getAsString(),
                                                            objType,
                                                            objName);
            }
        }
    }

}
