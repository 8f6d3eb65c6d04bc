package com.ellebex.rolloutexpress.event;

import com.ellebex.rolloutexpress.Application;
import com.ellebex.rolloutexpress.Server;
import com.ellebex.rolloutexpress.UnsupportedSubsystemException;
import com.ellebex.rolloutexpress.difference.DifferenceID;
import com.ellebex.rolloutexpress.difference.DifferenceJobID;
import com.ellebex.rolloutexpress.difference.differencedb.DifferenceSettings;
import com.ellebex.rolloutexpress.difference.differencedb.DifferenceSettingsID;
import com.ellebex.rolloutexpress.event.query.bean.DifferenceJobBean;
import com.ellebex.rolloutexpress.event.query.bean.DifferenceJobInterface;
import com.ellebex.rolloutexpress.net.rpc.CommandException;
import com.ellebex.rolloutexpress.net.rpc.RPCException;

import java.util.Date;
import java.util.Vector;

/**
 * Base class for difference subsystem events
 *
 */
public abstract class ROXDifferenceEvent
    extends ROXEvent
    implements DifferenceJobInterface
{
    /**
     * Holds the job ID and settings ID. Every accessor below delegates to this bean, and
     * reconstitute replaces it with a fresh one so no earlier state survives.
     */
    private DifferenceJobBean mDifferenceJob = new DifferenceJobBean();

    /**
     * Leaves both IDs unset. Used for query templates and for subclasses' no-argument
     * constructors.
     */
    protected ROXDifferenceEvent() {
        // empty constructor
    }

    /**
     * Settings ID is not given, so it is fetched from the job's start event through the server
     * before the constructor returns.
     */
    public ROXDifferenceEvent(Date aDate, String aMessage, int aSeverity,
                                DifferenceJobID aDifferenceJobID)
    {
        super(aDate, aMessage, aSeverity);

        // The job ID must be set first because the settings lookup below builds its query from it.
        setDifferenceJobID (aDifferenceJobID);

        // Call our own method b/c it is not overridable in this class
        // We need a default settings ID for this job
        findDifferenceSettingsID();
    }

    /**
     * The caller supplies the settings ID, so no server query is made during construction.
     */
    public ROXDifferenceEvent(Date aDate, String aMessage, int aSeverity,
                                DifferenceJobID aDifferenceJobID,
                                DifferenceSettingsID aDifferenceSettingsID)
    {
        super(aDate, aMessage, aSeverity);
        setDifferenceJobID(aDifferenceJobID);
        setDifferenceSettingsID(aDifferenceSettingsID);
    }

    /* (non-Javadoc)
     * @see DifferenceJobInterface#getDifferenceJobID()
     */
    public DifferenceJobID getDifferenceJobID()
    {
        return mDifferenceJob.getDifferenceJobID();
    }

    /* (non-Javadoc)
     * @see DifferenceJobInterface#setDifferenceJobID(DifferenceJobID)
     */
    public void setDifferenceJobID(DifferenceJobID aDifferenceJobID)
    {
        mDifferenceJob.setDifferenceJobID(aDifferenceJobID);
    }

    /* (non-Javadoc)
     * @see DifferenceJobInterface#getDifferenceSettings()
     */
    public DifferenceSettings getDifferenceSettings()
    {
        return mDifferenceJob.getDifferenceSettings();
    }

    public DifferenceSettingsID getDifferenceSettingsID()
    {
        return mDifferenceJob.getDifferenceSettingsID();
    }

    public void setDifferenceSettingsID(
            DifferenceSettingsID aDifferenceSettingsID)
    {
        mDifferenceJob.setDifferenceSettingsID(aDifferenceSettingsID);
    }

    /**
     * Each factory method stamps the current time and passes the same fixed message text, so the
     * wording shown to users comes from the subclass's formatMessage.
     */
    public static ROXDifferenceStartEvent
    start(DifferenceJobID aDifferenceJobID,
          DifferenceSettingsID aDifferenceSettingsID)
    {
        return new ROXDifferenceStartEvent(new Date(),
                                           "EXECUTE LOOKUP ON THIS MESSAGE",
                                           aDifferenceJobID,
                                           aDifferenceSettingsID);
    }

    public static ROXDifferenceAbortEvent
    abort(DifferenceJobID aDifferenceJobID,
          DifferenceSettingsID aDifferenceSettingsID)
    {
        return new ROXDifferenceAbortEvent(new Date(),
                                            "EXECUTE LOOKUP ON THIS MESSAGE",
                                            aDifferenceJobID,
                                            aDifferenceSettingsID);
    }

    public static ROXDifferenceAbortEvent
    abort(DifferenceJobID aDifferenceJobID)
    {
        return new ROXDifferenceAbortEvent(new Date(),
                                            "EXECUTE LOOKUP ON THIS MESSAGE",
                                            aDifferenceJobID);
    }

    public static ROXDifferenceAbortRequestedEvent
    abortRequested(DifferenceJobID aDifferenceJobID,
                   DifferenceSettingsID aDifferenceSettingsID)
    {
        return new ROXDifferenceAbortRequestedEvent(new Date(),
                                                     "EXECUTE LOOKUP ON THIS MESSAGE",
                                                     aDifferenceJobID,
                                                     aDifferenceSettingsID);
    }

    public static ROXDifferenceAbortRequestedEvent
    abortRequested(DifferenceJobID aDifferenceJobID)
    {
        return new ROXDifferenceAbortRequestedEvent(new Date(),
                                                     "EXECUTE LOOKUP ON THIS MESSAGE",
                                                     aDifferenceJobID);
    }

    public static ROXDifferenceFailedEvent
    failed(DifferenceJobID aDifferenceJobID,
           DifferenceSettingsID aDifferenceSettingsID)
    {
        return new ROXDifferenceFailedEvent(new Date(),
                                             "EXECUTE LOOKUP ON THIS MESSAGE",
                                             aDifferenceJobID,
                                             aDifferenceSettingsID);
    }

    /**
     * The constructor used here takes no settings ID, so creating this event queries the server
     * for the job's start event.
     */
    public static ROXDifferenceJobFailedEvent
    jobFailed(DifferenceJobID aDifferenceJobID,
              CommandException aException)
    {
        return new ROXDifferenceJobFailedEvent(new Date(),
                                             "EXECUTE LOOKUP ON THIS MESSAGE",
                                             aDifferenceJobID,
                                             aException);
    }

    /**
     * Goes through the constructor without a settings ID, which looks it up from the job's start
     * event.
     */
    public static ROXDifferenceFailedEvent
    failed(DifferenceJobID aDifferenceJobID)
    {
        return new ROXDifferenceFailedEvent(new Date(),
                                             "EXECUTE LOOKUP ON THIS MESSAGE",
                                             aDifferenceJobID);
    }

    public static ROXDifferenceFailedEvent
    failed(DifferenceJobID aDifferenceJobID,
           DifferenceSettingsID aDifferenceSettingsID,
           CommandException anEx)
    {
        return new ROXDifferenceFailedEvent(new Date(),
                                             "EXECUTE LOOKUP ON THIS MESSAGE",
                                             aDifferenceJobID,
                                             aDifferenceSettingsID,
                                             anEx);
    }

    /**
     * Goes through the constructor without a settings ID, which looks it up from the job's start
     * event.
     */
    public static ROXDifferenceFailedEvent
    failed(DifferenceJobID aDifferenceJobID,
           CommandException anEx)
    {
        return new ROXDifferenceFailedEvent(new Date(),
                                             "EXECUTE LOOKUP ON THIS MESSAGE",
                                             aDifferenceJobID,
                                             anEx);
    }

    public static ROXDifferenceCompleteEvent
    complete(DifferenceJobID aDifferenceJobID,
             DifferenceSettingsID aDifferenceSettingsID)
    {
        return new ROXDifferenceCompleteEvent(new Date(),
                                              "EXECUTE LOOKUP ON THIS MESSAGE",
                                              aDifferenceJobID,
                                              aDifferenceSettingsID);
    }

    public static ROXDifferenceCompleteEvent
    complete(DifferenceJobID aDifferenceJobID)
    {
        return new ROXDifferenceCompleteEvent(new Date(),
                                              "EXECUTE LOOKUP ON THIS MESSAGE",
                                              aDifferenceJobID);
    }

    public static ROXDifferenceFoundEvent
    found(DifferenceJobID aDifferenceJobID,
          DifferenceID aDifferenceID,
          DifferenceSettingsID aDifferenceSettingsID,
          String aPath,
          int aType)
    {
        return new ROXDifferenceFoundEvent(new Date(),
                                            "EXECUTE LOOKUP ON THIS MESSAGE",
                                            aDifferenceJobID,
                                            aDifferenceID,
                                            aDifferenceSettingsID,
                                            aPath,
                                            aType);
    }

    /**
     * Goes through the constructor without a settings ID, which looks it up from the job's start
     * event.
     */
    public static ROXDifferenceFoundEvent
    found(DifferenceJobID aDifferenceJobID,
          DifferenceID aDifferenceID,
          String aPath,
          int aType)
    {
        return new ROXDifferenceFoundEvent(new Date(),
                                            "EXECUTE LOOKUP ON THIS MESSAGE",
                                            aDifferenceJobID,
                                            aDifferenceID,
                                            aPath,
                                            aType);
    }

    public static ROXDifferenceProgressEvent
    progress(DifferenceJobID aDifferenceJobID,
             DifferenceSettingsID aDifferenceSettingsID,
             double aPercentDone)
    {
        return new ROXDifferenceProgressEvent(new Date(),
                                              "EXECUTE LOOKUP ON THIS MESSAGE",
                                              aDifferenceJobID,
                                              aDifferenceSettingsID,
                                              aPercentDone);
    }

    public static ROXDifferenceProgressEvent
    progress(DifferenceJobID aDifferenceJobID,
             double aPercentDone)
    {
        return new ROXDifferenceProgressEvent(new Date(),
                                              "EXECUTE LOOKUP ON THIS MESSAGE",
                                              aDifferenceJobID,
                                              aPercentDone);
    }


    /**
     * Make this object's attributes EXACTLY reflect those stored in aFactory.
     * This is call following a construction from either the proxy server
     * or from persistence to make sure this object is just like the original.
     *
     * @param aFactory
     */
    public void reconstitute(ROXEventFactory aFactory)
    {
        // Base attributes are restored first, then this class's on top of them.
        super.reconstitute(aFactory);
        // A fresh bean means an ID the factory does not supply stays unset, rather than keeping
        // the value held before the call.
        mDifferenceJob = new DifferenceJobBean();
        String id = aFactory.getDifferenceJobID();

        if ( null != id && ! "".equals(id) )
        {
            setDifferenceJobID(new DifferenceJobID(id));
        }

        id = aFactory.getDifferenceSettingsID();

        // A null settings ID leaves the field unset. No server lookup happens here, so it stays
        // unset until doLookup runs.
        if ( null != id )
        {
            setDifferenceSettingsID(new DifferenceSettingsID(id));
        }
    }


    /* (non-Javadoc)
     * @see ROXEvent#prepareForPersist()
     */
    public ROXEventFactory prepareForPersist()
    {
        // Adds both IDs to the factory filled by the base class so reconstitute can restore them.
        ROXEventFactory ref = super.prepareForPersist();
        ref.setDifferenceJobID(getDifferenceJobID());
        ref.setDifferenceSettingsID(getDifferenceSettingsID());
        return ref;
    }

    /**
     * Return an dummy object to represent this object in the notification
     * manager.
     *
     * @param aIDVersion whether this is the ID version (true) vs. the full
     * version (false).
     * @return an dummy object with values that identify this event object.
     * @throws InstantiationException if the object cannot be instantiated.
     * @throws IllegalAccessException if a constructor cannot be accessed for
     * objects that do not have default constructors.
     */
    protected ROXEvent getKeyObject(boolean aIDVersion)
        throws InstantiationException, IllegalAccessException
    {
        // The key object gets only the job ID on top of the base key; the settings ID is left out.
        ROXDifferenceEvent output = (ROXDifferenceEvent)super.getKeyObject(aIDVersion);
        output.setDifferenceJobID(getDifferenceJobID());
        return output;
    }

    /**
     * Call this method to initiate a lookup of all the additional
     * attributes of this event.
     * The rule is that you do not need to call this method if all you want
     * are the primary attributes (anything in the table), however if you
     * want to get anything else associated with this object, you will need
     * to call this first.
     * This method will be implemented by the child class, however the
     * child class may call its ancestor's doLookup to get their attributes
     * as well.
     */
    protected void doLookup()
    {
        // If a start event for the job is found, its settings ID replaces the current one before
        // the bean's own lookup runs.
        findDifferenceSettingsID();
        mDifferenceJob.doLookup();
    }

    /**
     * Finds this job's start event through the notification manager and copies its settings ID.
     * With no running application, an empty result or any of the caught exceptions, the current
     * settings ID is left unchanged.
     */
    private void findDifferenceSettingsID()
    {
        // We have to try to find a diff settings associated with this job
        // The only way to do it it through the server, so do just that
        Application app = Server.getApp();

        if ( null != app )
        {
            try
            {
                NotificationManager nm = app.getNotificationManager();
                // The start event acts as a query template matched on the job ID.
                ROXDifferenceStartEvent
                    rox = new ROXDifferenceStartEvent();
                rox.setDifferenceJobID(getDifferenceJobID());
                Vector input = new Vector();
                input.add(rox);

                Vector output = nm.query(input);

                if ( ! output.isEmpty() )
                {
                    // Only the first match is used. A null settings ID on that event overwrites
                    // the current one.
                    rox = (ROXDifferenceStartEvent)output.get(0);
                    setDifferenceSettingsID(rox.getDifferenceSettingsID());
                }
            }
            // We don't need to do anything here, really, cause this is
            // a failed attempt anyway
            catch ( UnsupportedSubsystemException use )
            {}
            catch ( NotificationManagerException nme )
            {}
            catch ( RPCException rpce )
            {}
            catch ( EmptyQueryException eqe )
            {}
        }
    }
}
