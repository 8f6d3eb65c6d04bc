package com.ellebex.rolloutexpress.systemmodel.hostdbx;

import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.net.rpc.RPCSerializable;
import com.ellebex.rolloutexpress.persist.Visibility;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.systemmodel.plugindb.PluginID;
import com.ellebex.util.Validate;

/**
 * Editing class for the host group, a logical type of host.
 */
public class HostSet extends SummaryHostSet
        implements Cloneable, RPCSerializable {

    //////////////////////////////////////////////////////////////////////
    // Construction
    //////////////////////////////////////////////////////////////////////

    public HostSet()  {
        super(HostSetImpl.create());

        // A newly created impl belongs to this HostSet alone, so the first write does not need to
        // copy it.
        mHostSetIsCopy = true;
    }

    public HostSet(PluginID inPluginID)
            throws PersistenceManagerException, RPCException {
        super(HostSetImpl.create(inPluginID));

        mHostSetIsCopy = true;
    }

    //////////////////////////////////////////////////////////////////////
    // Mutation support
    //////////////////////////////////////////////////////////////////////

    // A HostSet built from an existing HostSetImpl shares it and has
    // mHostSetIsCopy set to false.  The first time a mutating method
    // is called, getMutableHostSet() replaces the shared HostSetImpl
    // with a clone and sets mHostSetIsCopy to true; from then on the
    // owned copy is returned directly.

    private HostSetImpl getMutableHostSet() {
        if (!mHostSetIsCopy) {
            // Copy on first write: the shared impl is never changed through this HostSet.
            setHostSet((HostSetImpl) getHostSet().clone());
            mHostSetIsCopy = true;
        }

        return getHostSet();
    }

    private boolean mHostSetIsCopy;


    //////////////////////////////////////////////////////////////////////
    // Overridden methods from superclass to enforce mutability.
    //////////////////////////////////////////////////////////////////////

    public void setSimpleName(String name) {
        getMutableHostSet().setSimpleName(name);
    }

    public void setDescription(String desc) {
        getMutableHostSet().setDescription(desc);
    }

    public void setVisibility(Visibility visibility) {
        getMutableHostSet().setVisibility(visibility);
    }

    public void setUpdateCount(int updateCount) {
        getMutableHostSet().setUpdateCount(updateCount);
    }

    public void setIsSupported(boolean isSupported) {
        // Only host sets tied to a plug-in accept this flag. For a native host set it throws.
        if (getPluginID() == null) {
            throw new UnsupportedOperationException();
        }

        getMutableHostSet().setIsSupported(isSupported);
    }

    public HostIDSet getMemberHostIDSet() {
        return getHostSet().getMemberHostIDSet();
    }

    public void setMemberHostIDSet(HostIDSet hostSet) {
        getMutableHostSet().setMemberHostIDSet(hostSet);
    }

    public HostSetIDSet getMemberHostSetIDSet() {
        return getHostSet().getMemberHostSetIDSet();
    }

    public void setMemberHostSetIDSet(HostSetIDSet hostSetSet) {
        getMutableHostSet().setMemberHostSetIDSet(hostSetSet);
    }

    public HostSearchIDSet getMemberHostSearchIDSet() {
        return getHostSet().getMemberHostSearchIDSet();
    }

    public void setMemberHostSearchIDSet(HostSearchIDSet hostSearchSet) {
        getMutableHostSet().setMemberHostSearchIDSet(hostSearchSet);
    }

    public void removeAll() {
        getMutableHostSet().removeAll();
    }

    public MultiHostQuery getAllHostsQuery()
            throws PersistenceManagerException, RPCException {
        return getHostSet().getAllHostsQuery();
    }

    //////////////////////////////////////////////////////////////////////
    // Cloning
    //////////////////////////////////////////////////////////////////////

    public HostSet getDataClone() {
        return new HostSet((HostSetImpl) getHostSet().getObjectDataClone());
    }

    public Object clone() {
        if (mHostSetIsCopy) {
            // The new HostSet gets its own clone of the impl. Because it is still marked shared,
            // it also copies on its first write.
            return(new HostSet((HostSetImpl) getHostSet().clone()));
        } else {
            // Both HostSets share one impl, and each will copy it on its first write.
            return(new HostSet(getHostSet()));
        }
    }

    //////////////////////////////////////////////////////////////////////
    // Save & Delete
    //////////////////////////////////////////////////////////////////////

    /**
     * Save the current host set to the persistent store.
     *
     * @exception   HostDBException
     * thrown if a constraint is violated.<br>
     *
     * @exception   PersistenceManagerException
     * thrown if there is a problem related to persist storage.<br>
     *
     * @exception   RPCException
     * thrown if there is a problem related to an RPC connection to the MS.
     */
    public void save()
            throws HostDBException, PersistenceManagerException,
                RPCException  {
        // Saving works on the owned copy, so a shared impl is cloned before saving.
        getMutableHostSet().save();
    }

    /**
     * Validate the host set for persistence.
     *
     * @exception   HostDBException
     * thrown if there is an invalid value.<br>
     */
    public void validate()
            throws HostDBException {
        // validate members for persistence
        getHostSet().validate();
    }


    //////////////////////////////////////////////////////////////////////
    // Convenience validation methods.
    //////////////////////////////////////////////////////////////////////

    /**
     * Validate the simple name.
     *
     * @exception   HostDBException
     * thrown if we find an illegal name for this object.<br>
     */
    public static void validateSimpleName(String name)
            throws HostDBException {
        if (!Validate.isValidObjectName(name, 32)) {
            throw HostDBException.invalidHostSetName(name);
        }
    }


    /**
     * Validate the description.
     *
     * @exception   HostDBException
     * thrown if we find an illegal description for this object.<br>
     */
    public static void validateDescription(String desc)
            throws HostDBException {
        if (!Validate.isValidObjectDescription(desc)) {
            throw HostDBException.invalidHostSetDescription(desc);
        }
    }


    //////////////////////////////////////////////////////////////////////
    // Private stuff
    //////////////////////////////////////////////////////////////////////

    /**
     * Package-access constructor for internal use; wraps the given
     * HostSetImpl without copying it.
     */
    HostSet(HostSetImpl hostSet) {
        super(hostSet);

        // The given impl is shared without copying, and the first mutating call clones it.
        mHostSetIsCopy = false;
    }
}
