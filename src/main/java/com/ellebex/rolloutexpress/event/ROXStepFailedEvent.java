package com.ellebex.rolloutexpress.event;

import com.ellebex.rolloutexpress.event.query.bean.ExceptionBean;
import com.ellebex.rolloutexpress.event.query.bean.ExceptionInterface;
import com.ellebex.rolloutexpress.executor.RunLevel;
import com.ellebex.rolloutexpress.executor.StepInfo;
import com.ellebex.rolloutexpress.message.ROXMessageManager;

/**
 * Event indicating the Execution Step failed to complete.
 */
public class ROXStepFailedEvent extends ROXStepEvent
    implements ExceptionInterface, ROXEventFactoryInterface, Messages
{
    /**
     * Holds the exception, its description and the handled flag; reconstitute replaces it with a
     * fresh bean.
     */
    private ExceptionBean mException = new ExceptionBean();

     /**
      * Default constructor.
      */
    public
    ROXStepFailedEvent()
    {
        // Severity 4 applies only here; the full constructors take the caller's severity.
        setSeverity( ROXEvent.ERROR );
    }


    public
    ROXStepFailedEvent(java.util.Date inDate,
                       java.lang.String inMessage,
                       int inSeverity,
                       StepInfo inStepInfo,
                       com.ellebex.rolloutexpress.net.rpc.CommandException
                           inEx,
                       int inSubPlanIndex,
                       boolean inHandled)
    {
        // Preflight comes from the step's run level; a null inEx formats as no exception.
        super(inDate,
              inMessage,
              inSeverity,
              inStepInfo,
              (inStepInfo.getRunLevel().equals(RunLevel.PREFLIGHT)),
              inSubPlanIndex);
        setException( inEx );
        setHandled( inHandled );
    }


    /**
     * Same as above but leaves the exception unset.
     */
    public
    ROXStepFailedEvent(java.util.Date inDate,
                              java.lang.String inMessage,
                              int inSeverity,
                              StepInfo inStepInfo,
                              int inSubPlanIndex,
                              boolean inHandled)
    {
        super(inDate,
              inMessage,
              inSeverity,
              inStepInfo,
              (inStepInfo.getRunLevel().equals(RunLevel.PREFLIGHT)),
              inSubPlanIndex);
        setHandled( inHandled );

    }

    /**
     * Get the Handled flag for this object.
     *
     * @return   the Handled flag or false if not set.
     */
    public boolean getHandled()
    {
        return mException.getHandled();
    }

    /**
     * Sets a flag indicating whether or not this failure event was
     * handled.
     *
     * @param inHandled whether or not this failure event was handled.
     */
    public void
    setHandled( boolean inHandled )
    {
        mException.setHandled( inHandled );
    }

    /**
     * Returns the exception that caused this Failure Event to occur.
     *
     * @return   A com.ellebex.rolloutexpress.net.rpc.CommandException if one
     *           was passed in on this event
     */
    public com.ellebex.rolloutexpress.net.rpc.CommandException
    getException()
    {
        return mException.getException();
    }

    /**
     * Set the Exception on this Failure Event
     *
     * @param inException the CommandException causing this failure event.
     */
    public void
    setException( com.ellebex.rolloutexpress.net.rpc.CommandException inException)
    {
        mException.setException( inException );
    }

    /**
     * Get the exception description set for this object.
     *
     * @return   the ExceptionDescription or null if not retrievable
     */
    public String getExceptionDescription()
    {
        return mException.getExceptionDescription();
    }

    /**
     * Set the exception description for this object.
     *
     * @param inDescription the ExceptionDescription to set
     */
    public void
    setExceptionDescription( String inDescription )
    {
        mException.setExceptionDescription( inDescription );
    }

    /**
     * Used to insure the integrity of the object on exit to a storable
     * format.  This method does the translation and integrity checks.
     * @return the persistable factory object
     */
    public ROXEventFactory prepareForPersist()
    {
        // Exception description, exception and handled flag are added after the step fields the
        // base wrote.
        ROXEventFactory ref = super.prepareForPersist();

        ref.setExceptionDescription( getExceptionDescription() );
        ref.setException( getException() );
        ref.setHandled( getHandled() );
        return ref;
    }

    /**
     * Populates this object from the new instance given.
     *
     * @param inFactory  the 'reference' object to reconstitute from
     */
    public void reconstitute( ROXEventFactory inFactory )
    {
        super.reconstitute( inFactory );

        // A fresh bean, so an exception or handled flag from this object's earlier state never
        // carries over.
        mException = new ExceptionBean();

        setExceptionDescription( inFactory.getExceptionDescription() );

        // The description is copied even when null, but a null exception leaves the new bean's
        // exception untouched.
        if ( null != inFactory.getException() )
        {
            setException( inFactory.getException() );
        }
        setHandled( inFactory.getHandled() );
    }


    /**
     * Describe this event.  Used when showing big lists of the possible
     * events.
     *
     * @return   a localized description of this event
     */
    public String describe()
    {
        return ROXMessageManager.messageAsString("event.STEPFAILED_DESCRIPTION");
    }


    /**
     * Prefetch any related objects in this object.
     */
    protected void doLookup()
    {
        // Prefetches the step and target, then the exception details.
        super.doLookup();
        mException.doLookup();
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

        // Read once so the presence flag and the message both come from the same exception.
        com.ellebex.rolloutexpress.net.rpc.CommandException e = getException();

        // Arguments in order: step type, plan, preflight as 1 or 0, target, exception present as 1
        // or 0, exception message or null, then date.
        return ROXMessageManager.messageAsString("event.STEPFAILED_MESSAGE",
            new Object[] { getStepTypeDescription(),
                           lExecPlanName,
                           new Double((getIsPreflight()==true)?1:0),
                           lTargetName,
                           new Double((null==e)?0:1),
                           (null==e ? null : e.getMessage()),
                           getDate() } );
    }
}
