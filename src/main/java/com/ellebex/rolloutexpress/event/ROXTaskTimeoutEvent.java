/*
 * Reports a timeout while running a task, optionally tied to one target held in a TargetBean. The
 * target ID is the only extra field written to and read from the persistence factory.
 * formatMessage uses whether a target ID is set to choose between the target and no-target forms
 * of the message. The host ID is read through the target's summary rather than stored.
 */
package com.ellebex.rolloutexpress.event;

import com.ellebex.rolloutexpress.event.query.bean.TargetBean;
import com.ellebex.rolloutexpress.event.query.bean.TargetInterface;
import com.ellebex.rolloutexpress.executor.TaskID;
import com.ellebex.rolloutexpress.executor.target.SummaryTarget;
import com.ellebex.rolloutexpress.executor.target.Target;
import com.ellebex.rolloutexpress.executor.target.TargetID;
import com.ellebex.rolloutexpress.message.ROXMessageManager;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostID;
import com.ellebex.rolloutexpress.systemmodel.plandb.ExecutionPlanID;

import java.util.Date;

/**
 * <code>ROXTaskTimeoutEvent</code> represents a message of a timeout in performing
 * a task.
 *
 *
 */
public class ROXTaskTimeoutEvent
    extends    ROXTaskEvent
    implements ROXEventFactoryInterface,
               TargetInterface,
               Messages {


    /**
     * Holds the target ID and gives access to the resolved Target and SummaryTarget.
     */
    private         TargetBean  mTarget = new TargetBean();


    //***************************************************
    //                   CONSTRUCTORS
    //***************************************************


    public ROXTaskTimeoutEvent(Date             inDate,
                               String           inMessage,
                               TaskID           inTaskID,
                               ExecutionPlanID  inPlanID,
                               TargetID         inTargetID,
                               boolean          isPreflight) {

        super(inDate,
              inMessage,
              ROXEvent.INFO,
              inTaskID,
              inPlanID,
              isPreflight);

        // The target ID is set after super so it goes into this event's bean.
        setTargetID(inTargetID);
    }

    /**
     * Leaves the target ID null, which makes formatMessage use the no-target form.
     */
    public ROXTaskTimeoutEvent(Date             inDate,
                               String           inMessage,
                               TaskID           inTaskID,
                               ExecutionPlanID  inPlanID,
                               boolean          isPreflight) {

        super(inDate,
              inMessage,
              ROXEvent.INFO,
              inTaskID,
              inPlanID,
              isPreflight);

    }


    public ROXTaskTimeoutEvent() {
        // Sets only the INFO severity; the task, plan and target stay empty until set.
        setSeverity(ROXEvent.INFO);
    }


    //***************************************************
    //          TargetInterface implementation
    //***************************************************


    public  TargetID    getTargetID() {
        return mTarget.getTargetID();
    }

    public  HostID    getHostID() {
        // The host is the summary target's initial host; with no summary, null is returned instead
        // of an exception.
        SummaryTarget summary = mTarget.getSummaryTarget();
        return (null == summary) ? null : summary.getInitialHostID();
    }


    public void setTargetID(TargetID inTargetID) {
        mTarget.setTargetID(inTargetID);
    }


    public SummaryTarget getSummaryTarget() {
        return mTarget.getSummaryTarget();
    }


    public Target getTarget() {
        return mTarget.getTarget();
    }


    //***************************************************
    //          ROXEventFactoryInterface implementation
    //***************************************************


    public ROXEventFactory prepareForPersist() {
        ROXEventFactory ref = super.prepareForPersist();
        // Only the target ID is persisted; the summary and the full Target are not.
        ref.setTargetID(getTargetID());
        return ref;
    }


    public void reconstitute(ROXEventFactory inFactory) {
        super.reconstitute(inFactory);

        // Replacing the bean clears any earlier target, so an absent factory ID leaves the target
        // null.
        mTarget = new TargetBean();
        String id = inFactory.getTargetID();
        if (null != id) {
            setTargetID(new TargetID(id));
        }
    }


    //***************************************************
    //                   INSTANCE METHODS
    //***************************************************


    public String describe() {
        return ROXMessageManager.messageAsString("event.TASKTIMEOUT_DESCRIPTION");
    }


    protected void doLookup() {
        // Unlike the start and progress events, this runs the superclass lookup first and then
        // resolves the target.
        super.doLookup();
        mTarget.doLookup();
    }


    public  String      formatMessage() {

        String  planName = "*";
        String  targetName = "*";

        if(null != getExecutionPlanID()) {
            planName = getExecutionPlanID().toString() + "*";
        }

        if (null != getTargetID()) {
            targetName =  getTargetID().toString() + "*";
        }

        if(null != getExecutionPlan()) {
            planName = getExecutionPlan().getName();
        }

        if (null != getTarget()) {
            // When the full target resolves, its initial host's name replaces the ID label; this
            // assumes getInitialHost() returns a host.
            targetName = getTarget().getInitialHost().getName();
        }

        // The message form depends on the target ID only, so a set ID whose target does not
        // resolve still uses the target form with an "ID*" label.
        boolean useTarget = (null != getTargetID());

        Object[] formatArgs;
        if(useTarget) {
            // 1.0 in the second slot marks that a target name follows in the third.
            formatArgs = new Object[] { planName,
                                        new Double(1.0),
                                        targetName,
                                        new Double(getIsPreflight() ? 1.0 : 0.0),
                                        getDate() };
        }
        else {
            // 0.0 marks that no target is shown, and the target slot is null.
            formatArgs = new Object[] { planName,
                                        new Double(0.0),
                                        null,
                                        new Double(getIsPreflight() ? 1.0 : 0.0),
                                        getDate() };
        }

        return ROXMessageManager.messageAsString("event.TASKTIMEOUT_MESSAGE",
                                                 formatArgs);
    }

}
