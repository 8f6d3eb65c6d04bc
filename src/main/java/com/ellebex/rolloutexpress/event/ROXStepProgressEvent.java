package com.ellebex.rolloutexpress.event;

import com.ellebex.rolloutexpress.event.query.bean.ProgressBean;
import com.ellebex.rolloutexpress.event.query.bean.ProgressInterface;
import com.ellebex.rolloutexpress.executor.RunLevel;
import com.ellebex.rolloutexpress.executor.StepInfo;
import com.ellebex.rolloutexpress.message.ROXMessageManager;
import com.ellebex.util.logger.Logger;

/**
 * Event indicating the progress of an Execution Step.
 */
public class ROXStepProgressEvent extends ROXStepEvent
    implements ROXEventFactoryInterface, ProgressInterface, Messages
{
    /**
     * Holds the progress value, persisted in the factory's percent-done field.
     */
    private ProgressBean mProgress = new ProgressBean();

    public ROXStepProgressEvent(java.util.Date inDate,
                                    java.lang.String inMessage,
                                    StepInfo inStepInfo,
                                    double inProgress,
                                    int inSubPlanIndex )
    {
        // Progress events use severity 1, where start, complete and abort use 2; preflight comes
        // from the step's run level.
        super(inDate,
              inMessage,
              ROXEvent.DEBUG,
              inStepInfo,
              (inStepInfo.getRunLevel().equals(RunLevel.PREFLIGHT)),
              inSubPlanIndex);
       setProgress( inProgress );
    }

    /**
     * Default constructor.
     */
    public ROXStepProgressEvent()
    {
        // Severity 1, the same value the full constructor passes.
        setSeverity( ROXEvent.DEBUG );
    }

    /**
     * Get the progress for this object.
     *
     * @return   the progress
     */
    public double getProgress()
    {
        return mProgress.getProgress();
    }


    /**
     * Set the ProgressInfo for this event.
     *
     * @param inProgress the ProgressInfo to set
     */
    public void
    setProgress(  double inProgress  )
    {
        mProgress.setProgress( inProgress );
    }


    /**
     * Used to insure the integrity of the object on exit to a storable
     * format.  This method does the translation and integrity checks.
     * @return the persistable factory object
     */
    public ROXEventFactory prepareForPersist()
    {
        ROXEventFactory ref = super.prepareForPersist();

        // Written to percent done here and read back from the same field in reconstitute.
        ref.setPercentDone( getProgress() );
        return ref;
    }


    /**
     * Populates this object from the new instance given.
     *
     * @param inFactory  the 'reference' object to reconstitute from
     */
    public void
    reconstitute( ROXEventFactory inFactory )
    {
        super.reconstitute( inFactory );

        setProgress( inFactory.getPercentDone() );
    }

    /**
     * Looks up an earlier event with the same key; if one exists, its
     * eventID is reused and the save becomes an update instead of an add.
     *
     */
     protected boolean beforeSave(NotificationManager inNM)
     {
          // look up by key
          ROXEvent[] input = new ROXEvent[1];
          // If the key cannot be built, the error is logged and false is returned before any
          // lookup.
          try
          {   input[0] = getKeyObject(false);
          } catch (Exception e)
          {
             if (Logger.isErrorEnabled(this))
             {   Logger.error(ROXMessageManager.messageAsString("event.PROGRESS_KEY_CREATION_ERROR"), e, this);
             }
              return false;
          }

          try
          {
              // A match means an earlier event with this key exists; reusing its eventID turns
              // this save into an update, so repeated reports keep one stored event.
              ROXEvent[] output = inNM.query(input);
              if (Logger.isDebugEnabled(this))
              {   Logger.debug("ProgressEvent " + this +
                              " has a precursor(" + output[0] +
                              ") - proceed with update", this);
              }

              // keep same eventID - perform the update op if FOUND
              this.setEventID(output[0].getEventID());

              // Cleared only when an earlier event is found; otherwise it keeps its value and an
              // add follows.
              shouldInsert = false;

         } catch(EmptyQueryException eqe)
         {
             // No earlier event is the normal first report, so this path still returns true and
             // the event is added.
             if (Logger.isDebugEnabled(this))
             {   Logger.debug("ProgressEvent " + this +
                              " has no precursor - continue with add", this);
             }
         } catch (Exception e)
         {
             // Any other query failure is logged and returns false.
             if (Logger.isErrorEnabled(this))
             {   Logger.error(ROXMessageManager.messageAsString("event.PROGRESS_EVENT_RETRIEVAL_ERROR"), e, this);
             }
             return false;
         }

          return true;
     }



    /**
     * Describe this event.  Used when showing big lists of the possible
     * events.
     *
     * @return   a localized description of this event
     */
    public String describe()
    {
        return ROXMessageManager.messageAsString("event.STEPPROGRESS_DESCRIPTION");
    }


    /**
     * Prefetch any related objects in this object.
     */
    protected void doLookup()
    {
        mProgress.doLookup();
    }


    /**
     * Format the message for this event.  By default this should be the
     * describe method with values appropriatly replaced in.
     * @return   a localized description of this event
     */
    public String formatMessage()
    {
        String lExecPlanName="*";
        String lTargetName="*";

        if (null!=getExecutionPlanID())
        {   lExecPlanName = getExecutionPlanID().toString()+"*";
        }

        if (null!=getTargetID())
        {   lTargetName = getTargetID().toString()+"*";
        }

        if (null!=getExecutionPlan())
        {  lExecPlanName = getExecutionPlan().getName();
        }

        if (null!=getTarget())
        {   lTargetName = getTarget().getInitialHost().getName();
        }


        // Progress goes in as a number after the target; preflight is 1 or 0.
        return ROXMessageManager.messageAsString("event.STEPPROGRESS_MESSAGE",
            new Object[] { getStepTypeDescription(),
                           lExecPlanName,
                           new Double((getIsPreflight()==true)?1:0),
                           lTargetName,
                           new Double(getProgress()),
                           getDate()} );
    }


}
