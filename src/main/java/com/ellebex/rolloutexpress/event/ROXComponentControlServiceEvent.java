package com.ellebex.rolloutexpress.event;

import com.ellebex.rolloutexpress.message.ROXMessageManager;
import com.ellebex.rolloutexpress.systemmodel.installdb.InstalledComponentID;

import java.util.Date;

/**
 * This event is used during the preflight and plan execution phases when a
 * control service is invoked against a component on a target host.
 */
public class ROXComponentControlServiceEvent extends ROXComponentEvent
    implements ROXEventFactoryInterface
{

    /**
     * control service.
     */
    private String mControlServiceName;

    public ROXComponentControlServiceEvent(Date inDate,
                                           String inMessage,
                                           InstalledComponentID inInstalledComponentID,
                                           String inControlServiceName,
                                           boolean isPreflight)
    {
        super(inDate, inMessage, inInstalledComponentID, isPreflight);
        mControlServiceName = inControlServiceName;
    }

    /**
     * Used for reconstitution; the service name is null until reconstitute() sets it.
     */
    public ROXComponentControlServiceEvent()
    {
        super();
    }

    /**
     * Returns the name of the service that will performed during this control service.
     */
    public String getControlServiceName()
    {
        return mControlServiceName;
    }

    /**
     * Sets the name of te services that will be performed during this control service.
     */
    public void setControlServiceName(String inControlServiceName)
    {
        mControlServiceName = inControlServiceName;
    }

    /**
     * Returns a ROXEventFactory that represents the class.
     */
    public ROXEventFactory prepareForPersist()
    {
        ROXEventFactory ref = super.prepareForPersist();
        // This must stay paired with reconstitute(), or the service name is lost on a round trip.
        ref.setControlServiceName(this.getControlServiceName());
        return ref;
    }

    /**
     * reconstitute takes a ROXEventFactory and instantiates this object
     * with the data that is persistant about themselves.
     */
    public void reconstitute(ROXEventFactory inFactory)
    {
        super.reconstitute(inFactory);
        this.setControlServiceName(inFactory.getControlServiceName());
    }

    /**
     * This method returns the sort description for the class
     */
    public String describe()
    {
        return ROXMessageManager.messageAsString(Messages.MSG_COMPONENTCONTROLSERVICE_DESCRIPTION);
    }

    /**
     * This method formats the control service message with the arguments:
     *
     * where   name1 == executionplan name(if not found, it will get the id)
     *         name2 == preflight flag(1 or 0)
     *          name3 == ControlService Name
     *          name4 == name of the component on the target host
     *         name5 == name of the target host
     *          name6 == Date of the event
     */
    public String formatMessage()
    {
        // "*" stands in when neither an ID nor a resolved object is available. An ID shown with a
        // trailing "*" marks a name that could not be resolved.
        String componentName = "*";
        String targetName = "*";
        String planName = "*";

        if(null != getComponentID())
        {
            componentName = getComponentID().toString()+"*";
        }

        if(null != getComponent())
        {
            // A resolved name always replaces the ID form set above.
            componentName = getComponent().getName();
        }
        if(null != getTargetID())
        {
            targetName = getTargetID().toString()+"*";
        }
        if(null != getTarget())
        {
            targetName = getTarget().getCurrentHost().getName();
        }

        if(null != getExecutionPlanID())
        {
            planName = getExecutionPlanID().toString()+"*";
        }

        if(null != getExecutionPlan())
        {
            planName = getExecutionPlan().getName();
        }

        // The argument order must match the resource text for MSG_COMPONENTCONTROLSERVICE_MESSAGE.
        // The preflight flag is passed as a Double, 1.0 or 0.0, rather than a boolean.
        return ROXMessageManager.messageAsString(Messages.MSG_COMPONENTCONTROLSERVICE_MESSAGE,
                                                 new Object[]
                                                 { planName,
                                                   new Double((getIsPreflight()?1.0:0.0)),
                                                   getControlServiceName(),
                                                   componentName,
                                                   targetName,
                                                   getDate()});
    }
}
