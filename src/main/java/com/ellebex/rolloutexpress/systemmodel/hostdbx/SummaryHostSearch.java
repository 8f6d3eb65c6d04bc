package com.ellebex.rolloutexpress.systemmodel.hostdbx;

import com.ellebex.rolloutexpress.net.rpc.RPCSerializable;
import com.ellebex.rolloutexpress.persist.HasObjectID;
import com.ellebex.rolloutexpress.persist.ObjectID;
import com.ellebex.rolloutexpress.persist.StandardObject;
import com.ellebex.rolloutexpress.persist.Visibility;
import com.ellebex.rolloutexpress.systemmodel.plugindb.PluginID;
import com.ellebex.rolloutexpress.systemmodel.plugindb.PluginMember;

/**
 * SummaryHostSearch class.
 * 
 * 
 */

public class SummaryHostSearch implements StandardObject, RPCSerializable,
        HasObjectID, PluginMember {
    /**
     * Every accessor reads from this search on each call, so it must be set before use; the no-arg
     * constructor leaves it null.
     */
    private HostSearchImpl mHostSearch;

    ///// CONSTRUCTORS /////
    SummaryHostSearch() {
    }

    SummaryHostSearch(HostSearchImpl set) {
        setHostSearch(set);
    }

    /**
     * Package-private, so only code in this package can see or replace the wrapped search.
     */
    HostSearchImpl getHostSearch() {
        return mHostSearch;
    }

    /**
     * Replacing the search changes every value this view reports from then on.
     */
    void setHostSearch(HostSearchImpl hostSearch) {
        mHostSearch = hostSearch;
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
     * Get the ID for this host search.
     * 
     * @return the ID for this host search.
     * @see StandardObject#getID
     */
    public HostSearchID getID() {
        return getHostSearch().getID();
    }

    /**
     * Get the visibility for this host search.
     * 
     * @return the visibility for this host search.
     * @see StandardObject#getVisibility
     */
    public Visibility getVisibility() {
        return getHostSearch().getVisibility();
    }

    /**
     * Get the name for this host search.
     * 
     * @return the name for this host search.
     * @see StandardObject#getName
     */
    public String getName() {
        return getHostSearch().getName();
    }

    /**
     * Returns the simple name of this host search.
     * 
     * @return the simple name of this host search.
     */
    public String getSimpleName() {
        // The simple name is read from the wrapped search, the same way as getName.
        return getHostSearch().getSimpleName();
    }

    /**
     * Get the description for this host search.
     * 
     * @return the description for this host search.
     * @see StandardObject#getDescription
     */
    public String getDescription() {
        return getHostSearch().getDescription();
    }

    /**
     * Returns the number of times this object has been updated.
     * 
     * @return the number of times this object has been updated.
     * @see StandardObject#getUpdateCount
     */
    public int getUpdateCount() {
        return getHostSearch().getUpdateCount();
    }

    /**
     * Plugin membership is taken directly from the wrapped search.
     */
    public PluginID getPluginID() {
        return getHostSearch().getPluginID();
    }
}
