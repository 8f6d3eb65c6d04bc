package com.ellebex.rolloutexpress.systemmodel.userdb;

import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.PersistentBean;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;

/**
 * A persistent bean representing the descriptor of a session var.
 * A summary view can be obtained via {@link #getSummaryView}.
 */
class SessionVarDescriptorImpl extends PersistentBean implements Cloneable {

    /**
     * Create a SessionVarDescriptor Impl with a given name.
     */
    SessionVarDescriptorImpl(String inName) {
        // The name goes through the setter, so a null name is rejected at once. Its format is
        // checked only by validate() on save.
        setName(inName);
    }

    /**
     * Return the ID
     */
    SessionVarDescriptorID getID() {
        // The cast assumes the persistence layer gave this bean a SessionVarDescriptorID.
        return (SessionVarDescriptorID) super.getObjectID();
    }

    /**
     * Expose the update count.
     */
    protected int getUpdateCount() {
        // Redeclared here so other classes in this package can read the count, since protected
        // members are visible package-wide.
        return super.getUpdateCount();
    }

    /**
     * Expose the update count to allow manual version updates.
     */
    protected void setUpdateCount(int inVersion) {
        // Lets classes in this package set the version by hand through the package visibility of
        // protected members.
        super.setUpdateCount(inVersion);
    }

    /**
     * @return the name
     */
    String getName() {
        return mName;
    }

    /**
     * Set the name. <i>Note:</i> the name is validated upon save, 
     * not by this setter.
     */
    void setName(String inValue) {
        if (inValue == null) {
            throw new NullPointerException();
        }
        mName = inValue;
    }

    /**
     * @return the description
     */
    String getDescription() {
        return mDescription;
    }

    /**
     * Set the description.  <i>Note:</i> the description is validated 
     * upon save, not by this setter.
     */
    void setDescription(String inValue) {
        if (inValue == null) {
            throw new NullPointerException();
        }
        mDescription = inValue;
    }

    /**
     * @return the secure flag
     */
    boolean getSecure() {
        return mSecure;
    }

    /**
     * Set the secure flag.
     */
    void setSecure(boolean inValue) {
        mSecure = inValue;
    }

    /**
     * Save.  Validate the bean and then call
     * {@link PersistentBean#saveRPC}
     */
    void save() throws RPCException, PersistenceManagerException, UserDBException {
        // Validation runs first, so an invalid name or description throws UserDBException before
        // anything reaches the store.
        validate();
        super.saveRPC(null);
    }

    /**
     * Validate the name and description of the instance before saving.
     * @throws UserDBException if the name or description doesn't pass
     * the tests done by {@link SessionVarDescriptor#validateName} and
     * {@link SessionVarDescriptor#validateDescription}
     */
    void validate() throws UserDBException {
        SessionVarDescriptor.validateName(getName());
        SessionVarDescriptor.validateDescription(getDescription());
    }

    /**
     * Retrieve a {@link SummarySessionVarDescriptor}, creating it lazily if 
     * necessary.
     * @return the summary view of this object
     */
    SummarySessionVarDescriptor getSummaryView() {
        // The view is built once from this bean and cached, so repeated calls return the same
        // summary object.
        if (mSummaryView == null) {
            mSummaryView = new SummarySessionVarDescriptor(this);
        }

        return mSummaryView;
    }

    /*-----------------------------------------------------------------------
     * Overrides
     *-----------------------------------------------------------------------*/
    /**
     * {@inheritDoc}
     */
    protected Object getObjectDataClone() {
        try {
            return (SessionVarDescriptorImpl) super.getObjectDataClone();
        } catch (CloneNotSupportedException _ex) {
            throw new InternalError();
        }
    }
    
    /**
     * Clone the object, blowing away the summary view.
     */
    protected Object clone() {
        try {
            SessionVarDescriptorImpl _clone =
                (SessionVarDescriptorImpl) super.clone();
            // The clone must not share the cached view built from the original. It gets its own on
            // its first getSummaryView call.
            _clone.mSummaryView = null;

            return _clone;
        } catch (CloneNotSupportedException _e) {
            return new InternalError();
        }
    }

    /**
     * Return a toString()
     */
    public String toString() {
        return "Name:" + mName + ":Description:" + mDescription + ":Secure:"
            + mSecure + ":ID:" + getID() + "UpdCnt:" + getUpdateCount();
    }

    /*-----------------------------------------------------------------------
     * Members
     *-----------------------------------------------------------------------*/

    /**
     * No-arg constructor.
     */
    private SessionVarDescriptorImpl() {
    }

    /**
     * Name.
     */
    private String mName;

    /**
     * Description.  Default init to the empty string.
     */
    private String mDescription = "";

    /**
     * Secure flag for this SessionVar Descriptor
     */
    private boolean mSecure;

    /**
     * The summary view, only constructed when needed
     */
    private transient SummarySessionVarDescriptor mSummaryView;
}
