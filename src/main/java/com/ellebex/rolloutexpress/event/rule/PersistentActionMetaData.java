package com.ellebex.rolloutexpress.event.rule;

import com.ellebex.rolloutexpress.persist.ObjectID;
import com.ellebex.rolloutexpress.persist.ObjectIDFactory;
import com.ellebex.rolloutexpress.persist.PersistentObject;

/*****************************************************************************
 * Database representation of an action.
 *
 * @tmg-class rpcClass="com.ellebex.rolloutexpress.event.rule.ActionMetaData"
 */
public class PersistentActionMetaData extends PersistentObject {

    /**
     * Builds ActionID instances, so IDs read back for this type are ActionIDs.
     */
    public static class IDFactory extends ObjectIDFactory {

        /**
         * Create a new instance of the correct type of an ObjectID based on the
         * given id.
         *
         * @param id a string representation of the ID.
         *
         * @return a new ObjectID of the type supported by the manager for
         *         this factory.
         */
        public ObjectID newInstance(String id) {
            return new ActionID(id);
        }

        /**
         * Generate a new action ID.
         *
         * @return The new action ID.
         */
        public ActionID generateActionID() {

            // The cast relies on generateObjectID producing an ActionID.
            return (ActionID)generateObjectID();
        }
    }

    private ActionMetaData mHolder;

    /**
     * Empty constructor needed for build and creation.
     */
    public PersistentActionMetaData() {
	super();
    }

    /**
     * Build a instance from the value object.
     */
    public PersistentActionMetaData(ActionMetaData holder) {
	super();

        // A holder that already has an ID is marked persistent, as an existing row; without an ID
        // the object stays new.
        ActionID actionID = holder.getActionID();
        if (actionID != null) {
            setPersistent(true);
            // mHolder is still null at this point, so setActionID writes the ID into a throwaway
            // default holder. The holder passed in already carries the same ID.
            setActionID(actionID);
        }

	mHolder = holder;
    }

    /**
     * Accessor to the holder, instantiating a default if needed.
     */
    private ActionMetaData getHolder() {
	// A lazy default lets objects built with the no-arg constructor be filled in through the
	// setters.
	if ( mHolder == null ) {
	    mHolder = new ActionMetaData();
	}

	return mHolder;
    }

    /**
     * Set the holder.
     */
    private void setHolder( ActionMetaData holder ) {
	mHolder = holder;
    }

    /**
     * Override the <code>setObjectID</code>, because we don't ever want to
     * change only the objectID of the action.
     *
     * @param id The new objectID.
     */
    public void setObjectID(ObjectID id) {
        // Routing through setActionID keeps the object ID and the holder's ID in step. A
        // non-ActionID throws ClassCastException.
        setActionID((ActionID)id);
    }

    /**
     * Get the actionID. This ID will have the same value as is returned by
     * <code>getObjectID</code>, and is only provided for clarity.
     *
     * @tmg-asMethod name="ActionID"
     */
    public ActionID getActionID() {
        return (ActionID)getObjectID();
    }

    /**
     * Set the actionID.  This ID will be set as the objectID of the bean.
     *
     * @tmg-asMethod name="ActionID"
     */
    public void setActionID(ActionID actionID) {
        super.setObjectID(actionID);
        getHolder().setActionID(actionID);
    }

    /**
     * @tmg-asMethod use="ActionType"
     */
    public String getActionType() {
	return getHolder().getActionType();
    }

    /**
     * @tmg-asMethod use="ActionType"
     */
    public void setActionType(String actionType) {
	getHolder().setActionType(actionType);
    }

    /**
     * @tmg-asMethod use="EmailAddress"
     */
    public String getEmailAddress() {
	return getHolder().getEmailAddress();
    }

    /**
     * @tmg-asMethod use="EmailAddress"
     */
    public void setEmailAddress(String emailAddress) {
	getHolder().setEmailAddress(emailAddress);
    }

    public ActionMetaData toRPCSerializable() {
        // Returns the holder itself, so later changes through this object show in the returned
        // value.
        return getHolder();
    }
}
