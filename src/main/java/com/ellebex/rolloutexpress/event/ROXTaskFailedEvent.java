package com.ellebex.rolloutexpress.event;

import com.ellebex.rolloutexpress.event.query.bean.ExceptionBean;
import com.ellebex.rolloutexpress.event.query.bean.ExceptionInterface;
import com.ellebex.rolloutexpress.executor.PlanExecutionException;
import com.ellebex.rolloutexpress.executor.TaskID;
import com.ellebex.rolloutexpress.executor.TaskInfo;
import com.ellebex.rolloutexpress.executor.target.TargetID;
import com.ellebex.rolloutexpress.message.ROXMessageManager;
import com.ellebex.rolloutexpress.net.rpc.CommandException;
import com.ellebex.rolloutexpress.systemmodel.plandb.ExecutionPlanID;

import java.util.Date;

/**
 * Event sent when a target task failed.
 */
public class ROXTaskFailedEvent
        extends ROXTaskEvent
        implements ExceptionInterface, ROXEventFactoryInterface, Messages,
        AffectedTarget {



    /** Bean to hold exception. */
    ExceptionBean mException = new ExceptionBean();

    /** Reconstitution use only. */
    public ROXTaskFailedEvent() {
        // For reconstitution use, with severity 4. The other constructors take their severity from
        // the caller.
        this.setSeverity(ROXEvent.ERROR);
    }

    /**
     * Constructor for a ROXTaskFailed. This event reports that a task
     * failed.
     */
    public ROXTaskFailedEvent(Date inDate,
            String inMessage,
            int inSeverity,
            TaskID inTaskID,
            ExecutionPlanID inPlanID,
            boolean isPreflight,
            CommandException inEx) {
        super(inDate, inMessage, inSeverity, inTaskID, inPlanID, isPreflight);
        this.setException(inEx);
    }

    /**
     * Constructor for a ROXTaskFailed. This event reports that a task
     * failed.
     */
    public ROXTaskFailedEvent(Date inDate,
            String inMessage,
            int inSeverity,
            TaskID inTaskID,
            ExecutionPlanID inPlanID,
            boolean isPreflight) {
        // No exception is stored, so formatMessage passes a 0 flag and null exception text.
        super(inDate, inMessage, inSeverity, inTaskID, inPlanID, isPreflight);
    }

    /**
     * Returns the exception stored with this event.
     */
    public CommandException getException() {
        return mException.getException();
    }

    /**
     * Stores an exception with this event.
     */
    public void setException(CommandException inException) {
        mException.setException(inException);
    }

    /**
     * Retrieves an exception thrown by a remote process.
     */
    public String getExceptionDescription() {
        return mException.getExceptionDescription();
    }

    /**
     * Stores an exception thrown by a remote process
     */
    public void setExceptionDescription(String inDescription) {
        mException.setExceptionDescription(inDescription);
    }

    /**
     * A formatting method used to convert a ROXEvent to a ROXEventFactory.
     * Classes implementing this method should convert the event-specific
     * information and append a line of the following form:
     * Field.setSomeField(this.getSomeField());
     */
    public ROXEventFactory prepareForPersist() {
        // Writes the description before the exception; reconstitute reads them in the same order.
        ROXEventFactory ref = super.prepareForPersist();
        // Event specific data here.
        ref.setExceptionDescription(this.getExceptionDescription());
        ref.setException(this.getException());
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
        mException = new ExceptionBean();
        this.setExceptionDescription(inFactory.getExceptionDescription());
        if (null != inFactory.getException()) {
            this.setException(inFactory.getException());
        }

    }

    //--------------------------------------------------------------------------
    // Implementation of abstract methods from ROXEvent

    /** Implementation of abstract method describe. */
    public String describe() {
        return ROXMessageManager.messageAsString("event.TASKFAILED_DESCRIPTION");
    }

    /** Implementation of abstract method doLookup. */
    protected void doLookup() {
        mException.doLookup();
    }

    /**
     * Returns a formatted message describing the details of this event and
     * the object about which the event was generated.
     */
    public String formatMessage() {

        String planName = "*";
        // Same plan-name fallback as the other task events: "*" with no ID, the ID string plus '*'
        // with one, then the looked-up plan name.
        if (null != getExecutionPlanID()) {
            planName = getExecutionPlanID().toString() + '*';
        }
        if (null != getExecutionPlan()) {
            planName = getExecutionPlan().getName();
        }

        Exception e = getException();

        // The flags go to the message as 1 or 0. When no exception is stored, the flag is 0 and
        // its message argument is null.
        return ROXMessageManager.messageAsString("event.TASKFAILED_MESSAGE",
                new Object[] {  planName,
                new Double(getIsPreflight() ? 1 : 0),
                new Double( e == null ? 0 : 1 ),
                e == null ? null : e.getMessage(),
                getDate() });
    }

    /**
     * An implementation of the <CODE>AffectedTarget</CODE> method.  Returns
     * the completion status of ALL targets in the task associated with this
     * event.
     * @exception PlanExecutionException  Underlying exception occurred while
     * getting status.
     */
    public TargetStatus[] getAllAffectedTargets()
            throws PlanExecutionException {

        // Status comes only from the task cache. A task no longer cached yields an empty array
        // here and null from getTargetStatus.
        TaskInfo task = TaskInfo.getTaskFromCache(getTaskID());

        if (null == task) {

            return new TargetStatus[0];
        } else {

            return task.getAllTargetsStatus();
        }
    }

    /**
     * An implementation of the <CODE>AffectedTarget</CODE> method.  Returns
     * the completion status of a single target in the task associated with this
     * event.
     * @exception PlanExecutionException  Underlying exception occurred while
     * getting status.
     */
    public TargetStatus getTargetStatus(TargetID inTargetID)
            throws PlanExecutionException {

        TaskInfo task = TaskInfo.getTaskFromCache(getTaskID());

        if (null == task) {

            return null;
        } else {

            return task.getTargetStatus(inTargetID);
        }
    }
}
