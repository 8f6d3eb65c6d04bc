/*
 * Carries a task's progress as a number, stored in a ProgressBean, on top of the common task-event
 * fields. When persisting, prepareForPersist copies the progress into the factory's percent-done
 * field, and reconstitute reads it back. Before a save, beforeSave looks for an earlier progress
 * event with the same key. If it finds one, it takes over that event's ID so the stored row is
 * updated rather than added. formatMessage builds the display text from the plan name, the
 * preflight flag, the progress and the date.
 */
package com.ellebex.rolloutexpress.event;

import com.ellebex.rolloutexpress.event.query.bean.ProgressBean;
import com.ellebex.rolloutexpress.event.query.bean.ProgressInterface;
import com.ellebex.rolloutexpress.executor.TaskID;
import com.ellebex.rolloutexpress.message.ROXMessageManager;
import com.ellebex.rolloutexpress.systemmodel.plandb.ExecutionPlanID;
import com.ellebex.util.logger.Logger;

import java.util.Date;

/**
 * <code>ROXTaskProgressEvent</code> represents a message representing progress
 * for execution of a task.  Only the last progress event will be persisted.
 *
 *
 */
public class ROXTaskProgressEvent
    extends    ROXTaskEvent
    implements ROXEventFactoryInterface,
               ProgressInterface,
               Messages {


    /**
     * Holds the progress value; getProgress and setProgress only delegate here, and doLookup
     * forwards to it.
     */
    private         ProgressBean                mProgress   = new ProgressBean();


    //***************************************************
    //                   CONSTRUCTORS
    //***************************************************


    public ROXTaskProgressEvent() {
        // Sets only the DEBUG severity; the task, plan and progress fields keep their defaults
        // until setters or reconstitute fill them.
        setSeverity(ROXEvent.DEBUG);
    }


    public ROXTaskProgressEvent(Date                inDate,
                                String              inMessage,
                                TaskID              inTaskID,
                                ExecutionPlanID     inPlanID,
                                boolean             isPreflight,
                                double              inProgress) {

        super(inDate,
              inMessage,
              ROXEvent.DEBUG,
              inTaskID,
              inPlanID,
              isPreflight);

        // Progress is stored after the superclass has set the shared task fields, so it lands in
        // the bean created by the field initializer.
        setProgress(inProgress);
    }


    //***************************************************
    //          ProgressInterface implementation
    //***************************************************


    public double getProgress() {
        return mProgress.getProgress();
    }


    public void setProgress(double inProgress) {
        mProgress.setProgress(inProgress);
    }


    //***************************************************
    //          ROXEventFactoryInterface implementation
    //***************************************************


    public ROXEventFactory prepareForPersist() {
        ROXEventFactory ref = super.prepareForPersist();
        // Percent done is the factory field that carries progress; reconstitute reads the same
        // field, so the two methods must change together.
        ref.setPercentDone(getProgress());
        return ref;
    }


    public void reconstitute(ROXEventFactory inFactory) {
        super.reconstitute(inFactory);
        // Restores progress from the same percent-done field that prepareForPersist wrote.
        setProgress(inFactory.getPercentDone());
    }


    protected boolean beforeSave(NotificationManager inNM) {

        // The notification manager's query takes an array of key events, so the single key is
        // wrapped in a one-element array.
        ROXEvent[] input = new ROXEvent[1];
        try {
            input[0] = getKeyObject(false);
        } catch (Exception e) {
            if (Logger.isErrorEnabled(this)) {
                Logger.error(ROXMessageManager.messageAsString("event.PROGRESS_KEY_CREATION_ERROR"), e, this);
            }
            // If the key cannot be built, the method logs the error and returns false instead of
            // throwing, and shouldInsert is left unchanged.
            return false;
        }

        // Query for an earlier progress event with the same key. If one is
        // found, take over its event ID so the save becomes an UPDATE.
        // Otherwise the save is an INSERT.
        try {
            ROXEvent[] output = inNM.query(input);
            if (Logger.isDebugEnabled(this)) {
                Logger.debug("ProgressEvent " + this + " has a precursor(" +
                             output[0] + ") - proceed with update", this);
            }
            // Reusing the earlier event's ID makes this save overwrite that row, so one progress
            // row is kept per key.
            setEventID(output[0].getEventID());
            shouldInsert = false;
        } catch (EmptyQueryException eqe) {
            if (Logger.isDebugEnabled(this)) {
                Logger.debug("ProgressEvent " + this + " has no precursor - continue " +
                             "with add", this);
            }
            shouldInsert = true;
        } catch (Exception e) {
            if (Logger.isErrorEnabled(this)) {
                Logger.error(ROXMessageManager.messageAsString("event.PROGRESS_EVENT_RETRIEVAL_ERROR"), e, this);
            }
            // Any other query failure returns false and leaves shouldInsert as it was.
            return false;
        }

        return true;
    }


    //***************************************************
    //                   INSTANCE METHODS
    //***************************************************


    public String describe() {
        return ROXMessageManager.messageAsString("event.TASKPROGRESS_DESCRIPTION");
    }


    protected void doLookup() {
        mProgress.doLookup();
    }


    public  String      formatMessage() {

        // Plan label fallback: "*" when no plan ID, the ID plus "*" when only the ID is known (ID
        // 42 gives "42*"), and the plan's real name when the plan resolves.
        String  planName = "*";
        if(null != getExecutionPlanID()) {
            planName = getExecutionPlanID().toString() + "*";
        }

        if(null != getExecutionPlan()) {
            planName = getExecutionPlan().getName();
        }

        // Preflight is passed as 1.0 or 0.0, and progress as a Double, in the order plan,
        // preflight, progress, date that the message pattern expects.
        return ROXMessageManager.messageAsString("event.TASKPROGRESS_MESSAGE",
                                                 new Object[] { planName,
                                                                new Double(getIsPreflight() ? 1.0 : 0.0),
                                                                new Double(getProgress()),
                                                                getDate() });
    }

}
