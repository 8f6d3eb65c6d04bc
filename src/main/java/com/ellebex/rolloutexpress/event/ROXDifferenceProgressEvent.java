package com.ellebex.rolloutexpress.event;

import com.ellebex.rolloutexpress.difference.DifferenceJobID;
import com.ellebex.rolloutexpress.difference.differencedb.DifferenceSettingsID;
import com.ellebex.rolloutexpress.event.query.bean.ProgressBean;
import com.ellebex.rolloutexpress.event.query.bean.ProgressInterface;
import com.ellebex.rolloutexpress.message.ROXMessageManager;
import com.ellebex.util.logger.Logger;

import java.util.Date;

/**
 * Progress event representing the progress of Difference Job.
 */
public class ROXDifferenceProgressEvent extends ROXDifferenceEvent
            implements ROXEventFactoryInterface, ProgressInterface, Messages {
    /**
     * Replaced by a fresh bean in reconstitute, so progress read from storage never mixes with
     * earlier in-memory state.
     */
    private ProgressBean        mProgress       = new ProgressBean();   // Progress state

    /**
     * Construct Difference Progress Event with persistent constructor.
     */
    public ROXDifferenceProgressEvent() {
        // Progress events are always DEBUG severity. The persistent constructor matches what the
        // other constructors pass to super.
        setSeverity( ROXEvent.DEBUG );
    }

    /**
     * This constructs an event to send to the server to notify some
     * system that the difference job is reporting progress.  The incoming
     * object is the id of the difference job.
     *
     * @param inDate        Date to associate with the ROXDifferenceProgressEvent being created.
     * @param inMessage     Message to associate with ROXDifferenceProgressEvent being created.
     * @param inProgress    Progress perctentage to associate with the ROXDifferenceProgressEvent being created.
     */
    public ROXDifferenceProgressEvent(Date inDate, String inMessage, DifferenceJobID inDifferenceJobID, double inProgress){
        // Severity is fixed at DEBUG whatever the caller wants; the progress value is then kept in
        // the bean rather than in the base event.
        super( inDate, inMessage,  ROXEvent.DEBUG, inDifferenceJobID );
        mProgress.setProgress( inProgress );
    }

    public ROXDifferenceProgressEvent(Date inDate, String inMessage, DifferenceJobID inDifferenceJobID,
                                DifferenceSettingsID inDifferenceSettingsID, double inProgress){

        super( inDate, inMessage,  ROXEvent.DEBUG, inDifferenceJobID, inDifferenceSettingsID );
        mProgress.setProgress( inProgress );
    }

    public double getProgress() {
        return mProgress.getProgress();
    }

    public void setProgress(double inProgress) {
        mProgress.setProgress(inProgress);
    }


    /**
     * Creates an ROXEventFactory under which to store the event's state
     * and post it to the database.
     *
     * @return an ROXEventFactory populated with this event's state
     */
    public ROXEventFactory prepareForPersist() {
        ROXEventFactory ref = super.prepareForPersist();
        // Percent done is the only field this class adds to the base persisted state.
        ref.setPercentDone( getProgress() );
        return ref;
    }

    /**
     * Fills the fields of this ROXProgressEvent with the information
     * found in inFactory.
     *
     * @param inFactory factory preloaded with event data
     */
    public void reconstitute(ROXEventFactory inFactory)
    {
        super.reconstitute( inFactory );
        // A new bean is created first, so nothing from a previous lookup survives reconstitution.
        mProgress = new ProgressBean();
        setProgress( inFactory.getPercentDone() );
    }

    /**
     * Before saving, decide if this event has EVER been saved before.  Doing
     * this means that an update query must be done to the database to get the
     * persistence flag.
     *
     * @param inNM the local notification manager.
     * @return true if the before has succeeded and we can continue with the save.
     */
    protected boolean beforeSave(NotificationManager inNM) {
        // get the key item
        ROXEvent[] input = new ROXEvent[1];

        try {
            // The key is built without copying this event's ID, so the query matches an earlier
            // event by its other key fields.
            input[0] = getKeyObject(false);
        }
        catch (Exception e) {
            if (Logger.isErrorEnabled(this)) {
                Logger.error(ROXMessageManager.messageAsString("event.PROGRESS_KEY_CREATION_ERROR"),e, this);
            }
            // Returning false makes save log a failure and skip both persisting and afterSave.
            return false;
        }

        try {
            // Only the first match is used. When there are no matches an EmptyQueryException is
            // thrown instead of returning an empty array.
            ROXEvent[] output = inNM.query(input);
            if (Logger.isDebugEnabled(this)) {
                Logger.debug("ProgressEvent " + this + " has a precursor(" + output[0] +
                             ") - proceed with update",
                             this);
            }
            // if we got here, it's persistent
            setEventID( output[0].getEventID() );

            // there was a difference job progress event hosted with this objectID
            shouldInsert = false;
        }
        catch (EmptyQueryException eqe) {
            if (Logger.isDebugEnabled(this)) {
                Logger.debug("ProgressEvent " + this + " has no " +
                             "precursor - continue with add", this);
            }
            // no persistent peer, so shouldInsert stays true
        }
        catch (Exception e) {
            if (Logger.isErrorEnabled(this)) {
                Logger.error(ROXMessageManager.messageAsString("event.PROGRESS_EVENT_RETRIEVAL_ERROR"),e, this);
            }
            // Any other lookup failure aborts the save rather than risking a duplicate insert.
            return false;
        }
        return true; // the before worked!
    }

    public String describe() {
        return ROXMessageManager.messageAsString("event.DIFFERENCEPROGRESS_DESCRIPTION");
    }

    /**
     * Perform the necessary lookups to generate a message.
     */
    protected void doLookup() {
        mProgress.doLookup();
    }

    public String formatMessage() {
        // The name falls back in order: settings name, then settings ID marked with USING_ID (an
        // ID printing as 42 gives "42*"), then the no-settings message.
        String differenceName = ROXMessageManager.messageAsString("event.NO_DIFFERENCE_SETTINGS");

        if( null != getDifferenceSettingsID() ) {
            differenceName = getDifferenceSettingsID().toString() + USING_ID;
        }

        if( null != getDifferenceSettings() ) {
            differenceName = getDifferenceSettings().getName();
        }

        return ROXMessageManager.messageAsString("event.DIFFERENCEPROGRESS_MESSAGE",
                            new Object[]{new Double(getProgress()), getDate(), differenceName});
    }
}
