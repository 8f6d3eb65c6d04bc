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
 * Event sent when a task has been aborted.
 */
public class ROXTaskAbortEvent
        extends ROXTaskEvent
        implements ROXEventFactoryInterface, TargetInterface, Messages {

    
    /** Bean to hold target object. */
    private TargetBean mTarget = new TargetBean();


    /** Constructor used by factory. */
    public ROXTaskAbortEvent(Date inDate,
            String inMessage,
            TaskID inTaskID,
            ExecutionPlanID inPlanID,
            TargetID inTargetID,
            boolean isPreflight) {
        // Abort events always carry severity 2, in every constructor.
        super(inDate,
              inMessage,
              ROXEvent.INFO,
              inTaskID,
              inPlanID,
              isPreflight);
        this.setTargetID(inTargetID);
    }


    /**
     * Constructor for a ROXTaskAbortEvent. This event warns that a task
     * has been cancelled.
     */
    public ROXTaskAbortEvent(Date inDate,
            String inMessage,
            TaskID inTaskID,
            ExecutionPlanID inPlanID,
            boolean isPreflight) {
        // No target is set, so getTargetID stays null and formatMessage names no target.
        super(inDate,
              inMessage,
              ROXEvent.INFO,
              inTaskID,
              inPlanID,
              isPreflight);
    }

    /** Reconstitution use only. */
    public ROXTaskAbortEvent() {
        // Matches the severity 2 that the other constructors pass.
        this.setSeverity(ROXEvent.INFO);
    }

    /**
     * Return the ID of the Target on which this event happened.
     */
    public TargetID getTargetID() {
        return mTarget.getTargetID();
    }


    /**
     * Returns the HostID associated with the target that generated the
     * abort request.
     */
    public HostID getHostID() {
        // The host is known only once the target bean holds a summary target; otherwise this
        // returns null.
        if (mTarget != null &&
                mTarget.getSummaryTarget() != null) {
            return mTarget.getSummaryTarget().getInitialHostID();
        }
        return null;
    }


    /**
     * Set the ID of the Target on which this event happened. Using this
     * method should not be needed, as the TargetID is usually supplied at
     * event construct time.
     */
    public void setTargetID(TargetID inTargetID) {
        mTarget.setTargetID(inTargetID);
    }


    /**
     * Returns a lightweight SummaryTarget for the Target with ID matching
     * the TargetID assigned to this event. May return null if the event does
     * not yet have an ID assigned to it.
     */
    public SummaryTarget getSummaryTarget() {
        return mTarget.getSummaryTarget();
    }


    /**
     * Returns the Target with ID matching the TargetID assigned to this
     * event. May return null if the event is not yet assigned a TargetID.
     */
    public Target getTarget() {
        return mTarget.getTarget();
    }


    /**
     * A formatting method used to convert a ROXEvent to a ROXEventFactory.
     * Classes implementing this method should convert the event-specific
     * information and append a line of the following form:
     * Field.setSomeField(this.getSomeField());
     */
    public ROXEventFactory prepareForPersist() {
        ROXEventFactory ref = super.prepareForPersist();
        // Event specific data here.
        ref.setTargetID(this.getTargetID());
        return ref;
    }


    /**
     * A formatting method used to convert a ROXEventFactory to a ROXEvent.
     * Classes implementing this method should convert the event-specific
     * information and append a line as follows:
     * this.setSomeField(inFactory.getSomeField());
     */
    public void reconstitute(ROXEventFactory inFactory) {
        super.reconstitute(inFactory);
        // Specific data.
        mTarget = new TargetBean();
        String id = inFactory.getTargetID();
        if (null != id) {
            this.setTargetID(new TargetID(id));
        }
    }

    //--------------------------------------------------------------------------
    // Implementation of abstract methods from ROXEvent

    /** Implementation of abstract method describe. */
    public String describe() {
        return ROXMessageManager
                .messageAsString("event.TASKABORT_DESCRIPTION");
    }

    /** Implementation of abstract method from superclass. */
    protected void doLookup() {
        super.doLookup();
        mTarget.doLookup();
    }

    /**
     * Returns a formatted message describing the details of this event and
     * the object about which the event was generated.
     */
    public String formatMessage() {

        String planName = "*";
        String targetName = "*";

        // Each name falls back in steps. With no ID it is "*" alone. With an ID it is the ID
        // string plus '*', so an ID printing as 17 becomes "17*". Once lookup finds the object, it
        // becomes the plan name or the target's initial host name.
        if (null != getExecutionPlanID()) {
            planName = getExecutionPlanID().toString() + '*';
        }
        if (null != getTargetID()) {
            targetName = getTargetID().toString() + '*';
        }
        if (null != getExecutionPlan()) {
            planName = getExecutionPlan().getName();
        }
        if (null != getTarget()) {
            targetName = getTarget().getInitialHost().getName();
        }


        // The flags go to the message as the numbers 1 or 0. The target name is passed only when a
        // target ID exists; otherwise null.
        boolean qualify = (null != getTargetID());

        return ROXMessageManager.messageAsString("event.TASKABORT_MESSAGE",
                new Object[] { planName,
                               new Double( qualify ? 1 : 0 ),
                               qualify  ? targetName : null,
                               new Double( getIsPreflight() ? 1 : 0 ),
                               getDate() });

    }
}
