package com.ellebex.rolloutexpress.systemmodel.hostdbx;

import com.ellebex.rolloutexpress.net.rpc.RPCSerializable;
import com.ellebex.rolloutexpress.persist.HasObjectID;
import com.ellebex.rolloutexpress.persist.ObjectID;
import com.ellebex.rolloutexpress.persist.StandardObject;
import com.ellebex.rolloutexpress.persist.Visibility;
import com.ellebex.rolloutexpress.systemmodel.plugindb.PluginID;
import com.ellebex.rolloutexpress.systemmodel.plugindb.PluginMember;

/**
 * SummaryHostSet class.
 * 
 * 
 */

public class SummaryHostSet implements StandardObject, RPCSerializable,
        HasObjectID, PluginMember {
    /**
     * Every accessor reads from this set on each call, so it must be set before use; the no-arg
     * constructor leaves it null.
     */
    private HostSetImpl mHostSet;

    ///// CONSTRUCTORS /////
    SummaryHostSet() {
    }

    SummaryHostSet(HostSetImpl set) {
        setHostSet(set);
    }

    /**
     * Package-private, so only code in this package can see or replace the wrapped set.
     */
    HostSetImpl getHostSet() {
        return mHostSet;
    }

    /**
     * Replacing the set changes every value this view reports from then on.
     */
    void setHostSet(HostSetImpl hostSet) {
        mHostSet = hostSet;
    }

    ///////////////////////////////////////////////////////////////////////////
    // //
    // //                StandardObject Methods
    // //
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Returns the object ID for this object.
     * 
     * @return the object ID for this object.
     */
    public ObjectID getObjectID() {
        // Returns the same value as getID, typed as the generic ObjectID.
        return getID();
    }

    /**
     * Get the ID for this host set.
     * 
     * @return the ID for this host set.
     * @see StandardObject#getID
     */
    public HostSetID getID() {
        return getHostSet().getID();
    }

    /**
     * Get the visibility for this host set.
     * 
     * @return the visibility for this host set.
     * @see StandardObject#getVisibility
     */
    public Visibility getVisibility() {
        return getHostSet().getVisibility();
    }

    /**
     * Get the name for this host set.
     * 
     * @return the name for this host set.
     * @see StandardObject#getName
     */
    public String getName() {
        return getHostSet().getName();
    }

    /**
     * Returns the simple name of this host set.
     * 
     * @return the simple name of this host set.
     */
    public String getSimpleName() {
        return getHostSet().getSimpleName();
    }

    /**
     * Get the description for this host set.
     * 
     * @return the description for this host set.
     * @see StandardObject#getDescription
     */
    public String getDescription() {
        return getHostSet().getDescription();
    }

    /**
     * Returns the number of times this object has been updated.
     * 
     * @return the number of times this object has been updated.
     * @see StandardObject#getUpdateCount
     */
    public int getUpdateCount() {
        return getHostSet().getUpdateCount();
    }

    /**
     * Plugin membership is taken directly from the wrapped set.
     */
    public PluginID getPluginID() {
        return getHostSet().getPluginID();
    }

    /**
     * {@inheritDoc}
     */
    public boolean isSupported() {
        // Reports the wrapped set's getIsSupported value unchanged.
        return getHostSet().getIsSupported();
    }
}
