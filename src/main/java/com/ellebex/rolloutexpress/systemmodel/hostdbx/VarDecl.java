package com.ellebex.rolloutexpress.systemmodel.hostdbx;

import com.ellebex.rolloutexpress.persist.PersistentBean;
import com.ellebex.rolloutexpress.persist.SaveResult;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;

/**
 * NOT EXPOSED PUBLICLY
 *
 * Host Type Variable Declaration.
 */
class VarDecl extends PersistentBean implements Cloneable {

    //##################################################
    //# CONSTRUCTOR
    
    /**
     * Static constructor for deserialization.
     */
    private VarDecl() {
    }


    public VarDecl(SaveResult saveResult, HostTypeID hostTypeID,
                   HostTypeVar var, int order)
        throws PersistenceManagerException
    {
        // A null saveResult leaves the save result untouched instead of clearing it.
        if (saveResult != null)
            setSaveResult(saveResult);

        setHostTypeID(hostTypeID);
        // var must not be null, since its name and default value are read here.
        setVarName(var.getName());
        setDefaultValue(var.getDefaultValue());
        // order is the declaration position; the host type queries sort on it ascending.
        setOrder(order);
    }


    //##################################################
    //# METHODS

    /**
     * Gets the ID for this VarDecl.
     *
     * @return The ID value
     */
    public VarDeclID getID() {
        // Throws ClassCastException unless the stored object ID is a VarDeclID.
        return (VarDeclID) getObjectID();
    }


    /**
     * Gets the HostTypeID for this VarDecl.
     *
     * @return The HostTypeID value
     */
    public HostTypeID getHostTypeID() {
        return mHostTypeID;
    }


    /**
     * Sets the HostTypeID for this VarDecl.
     *
     * @param argHostTypeID The new HostTypeID value
     */
    private void setHostTypeID(HostTypeID argHostTypeID) {
        // The setters are private, so these fields are only set by the constructor or by
        // deserialization.
        mHostTypeID = argHostTypeID;
    }


    /**
     * Gets the VarName for this VarDecl.
     *
     * @return The VarName value
     */
    public String getVarName() {
        return mName;
    }


    /**
     * Sets the VarName for this VarDecl.
     *
     * @param argVarName The new VarName value
     */
    private void setVarName(String argVarName) {
        mName = argVarName;
    }


    /**
     * Gets the Order for this VarDecl.
     *
     * @return The Order value
     */
    public int getOrder() {
        return mOrder;
    }


    /**
     * Sets the Order for this VarDecl.
     *
     * @param argOrder The new Order value
     */
    private void setOrder(int argOrder) {
        mOrder = argOrder;
    }


    /**
     * Gets the DefaultValue for this VarDecl.
     *
     * @return The DefaultValue value
     */
    public String getDefaultValue() {
        return mDefaultValue;
    }


    /**
     * Sets the DefaultValue for this VarDecl.
     *
     * @param argDefaultValue The new DefaultValue value
     */
    private void setDefaultValue(String argDefaultValue) {
        mDefaultValue = argDefaultValue;
    }


    /**
     * Returns HostTypeVar object corresponding to this VarDecl.
     *
     * @return HostTypeVar corresponding to this VarDecl.
     */
    public HostTypeVar toHostTypeVar() {
        // Builds a new HostTypeVar each call; the host type and order are not carried over.
        return new HostTypeVar(getVarName(), getDefaultValue());
    }


    void saveMS() throws PersistenceManagerException {
        // Saves by passing null to the inherited saveMS.
        super.saveMS(null);
    }


    protected SaveResult createSaveResult()
        throws PersistenceManagerException
    {
        return super.createSaveResult();
    }


    //##################################################
    //# MEMBERS

    /**
     * The HostType for this VarDecl.
     */
    private HostTypeID mHostTypeID;

    /**
     * The name of this variable.
     */
    private String mName;

    /**
     * The order of this variable's declaration.
     */
    private int mOrder;

    /**
     * The Default Value
     */
    private String mDefaultValue;

}
