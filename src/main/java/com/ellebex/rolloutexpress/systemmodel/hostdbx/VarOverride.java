package com.ellebex.rolloutexpress.systemmodel.hostdbx;

import com.ellebex.rolloutexpress.persist.PersistentBean;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;

/**
 * NOT EXPOSED PUBLICLY
 *
 * Per-host Host Type Variable Definition.
 *
 * Overrides variables in the hostType for a given host.
 */
class VarOverride extends PersistentBean implements HostIDHaver {


    //##################################################
    //# CONSTRUCTOR

    /**
     * Static constructor for deserialization.
     */
    private VarOverride() {
    }

    //##################################################
    //# CONSTRUCTOR
    
    public VarOverride(HostID hostID, HostTypeID hostTypeID,
                       String varName, String varValue){
        // No argument is checked; null values are stored as given.
        setHostID(hostID);
        setHostTypeID(hostTypeID);
        setVarName(varName);
        // varValue is this host's own value for varName, which replaces the host type's default
        // value.
        setOverrideValue(varValue);
    }


    //##################################################
    //# METHODS
    
    /**
     * Gets the VarName for this VarOverride.
     *
     * @return The VarName value
     */
    public String getVarName() {
        return mVarName;
    }
    
    
    /**
     * Sets the VarName for this VarOverride.
     *
     * @param argVarName The new VarName value
     */
    private void setVarName(String argVarName) {
        // The setters are private, so these fields are only set by the constructor or by
        // deserialization.
        mVarName = argVarName;
    }
    
    /**
     * Gets the OverrideValue for this VarOverride.
     *
     * @return The OverrideValue value
     */
    public String getOverrideValue() {
        // May be null if the override was built with a null value.
        return mOverrideValue;
    }
    
    
    /**
     * Sets the OverrideValue for this VarOverride.
     *
     * @param argOverrideValue The new OverrideValue value
     */
    private void setOverrideValue(String argOverrideValue) {
        mOverrideValue = argOverrideValue;
    }
    
    
    /**
     * Gets the HostTypeID for this VarOverride.
     *
     * @return The HostTypeID value
     */
    public HostTypeID getHostTypeID() {
        return mHostTypeID;
    }
    
    
    /**
     * Sets the HostTypeID for this VarOverride.
     *
     * @param argHostTypeID The new HostTypeID value
     */
    private void setHostTypeID(HostTypeID argHostTypeID) {
        mHostTypeID = argHostTypeID;
    }
    
    
    /**
     * Gets the HostID for this VarOverride.
     *
     * @return The HostID value
     */
    public HostID getHostID() {
        return mHostID;
    }
    
    
    /**
     * Sets the HostID for this VarOverride.
     *
     * @param argHostID The new HostID value
     */
    private void setHostID(HostID argHostID) {
        mHostID = argHostID;
    }
    
    protected void saveMS() throws PersistenceManagerException {
        // Saves by passing null to the inherited saveMS. This method is protected, unlike the
        // package-level saveMS in VarDecl.
        super.saveMS(null);
    }
    
    //##################################################
    //# MEMBERS
    
    /**
     * Which host this override applies to.
     */
    private HostID mHostID;
    
    /**
     * The HostType this override applies to.
     */
    private HostTypeID mHostTypeID;
    
    /**
     * The local value of this variable.
     */
    private String mOverrideValue;
    
    /**
     * The name of this variable.
     */
    private String mVarName;
    
}
