package com.ellebex.rolloutexpress.event;

import com.ellebex.rolloutexpress.Application;
import com.ellebex.rolloutexpress.ConfigurationException;
import com.ellebex.rolloutexpress.UnsupportedSubsystemException;
import com.ellebex.rolloutexpress.message.ROXMessageManager;
import com.ellebex.rolloutexpress.net.rpc.RPCSerializable;
import com.ellebex.rolloutexpress.persist.HasObjectID;
import com.ellebex.rolloutexpress.persist.ObjectID;
import com.ellebex.rolloutexpress.persist.Visibility;
import com.ellebex.util.logger.Logger;

import java.util.Comparator;
import java.util.Date;

/**
 * The base class for all server-side events stored in the RollOut
 * Express system.
 *
 * <p>Each event contains an <code>EventID</code>, a date identifying
 * the time at which the event occurred, a <code>String</code>
 * <code>message</code> describing the event (or details relevant to
 * the event), and an integer <code>severityCode</code> indicating the
 * event's severity.</p>
 *
 * <p>An event is tracked in one of these states:
 * <ol>
 * <li><b>DEFAULT</b> - the event has not yet been handled.</li>
 * <li><b>SAVED</b> - the event has been saved.</li>
 * <li><b>NOTIFIED</b> - the event has been notified.</li>
 * </ol>
 *
 * <p>The thread that created an event can block in
 * <code>waitForNotification()</code> until the event has been notified
 * or an error has occurred while handling it.</p>
 */
public abstract class ROXEvent implements RPCSerializable, Messages,
            HasObjectID {
    // Pinned to the value computed before hashCode was added, so RPC peers of earlier builds
    // still read and send events.
    static final long serialVersionUID = 1361886994064347726L;


    // we keep the event id, date, message and severity
    // code for all ROXEvents.
    private ROXEventID mEventID;
    /**
     * Stored as epoch milliseconds. A null date is kept as 0.
     */
    private long mDate;
    private String  mMessage;
    private int     mSeverityCode;

    // the exception raised while handling this event, and the 'state' of the event
    // (DEFAULT, SAVED or NOTIFIED).
    private transient Exception mProcessException = null;
    /**
     * Transient, so Java serialization leaves out the state and the process exception. A copy made
     * that way starts in DEFAULT with no exception.
     */
    private transient int mState = DEFAULT;

    /**
     * Visibility of this event
     */
    private Visibility mVisibility = Visibility.VISIBLE;

    // used in saving the event.  If this is set to false, then we need to do update, otherwise,
    // its just insert.
    public boolean shouldInsert = true;

    /** Integer to zero out the state of this event. */
    public static final int DEFAULT     = 0;
    /** Integer to indicate that this event has been saved. */
    public static final int SAVED       = 1;
    /** Integer to indicate that this event has been notified to the user. */
    public static final int NOTIFIED    = 2;
    /** Integer to indicate that this is an error in the system */
    public static final int ERROR	= 4;
    /** Integer to indicate that this is a warning in the system */
    public static final int WARNING	= 3;
    /** Integer to indicate that this is information in the system */
    public static final int INFO	= 2;
    /** Integer to indicate that this is debug information in the system */
    public static final int DEBUG	= 1;
    /** Integer to indicate that this is all of the information in the system */
    public static final int ALL		= 0;

    /**
     * Sentinel message. checkMessage replaces an exact match with a formatted message.
     */
    public static final String LOOKUP_MESSAGE	= "EXECUTE LOOKUP ON THIS MESSAGE";
    /**
     * Appended to an ID printed in place of a name that could not be resolved.
     */
    protected static final String USING_ID	= "*";

    /**
     * Returns the message server severity code of this message
     *
     * @return the message server severity code of this message
     */
    public int getSeverity() {
	return mSeverityCode;
    }

    /**
     * @return the date of this event
     */
    public Date getDate() {
	// A new Date is returned each call so callers cannot change the stored time. An event given a
	// null date returns the epoch, not null.
	return new Date(mDate);
    }

    /**
     * Set the date field.
     *
     * @param inDate the date of this event.
     */
    public void setDate(Date inDate) {
        if( null == inDate ) {
            mDate = 0;
        } else {
            mDate = inDate.getTime();
        }
    }

    public ROXEventID getEventID() {
	return mEventID;
    }

    public void setEventID(ROXEventID inEventID) {
	mEventID = inEventID;
    }

    /**
     * @return the message to be sent to a user
     */
    public String getMessage() {
	return mMessage;
    }

    /**
     * Set the user message.
     *
     * @param inMessage the message to be sent to the user
     */
    public void setMessage(String inMessage) {
       // Messages are capped at 512 characters: a 600-character message keeps its first 512. Null
       // is stored as is.
       if (inMessage != null && inMessage.length() > 512) {
          mMessage = inMessage.substring(0,512);
       } else {
          mMessage = inMessage;
       }
    }

    public void setSeverity(int inSeverityCode) {
	mSeverityCode = inSeverityCode;
    }

    /**
     * No-args constructor for persistence
     */
    protected ROXEvent() {
        // INFO is only a default. Subclass constructors set their own severity after this runs.
        setSeverity( INFO );
    }

    /**
     * Basic constructor with date and message.
     * This allows severity code to be defaulted.
     *
     * @param inDate    Date to associate with this ROXEvent.
     * @param inMessage Message associated with this ROXEvent.
     */
    public ROXEvent(Date inDate, String inMessage) {
	// Runs the no-arg constructor first, so severity is INFO unless set later.
	this();
        setDate( inDate );
        setMessage( inMessage );
    }

    /**
     * Detailed constructor with date, message, and severity.
     *
     * @param inDate    Date to associate with this ROXEvent.
     * @param inMessage Message associated with this ROXEvent.
     * @param inSeverity Severity code associated with this ROXEvent.
     */
    public ROXEvent(Date inDate, String inMessage, int inSeverity) {
	this();
	setDate( inDate );
	setMessage( inMessage );
	setSeverity(inSeverity);
    }



    /**
     * Orders events oldest first. Explicit comparisons avoid the overflow that casting a long
     * difference to int could cause.
     */
    public static Comparator getDateComparator() {
	return new Comparator() {
		public int compare(Object left, Object right) {
		    long timeA = ((ROXEvent) left).getDate().getTime();
		    long timeB = ((ROXEvent) right).getDate().getTime();
		    if(timeA==timeB) {
			return 0;
		    }
		    else if(timeA>timeB) {
			return 1;
		    }
		    else {
			return -1;
		    }
		}
	    };
    }

    /**
     * Fills the fields of this ROXEvent with the information
     * found in inFactory.
     */
    public void reconstitute(ROXEventFactory inFactory)
    {
	setDate(inFactory.getDate());
	setMessage(inFactory.getMessage());
	setSeverity(inFactory.getSeverityCode());
	// The factory's object ID must be a ROXEventID, or this cast fails.
	setEventID((ROXEventID) inFactory.getObjectID());
	setVisibility(inFactory.getVisibility());
    }


    /**
     * How to generate message.
     */
    protected abstract void doLookup();

    /**
     * Checks to see if it is necessary to generate a message.
     */
    protected void checkMessage() {
	// doLookup must run before formatMessage, because subclass formatting reads the looked-up
	// data.
	if (null != getMessage() && getMessage().equals(LOOKUP_MESSAGE)) {
	    doLookup();
	    setMessage( formatMessage() );
	}
    }

    /**
     * Description of the format of message.
     */
    protected String formatMessage() {
	// Default format is the description followed by the short date in parentheses.
	StringBuffer output = new StringBuffer( describe() );
	String stamp = ROXMessageManager.messageAsString("general.SHORTDATE", new Object[]{ getDate() });
	output.append(" (").append(stamp).append(")");
	return output.toString();
    }

    /**
     * Notification that this event has been 'swallowed up' by a
     * NotificationManager.  Allows an event to do any luke-warm
     * type activity upon arrival to the sever, but before notification
     * and persistence.
     *
     * @param inNotificationManager the local NotificationManager that
     * accepted this event.
     */
    public void welcomeToTheServer(NotificationManager inNotificationManager) {
        // right now, i need to ensure that any 'unknown' messages are doLookuped.
        checkMessage();
    }

    /**
     * Notification that this event has been accepted by the local
     * Notification Manager and that, as appropriate, all subscribers
     * for this event should be alerted of this event's happening.
     *
     * @param inNM the local notification manager.
     */
    public void notify(NotificationManager inNM) {
	notify(true, inNM);
    }

    /**
     * Notification that this event has been accepted by the local
     * Notification Manager and that, as appropriate, all subscribers
     * for this event should be alerted of this event's happening.
     *
     * @param inWait determines if the calling process waits for the notification to execute.
     * @param inNM the local notification manager.
     */
    public void notify(boolean inWait, NotificationManager inNM) {
	// With inWait the call goes through notifyAndWait; otherwise it returns without waiting.
	if (inWait)
	    inNM.notifyAndWait( this );
	else
	    inNM.notify( this );
    }

    /**
     * <p>Save this event.  In this case, we check to see if it is necessary to
     * do an insert or update operation.  An insert is done for all non-progress
     * events.  A <b>lookup</b> is done on progress events to determine if a
     * corresponding peer event is in the system.  If so, then an update is attempted
     * instead of an insert.</p>
     *
     * <p>If the before method fails, then an error is produced.</p>
     *
     * <p>Subclasses can override this method, if the standard AutoPersist mechanism
     * does not apply.</p>
     *
     * @throws NotificationManagerException if save fails

     * @param inNM the local notification manager.
     */
    public void save(NotificationManager inNM) throws NotificationManagerException {
        // If beforeSave fails, the method returns quietly: nothing is persisted, afterSave is
        // skipped and no exception reaches the caller.
        ROXEventFactoryInterface rox = null;
        ROXEventFactory factory     = null;

        //  if it returns false, then just return without doing anything
        //  special after saving
        if (!beforeSave(inNM)) {
            if (Logger.isErrorEnabled(this)) {
                Logger.error(ROXMessageManager.messageAsString("event.PRESAVE_FAILED"), this);
            }
            return;
        }

        // A ClassCastException anywhere in this block, including inside prepareForPersist or
        // factory.save, is treated as "does not persist". It is only logged, and afterSave still
        // runs.
        try {
            // events not implementing ROXEventFactoryInterface are not persisted
            rox = (ROXEventFactoryInterface) this;
            factory = rox.prepareForPersist();
            // Persistent true tells the factory to update the row named by the event ID instead of
            // inserting a new one.
            factory.setPersistent( !shouldInsert );
            factory.save();
            // The event takes the ID the factory holds after saving, so a fresh insert learns its
            // new ID.
            setEventID((ROXEventID) factory.getObjectID());
        }
        catch (ClassCastException cce) {
            if (Logger.isDebugEnabled(this)) {
                Logger.debug("Event " + this + " does not want to persist", this);
            }
        }
        catch (Exception e) {
            // something went horribly wrong with the save operation
            throw new NotificationManagerException("event.SAVE_FAILED",e);
        }

        // execute after save, so that any extra work can be done.
        afterSave(inNM);
    }

    /**
     * <p>Method called before save is attempted.  Can be overridden by subclasses to
     * provide additional behavior.  Default behavior is return true, which means
     * that save is attempted.</p>
     *
     * @param inNM the local notification manager doing the saving.
     * @return true if save is allowed, false if saving will be terminated.
     */
    protected boolean beforeSave(NotificationManager inNM) { return true; }

    /**
     * <p>Method called after the save method has completed.  This cannot
     * force the save to fail.</p>
     *
     * <p>Default action is nothing.</p>
     *
     * @param inNM the local NotificationManager that has been doing the saving.
     */
    protected void afterSave(NotificationManager inNM) { }

    /**
     * Creates an ROXEvent for the purposes of performing an update operation,
     * specifying the fields that will be used in the where clause.
     *
     * @param inUseEventID indicates whether or not the EventID Field should be copied.
     * @return a ROXEvent with the fields set that will be used to perform
     *         the where clause.
     */
    protected ROXEvent getKeyObject(boolean inUseEventID) throws InstantiationException, IllegalAccessException, IllegalArgumentException {
        // Needs an accessible no-arg constructor on the concrete class. The result has this
        // event's runtime class, which subclass casts rely on.
        ROXEvent output = (ROXEvent) getClass().newInstance();
        formatKey( output, inUseEventID );
        return output;
    }

    /**
     * Fills the fields of the incoming ROXEvent object with the appropriate
     * field which will be used for the lookup key.
     *
     * @param inoutRox object to be filled with the key fields of this object.
     * @param inUseEventID whether or not the event id should be copied.
     */
    protected void formatKey(ROXEvent inoutRox, boolean inUseEventID)
            throws IllegalArgumentException {

        // Without inUseEventID the key carries no ID, so a lookup matches on the other key fields
        // only.
        if (inUseEventID) {
            inoutRox.setEventID( getEventID() );
        }
    }

    /**
     * Creates an ROXEventFactory under which to store the event's state
     * and post it to the database.
     *
     * @return an ROXEventFactory populated with this event's state
     */
    public ROXEventFactory prepareForPersist() {
        ROXEventFactory ref = new ROXEventFactory();
        ref.setDate( getDate() );
        ref.setMessage( getMessage() );
        ref.setEventType( getClass() );
        ref.setObjectID( getEventID() );
        ref.setSeverityCode( getSeverity() );
        ref.setVisibility( mVisibility );

        return ref;
    }

    /**
     * <p>Returns true if this event's EventID matches inObject
     * </p>
     * @param inObject
     */
    public boolean equals(ROXEvent inObject) {
        // Equality is by event ID alone. An event without an ID is equal only to itself.
        return !(inObject == null) && (mEventID == null ? inObject == this : mEventID.equals(inObject.getEventID()));
    }

    public int hashCode() {
        return mEventID == null ? System.identityHashCode(this) : mEventID.hashCode();
    }

    public boolean equals(Object inObject) {
        if (this == inObject) return true;
        if (inObject == null || !(inObject instanceof ROXEvent))
            return false;

        return equals((ROXEvent) inObject);
    }

    public String toString() {
        StringBuffer output = new StringBuffer();
        output.append( getEventID() ).append("|")
              .append( describe() ).append("|")
              .append( getMessage() ).append("|")
	      .append( getClass() );
        return output.toString();
    }

    /**
     * Returns a textual, static tag that describes what
     * type of message this is.
     */
    abstract public String describe();

    /**
     * Builds the text of an e-mail for this event: a heading with the
     * description and date, the message and a footer with the URL.
     *
     * @return the e-mail content of this event.
     */
    public String getEmailContent() {
        StringBuffer output = new StringBuffer();
        String endl = "\r\n";

        String stamp = ROXMessageManager.messageAsString("general.LONGDATE", new Object[]{ getDate() });

        // The heading length is measured before the line break, so the underline matches it: a
        // 20-character heading gets 20 '=' characters.
        output.append( describe() ).append(" - ").append(stamp);
        int len = output.length();

        output.append(endl);
        for (int count = 1; count <= len; count = count + 1)
                output.append('=');
        output.append(endl);

        // Resolves a pending lookup sentinel before the message is written into the mail.
        checkMessage();
        output.append( getMessage() ).append(endl);
        output.append(endl);

        // This fallback text is used when the URL cannot be read. Only the two exceptions below
        // are caught.
        String url = ROXMessageManager.messageAsString("event.CANT_FIND_URL");
        try {
            url = Application.getApp().getNotificationManager().getUrl();
        } catch (ConfigurationException ce) {
            if (Logger.isWarnEnabled(this)) {
		Logger.warn(ROXMessageManager.messageAsString("event.CANT_RETRIEVE_URL", new Object[]{ Application.getApp().getDefaultConfigurationFileName() }), ce, this);
            }
        } catch (UnsupportedSubsystemException use) {
            if (Logger.isWarnEnabled(this)) {
		Logger.warn(ROXMessageManager.messageAsString("event.CANT_RETRIEVE_URL", new Object[]{ Application.getApp().getDefaultConfigurationFileName() }), use, this);
            }
       }
        output.append(ROXMessageManager.messageAsString("event.EMAIL_FOOTER", new Object[]{ url })).append(endl);

        return output.toString();
    }

    /**
     * Return the exception that occurred while trying to perform some action
     * for this event (notification, lookup, email, save... etc.).
     *
     * @return an exception that happened while handling this event, or null - if nothing has gone wrong.
     */
    public synchronized Exception getProcessException() { return mProcessException; }

    /**
     * Set the exception that happened during the handling of this event.
     *
     * @param inException exception to propagate back to the thread that created this event.
     */
    protected synchronized void setProcessException(Exception inException) {
        // Setting null never wakes a waiter. Only a real exception does.
        mProcessException = inException;

        if (inException != null) {
            // This is Object.notify(), not the notify(NotificationManager) overloads. It wakes one
            // thread waiting on this event.
            notify();
        }
    }

    /**
     * Returns the state of this event.
     *
     * @return the state val that this event is in (DEFAULT, SAVED or NOTIFIED).
     */
    public synchronized int getState() { return mState; }

    /**
     * Sets the state of this event to the value indicated.  Waiting threads
     * are woken when the state becomes NOTIFIED.
     */
    protected synchronized void setState(int inState) {
        mState = inState;
        // Only NOTIFIED wakes waiters; SAVED and DEFAULT do not.
        if (inState == NOTIFIED) { notify(); }
    }

    /**
     * Blocks the calling thread until this event has been notified or
     * an exception has been set while handling it.
     */
    protected synchronized void waitForNotification() throws InterruptedException {
        // The loop rechecks after each wake-up and returns at once if the event is already
        // notified or failed.
        while (!isNotified()) {
            wait();
        }
    }

    /**
     * Returns true if this event has been notified.  This value
     * is true if the state of this event is NOTIFIED, or
     * if there is some sort of error that has happened.
     */
    private boolean isNotified() {
        // Called while holding the monitor; the synchronized getters simply reenter it.
        return (getState() == NOTIFIED) || (getProcessException() != null);
    }

    /**
     * Choose the higher of the inputed severity codes.
     *
     * @param inS1 first severity int code.
     * @param inS2 second severity int code.
     */
    public static int chooseSeverity(int inS1, int inS2) {
        // Rank is ERROR, WARNING, INFO, DEBUG, then ALL. For example, DEBUG with WARNING gives
        // WARNING, and two codes outside 0 to 4 give ALL.
        if ((inS1 == ERROR) || (inS2 == ERROR)) {
            return ERROR;
        }
        if ((inS1 == WARNING) || (inS2 == WARNING)) {
            return WARNING;
        }
        if ((inS1 == INFO) || (inS2 == INFO)) {
            return INFO;
        }
        if ((inS1 == DEBUG) || (inS2 == DEBUG)) {
            return DEBUG;
        }

        return ALL;
    }

    /**
     * Sets the visibility setting on this ROXEvent.
     *
     * @param inVisibility the visibility of this ROXEvent
     */
    public void setVisibility(Visibility inVisibility) {
        mVisibility = inVisibility;
    }

    /**
     * Returns the visibility setting
     * on this instance of ROXEvent.
     */
    public Visibility getVisibility() {
        return mVisibility;
    }

    /**
     * The persistence object ID is the event ID.
     */
    public ObjectID getObjectID() {
        return getEventID();
    }

    public ROXEventID getID() {
        return getEventID();
    }
}
