package com.ellebex.rolloutexpress.ui.hostdbx.commands;

import com.ellebex.rolloutexpress.persist.Visibility;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostIDSet;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostSearchIDSet;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostSet;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostSetIDSet;
import com.ellebex.rolloutexpress.ui.userdb.commands.SessionBase;

/**
 *
 * Abstract base for HostSet edit commands.
 *
 *
 */
public abstract class HostSetEditBase extends SessionBase {

    /********************************************************************************
     *
     * Instance Members
     *
     ********************************************************************************/

    private String mName;

    /**
     * A null value here means the description was not given, so it is not copied.
     */
    private String mDescription;

    /**
     * A null value means the static host membership is not touched. A non-null value is passed
     * straight to setMemberHostIDSet.
     */
    private HostIDSet mStaticHostIDs;

    private HostSetIDSet mSubHostIDs;

    private HostSearchIDSet mSubSearchIDs;

    /**
     * This is a Boolean object rather than a primitive, so null can mean "not given". When it is
     * null, setHostSet leaves the visibility unchanged.
     */
    private Boolean mIsHidden;

    //---------------------------------------------

    /**
     * Sets the HostSet's name.
     *
     */
    public void setName(String name) {
        mName = name;
    }

    /**
     * Gets the HostSet's name.
     *
     * @return the name, or null if it's not set
     *
     */
    public String getName() {
        return mName;
    }

    //---------------------------------------------

    /**
     * Sets the HostSet's description.
     *
     */
    public void setDescription(String description) {
        mDescription = description;
    }

    /**
     * Gets the HostSet's description.
     *
     * @return the description, or null if it's not set
     *
     */
    public String getDescription() {
        return mDescription;
    }

    //---------------------------------------------

    /**
     * Sets the HostSet's static host IDs.
     *
     */
    public void setStaticHostIDs(HostIDSet staticHostIDs) {
        mStaticHostIDs = staticHostIDs;
    }

    /**
     * Gets the HostSet's static host IDs.
     *
     * @return the static HostIDSet, or null if it's not set
     *
     */
    public HostIDSet getStaticHostIDs() {
        return mStaticHostIDs;
    }

    //---------------------------------------------

    /**
     * Sets the HostSet's sub set of HostSets.
     *
     */
    public void setSubHostIDs(HostSetIDSet subHostIDs) {
        mSubHostIDs = subHostIDs;
    }

    /**
     * Gets the HostSet's sub set of HostSets.
     *
     * @return the sub set of HostSets, or null if it's not set
     *
     */
    public HostSetIDSet getSubHostIDs() {
        return mSubHostIDs;
    }

    //---------------------------------------------

    /**
     * Sets the HostSet's sub host search IDs.
     *
     */
    public void setSubSearchIDs(HostSearchIDSet subSearchIDs) {
        mSubSearchIDs = subSearchIDs;
    }

    /**
     * Gets the HostSet's sub host search IDs.
     *
     * @return the sub-host-search HostSearchIDSet, or null if it's not set
     *
     */
    public HostSearchIDSet getSubSearchIDs() {
        return mSubSearchIDs;
    }

    //---------------------------------------------

    /**
     * Sets the isHidden field.
     *
     */
    public void setIsHidden(Boolean isHidden) {
        mIsHidden = isHidden;
    }

    /**
     * Gets the isHidden field.
     *
     * @return the isHidden field, or null if it's not set
     *
     */
    public Boolean getIsHidden() {
        return mIsHidden;
    }

    //---------------------------------------------

    /**
     * Utility method for filling in editable fields.
     *
     */
    protected void setHostSet(HostSet h) throws Exception {
        // Only fields that were set (non-null) are copied onto h. Fields left null keep h's
        // current values. A non-null but empty set is still passed on.
        if (getName() != null) {
            h.setSimpleName(getName());
        }
        if (getDescription() != null) {
            h.setDescription(getDescription());
        }
        if (getIsHidden() != null) {
            // true maps to Visibility.HIDDEN and false to Visibility.VISIBLE.
            h.setVisibility(getIsHidden().booleanValue() ?
                            Visibility.HIDDEN : Visibility.VISIBLE);
        }
        if (getStaticHostIDs() != null) {
            h.setMemberHostIDSet(getStaticHostIDs());
        }
        if (getSubHostIDs() != null) {
            h.setMemberHostSetIDSet(getSubHostIDs());
        }
        if (getSubSearchIDs() != null) {
            h.setMemberHostSearchIDSet(getSubSearchIDs());
        }
    }
}
