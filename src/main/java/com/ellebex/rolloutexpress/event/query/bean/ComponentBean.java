package com.ellebex.rolloutexpress.event.query.bean;

import com.ellebex.rolloutexpress.Application;
import com.ellebex.rolloutexpress.Server;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentID;
import com.ellebex.rolloutexpress.systemmodel.componentdb.SummaryComponent;

/**
 * This class represents the basic attributes required to describe an
 *{@link SummaryComponent}.  It can be used with ID/Value maps.  Basically,
 * it out-of-the-box-enabled certain methods such as {@link ValueFilterBean}.
 *
 */
public class ComponentBean
extends ParentBean
implements ComponentInterface {

    // have-a: the actual component ID
    private ComponentID   mComponentID;
    // have-a: the actual component
    private SummaryComponent mComponent;


    /** Default c'tor */
    public ComponentBean() {
        super();
    }


    /**
     * Takes the id from the given component and marks the bean valid without a database lookup.
     * inComponent must not be null.
     */
    public ComponentBean(SummaryComponent inComponent) {
        super();
        mComponent = inComponent;
        mComponentID   = inComponent.getID();
        setIsValid(true);
    }


    public ComponentBean(Application inApplication) {
        super(inApplication);
    }


    /**
     * Sets the id of the component represented by this bean.
     *
     * @param inComponentID the component id.
     * @throws NullPointerException if inComponentID is <code>null</code>
     */
    public void setComponentID(ComponentID inComponentID)
    {
        // Delegates with no application, so the lookup hands null to setApp.
        setComponentID(inComponentID, null);
    }

    /**
     * Sets the id of the component represented by this bean.
     *
     * @param inComponentID the component id.
     * @param inApplication a reference to the application object.
     *
     * @throws NullPointerException if inComponentID is <code>null</code>
     */
    public void setComponentID(ComponentID inComponentID, Application inApplication) {

        // Rejected before the comparison below, so once an id is stored it is never null again.
        if (null == inComponentID) {
            throw new NullPointerException();
        }

        // if different, update instance var and look the component up
        if ( (null == mComponentID)  ||
            (! inComponentID.equals(mComponentID)) ) {

            // The id is stored before the lookup because the lookup reads the field. Setting an
            // equal id again skips the lookup and leaves validity as it was.
            mComponentID = inComponentID;
            lookupComponentID(inApplication);
        }
    }


    /**
     * Gets the id of the component represented by this bean.
     *
     * @return the component id.
     */
    public ComponentID getComponentID()
    {
        return mComponentID;
    }

    /**
     * Gets the actual component represented by this bean.
     *
     * @return the component.
     */
    public SummaryComponent getComponent()
    {
        return mComponent;
    }

    /**
     * On failure the error is logged, the bean is marked invalid and the component is cleared, but
     * the id is kept.
     */
    private void lookupComponentID(Application inApplication)
    {
        // get the application
        try {
            setApp(inApplication);

            // try to get the component record
            mComponent = mComponentID.getByIDQuery().
                                    selectSummaryView();
            setIsValid(true);
        }
        catch(Exception e) {
            logError(e);
            setIsValid(false);
            mComponent = null;
         }
    }


    /**
     * Re-reads the component whenever the notification manager asks for lookups. With no id set,
     * the lookup fails and marks the bean invalid. Any exception here is dropped.
     */
    public void doLookup() {

        try {
            // perform lookup if we have to
            if  (Server.getApp().
                    getNotificationManager().
                        performLookup())
            {
                lookupComponentID(null);
            }
        }
        catch (Exception e) {/* lookup failures are ignored */}
    }


}
