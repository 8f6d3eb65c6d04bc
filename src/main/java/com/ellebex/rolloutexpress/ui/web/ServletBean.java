package com.ellebex.rolloutexpress.ui.web;

import com.ellebex.rolloutexpress.persist.ObjectID;
import com.ellebex.rolloutexpress.persist.ObjectIDFactory;

/**
 * This class is the base class for all of the Beans used by the Web UI.
 * Since many actions require a unique ID, each Bean has a unique identifier.
 *            
 */
public abstract class ServletBean implements ParameterConstants, PageConstants {

    /**
     * The factory used for creating new IDs.
     */
    protected static IDFactory idFactory = new IDFactory();

    /**
     * The unique ID for this Bean
     */
    protected ObjectID mObjectID;

    /**
     * Indicates whether or not a user can input data for this Bean.
     */
    protected boolean mAcceptInput;


    /**
     * Every bean draws a new ID from the one static factory shared by all bean classes.
     */
    public ServletBean() {
        mObjectID = idFactory.generateObjectID();

        // Input is accepted by default. The call goes through the overridable setter, so a
        // subclass override runs here, before that subclass's own fields are initialised.
        setAcceptInput(true);
    }


    /**
     * Returns the String format of the ID for this bean.
     *
     * @return  The ID String for this Bean.
     */
    public String getID() {
        return getObjectID().toString();
    }


    /**
     * Returns the ObjectID for this bean.
     *
     * @return  The ObjectID for this Bean.
     */
    public ObjectID getObjectID() {
        return mObjectID;
    }


    /**
     * Determines if a user can enter/change any data in this bean.
     *
     * @return  A boolean stating whether or not any bean properties
     *          can be changed.
     */
    public boolean getAcceptInput() {
        return mAcceptInput;
    }


    /**
     * Sets the value that determines if a user can enter data into 
     * this bean.
     *
     * @param inAccept  A boolean stating whether or not any bean
     *                  properties can be changed.
     */
    public void setAcceptInput(boolean inAccept) {
        mAcceptInput = inAccept;
    }


    /**
     * Helper Class for creating ObjectIDs that are instances of the
     * ObjectID class.
     *
     *
     */
    public static class IDFactory extends ObjectIDFactory {
        /**
         * Simply creates a new ObjectID object using the passed in
         * String.
         *
         * @param   inID    A String representation of the ObjectID's
         *                  value.
         *
         * @return  The new ObjectID object.
         *
         */
        protected ObjectID newInstance(String inID) {
            // Hook that makes the factory yield plain ObjectID instances rather than a subclass.
            return new ObjectID(inID);
        }
    }
}
