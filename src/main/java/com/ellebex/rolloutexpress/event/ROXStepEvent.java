package com.ellebex.rolloutexpress.event;

import com.ellebex.rolloutexpress.event.query.bean.StepBean;
import com.ellebex.rolloutexpress.event.query.bean.StepInterface;
import com.ellebex.rolloutexpress.event.query.bean.TargetBean;
import com.ellebex.rolloutexpress.event.query.bean.TargetInterface;
import com.ellebex.rolloutexpress.executor.StepID;
import com.ellebex.rolloutexpress.executor.StepInfo;
import com.ellebex.rolloutexpress.executor.target.SummaryTarget;
import com.ellebex.rolloutexpress.executor.target.Target;
import com.ellebex.rolloutexpress.executor.target.TargetID;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostID;
import com.ellebex.rolloutexpress.systemmodel.plandb.ExecStep;

/**
 * This class is the base class for all events caused by or related to
 * Execution Plan Steps.
 */
public
abstract class ROXStepEvent extends ROXTaskEvent
    implements StepInterface, TargetInterface
{
    /**
     * Beans start empty, so the step and target getters report nothing set until a setter or
     * reconstitute fills them.
     */
    private StepBean mStep = new StepBean();
    private TargetBean mTarget = new TargetBean();
    /**
     * Stays -1 until a sub-plan index is set.
     */
    private int mSubPlanIndex = -1;
    /**
     * -1 means no override, and prepareForPersist then stores the step type from the step bean.
     */
    private int mQueryStepType = -1;

    /**
     * Constructor
     */
    protected
    ROXStepEvent()
    {
        // no op, nothing to do here
    }

    /**
     * Constructor
     */
    public
    ROXStepEvent( java.util.Date inDate,
                  java.lang.String inMessage,
                  int inSeverity,
                  StepInfo inStepInfo,
                  boolean isPreflight,
                  int inSubPlanIndex)
    {
        // The base receives task and plan IDs from inStepInfo, which therefore must not be null.
        super(inDate,
              inMessage,
              inSeverity,
              inStepInfo.getTaskID(),
              inStepInfo.getExecutionPlanID(),
              isPreflight);

        setTargetID( inStepInfo.getTargetID() );
        // setStepInfo replaces the whole step bean, so a StepID set before this call would be
        // discarded.
        setStepInfo( inStepInfo );
        setSubPlanIndex( inSubPlanIndex );

    }

    /**
     * Sets the index of the TaskStep containing this Step, within the
     * Plan in which it was created.
     *
     * @param inSubPlanIndex  the index into the plan containing this Step
     */
    public void
    setSubPlanIndex( int inSubPlanIndex )
    {
        mSubPlanIndex = inSubPlanIndex;
    }

    /**
     * Gets the index of the TaskStep this Step was contained in from
     * the parent Plan.
     *
     * @return   the subPlanIndex
     */
    public int
    getSubPlanIndex()
    {
        return mSubPlanIndex;
    }

    /**
     * Set the {@link StepID} for this object.
     *
     * @param inStepID  the StepID to set
     */
    public void
    setStepID( StepID inStepID )
    {
        mStep.setStepID(inStepID);
    }

    /**
     * Set the {@link StepInfo} for this object.
     *
     * @param inStepInfo  the StepInfo to set
     */
    public void
    setStepInfo( StepInfo inStepInfo )
    {
        // Replaces the bean rather than updating it; the step ID now comes from inStepInfo.
        mStep = new StepBean(inStepInfo);
    }

    /**
     * Get the {@link StepID} for this object.
     *
     * @return   the StepID or null if not set
     */
    public StepID getStepID()
    {
        return mStep.getStepID();
    }

    /**
     * Get the step type for this object.
     *
     * @return   the step type
     */
    public int getStepType()
    {
        // Returns the type from the step bean, never a value given to setStepType.
        return mStep.getStepType();
    }
    
    /**
     * Set the step type for this object.
     * 
     * The type set here is persisted in place of the looked-up step type.
     *  
     * @param inStepType  sets the Step Type.
     */
    public void setStepType(int inStepType)
    {
        // Affects only what prepareForPersist stores; getStepType and the formatted messages keep
        // using the bean's type.
        mQueryStepType = inStepType;
    }

    /**
     * Get the {@link StepInfo} for this object.
     *
     * @return   the StepInfo or null if not retrievable
     */
    public StepInfo
    getStepInfo()
    {
        return mStep.getStepInfo();
    }

    /**
     * Get the description of this steps step type.
     *
     * @return   the localized description of a StepType.
     */
    public String getStepTypeDescription()
    {
        String theDesc = "";
        try
        {
            // Any exception from the lookup leaves the description empty, so message formatting
            // goes on with an empty step type.
            theDesc = ExecStep.getStepTypeStringRepresentation(getStepType());
        }
        catch(Exception e)
        {
            // We don't care if there is an exception.
        }
        return theDesc;
    }

    /**
     * Get the {@link TargetID} for this object.
     *
     * @return   the TargetID or null if none is set.
     */
    public TargetID getTargetID()
    {
        return mTarget.getTargetID();
    }

    /**
     * Get the {@link HostID} for this object.
     *
     * @return   the HostID or null if none is set.
     */
    public HostID getHostID()
    {
        return mTarget.getHostID();
    }

    /**
     * Set the {@link TargetID} for this object.
     *
     * @param inTargetID  the TargetID to set
     */
    public void
    setTargetID( TargetID inTargetID )
    {
        mTarget.setTargetID(inTargetID);
    }

    /**
     * Returns the lightweight {@link SummaryTarget} object for this Event.
     *
     * @return   a {@link SummaryTarget} object.
     */
    public SummaryTarget
    getSummaryTarget()
    {
        return mTarget.getSummaryTarget();
    }

    /**
     * Get the lightweight {@link Target} object.
     *
     * @return   the Target
     */
    public Target
    getTarget()
    {
        return mTarget.getTarget();
    }

    /**
     * Static creation of ROXStepStartEvent
     *
     * @param inStepInfo  Step Information on the event.
     * @param inSubPlanIndex the subPlanIndex as per the Step's parent Plan.
     *
     * @return   the instantiated object
     */
    public static
    ROXStepStartEvent start(StepInfo inStepInfo, int inSubPlanIndex)
    {
        // Each factory stamps the current time; formatMessage of these event types does not read
        // the message text passed here.
        return( new ROXStepStartEvent(new java.util.Date(),
                                      "EXECUTE LOOKUP ON THIS MESSAGE",
                                      inStepInfo,
                                      inSubPlanIndex) );

    }

    /**
     * Static creation of ROXStepCompleteEvent
     *
     * @param inStepInfo  Step Information on the event.
     * @param inSubPlanIndex the subPlanIndex as per the Step's parent Plan.
     *
     * @return   the instantiated object
     */
    public static
    ROXStepCompleteEvent complete(StepInfo inStepInfo, int inSubPlanIndex)
    {
        return( new ROXStepCompleteEvent(new java.util.Date(),
                                         "EXECUTE LOOKUP ON THIS MESSAGE",
                                         inStepInfo,
                                         inSubPlanIndex) );
    }

    /**
     * Static creation of ROXStepAbortEvent
     *
     * @param inStepInfo  Step Information on the event.
     * @param inSubPlanIndex the subPlanIndex as per the Step's parent Plan.
     *
     * @return   the instantiated object
     */
    public static
    ROXStepAbortEvent abort(StepInfo inStepInfo, int inSubPlanIndex)
    {
        return( new ROXStepAbortEvent(new java.util.Date(),
                                      "EXECUTE LOOKUP ON THIS MESSAGE",
                                      inStepInfo,
                                      inSubPlanIndex) );
    }

    /**
     * Static creation of ROXStepFailedEvent
     *
     * @param inStepInfo  Step Information on the event.
     * @param inSubPlanIndex the subPlanIndex as per the Step's parent Plan.
     *
     * @return   the instantiated object
     */
    public static
    ROXStepFailedEvent failed(int inSeverity,
                              StepInfo inStepInfo, int inSubPlanIndex)
    {
        // Overloads without inHandled record the failure as not handled.
        return( new ROXStepFailedEvent(new java.util.Date(),
                               "EXECUTE LOOKUP ON THIS MESSAGE",
                               inSeverity,
                               inStepInfo,
                               inSubPlanIndex,
                               false) );
    }

     /**
     * Static creation of ROXStepFailedEvent, providing an exception
     * that caused the failure.
     *
     * @param inException the CommandException that generated this event.
     * @param inStepInfo  Step Information on the event.
     * @param inSubPlanIndex the subPlanIndex as per the Step's parent Plan.
     *
     * @return   the instantiated object
     */
    public static
    ROXStepFailedEvent failed(int inSeverity,
                              StepInfo inStepInfo,
                              com.ellebex.rolloutexpress.net.rpc.CommandException inException,
                              int inSubPlanIndex)
    {
        // Overloads without inHandled record the failure as not handled.
        return( new ROXStepFailedEvent(new java.util.Date(),
                               "EXECUTE LOOKUP ON THIS MESSAGE",
                               inSeverity,
                               inStepInfo,
                               inException,
                               inSubPlanIndex,
                               false) );
    }

    /**
     * Static creation of ROXStepFailedEvent
     *
     * @param inStepInfo  Step Information on the event.
     * @param inSubPlanIndex the subPlanIndex as per the Step's parent Plan.
     * @param inHandled  flag indicating if failed event was handled
     *
     * @return   the instantiated object
     */
    public static
    ROXStepFailedEvent failed(int inSeverity,
                              StepInfo inStepInfo,
                              int inSubPlanIndex,
                              boolean inHandled)
    {
        return( new ROXStepFailedEvent(new java.util.Date(),
                               "EXECUTE LOOKUP ON THIS MESSAGE",
                               inSeverity,
                               inStepInfo,
                               inSubPlanIndex,
                               inHandled) );
    }

     /**
     * Static creation of ROXStepFailedEvent, providing an exception
     * that caused the failure.
     *
     * @param inException the CommandException that generated this event.
     * @param inStepInfo  Step Information on the event.
     * @param inSubPlanIndex the subPlanIndex as per the Step's parent Plan.
     * @param inHandled  flag indicating if failed event was handled
     *
     * @return   the instantiated object
     */
    public static
    ROXStepFailedEvent failed(int inSeverity,
                              StepInfo inStepInfo,
                              com.ellebex.rolloutexpress.net.rpc.CommandException inException,
                              int inSubPlanIndex,
                              boolean inHandled)
    {
        return( new ROXStepFailedEvent(new java.util.Date(),
                               "EXECUTE LOOKUP ON THIS MESSAGE",
                               inSeverity,
                               inStepInfo,
                               inException,
                               inSubPlanIndex,
                               inHandled) );

    }

    /**
     * Static creation of ROXStepProgressEvent
     *
     * @param inStepInfo  Step Information on the event.
     * @param inProgress the progress thusfar
     * @param inSubPlanIndex the subPlanIndex as per the Step's parent Plan.
     *
     * @return   the instantiated object
     */
    public static ROXStepProgressEvent
    progress(StepInfo inStepInfo, double inProgress, int inSubPlanIndex)
    {
        return new ROXStepProgressEvent(new java.util.Date(),
                                        "EXECUTE LOOKUP ON THIS MESSAGE",
                                        inStepInfo,
                                        inProgress,
                                        inSubPlanIndex);
    }

    /**
     * Static creation of ROXStepCustomStepEvent
     *
     * @param inStepInfo  Step Information on the event.
     * @param inMessage the message to use with the event
     * @param inSubPlanIndex the subPlanIndex as per the Step's parent Plan.
     *
     * @return   the instantiated object
     */
    public static ROXStepCustomStepEvent
    customStep(String inMessage, StepInfo inStepInfo, int inSubPlanIndex)
    {
        // Unlike the other factories, the caller's message is kept and returned as-is by
        // formatMessage.
        return new ROXStepCustomStepEvent(new java.util.Date(),
                                          inMessage,
                                          inStepInfo,
                                          inSubPlanIndex);
    }


    /**
     * Populates this object from the new instance given.
     *
     * @param inFactory  the 'reference' object to reconstitute from
     */
    public void reconstitute( ROXEventFactory inFactory )
    {
        // Base state first, then fresh beans so no step or target from this object's earlier state
        // survives.
        super.reconstitute( inFactory );

        mStep = new StepBean();
        mTarget = new TargetBean();

        // A null ID in the factory leaves the step unset rather than failing.
        String id = inFactory.getStepID();
        if (null != id)
        {
            setStepID( new StepID(id) );
        }

        setSubPlanIndex( inFactory.getSubPlanIndex() );

        // A null ID in the factory leaves the target unset rather than failing.
        id = inFactory.getTargetID();
        if (null != id)
        {   setTargetID(new TargetID(id));
        }

        if ((  (getStepID() == null) &&
                (getTargetID() != null)))
        {
            // a target without a step: nothing further is looked up
        }

    }

   /**
    * Used to insure the integrity of the object on exit to a storable
    * format.  This method does the translation and integrity checks.
    * @return the persistable factory object
    */
    public ROXEventFactory prepareForPersist()
    {
        ROXEventFactory ref = super.prepareForPersist();

        // A type given through setStepType takes precedence over the bean's type.
        ref.setStepID( getStepID() );
        ref.setType(mQueryStepType == -1 ? getStepType() : mQueryStepType);
        ref.setTargetID( getTargetID() );
        ref.setSubPlanIndex( getSubPlanIndex() );

        // Step map, host map, skipped and mappable are copied only when StepInfo is retrievable;
        // otherwise the factory keeps whatever the base wrote.
        if (null!=getStepInfo())
        {
            ref.setMap( getStepInfo().getStepMap() );
            ref.setHostMap( getStepInfo().getHostStepMap() );
            ref.setSkipped( getStepInfo().getSkipped() );
            ref.setMappable( getStepInfo().getMappable() );
        }

        return ref;
    }// prepareForPersist


    /**
     * Used to aid in the creation of lookups specific to this event type.
     * Copies the StepID onto the key object.
     * @param inoutRox  the new object to format
     */
    protected void formatKey( ROXEvent inoutRox, boolean inUseEventID )
    {
        // inoutRox must be a ROXStepEvent or the cast throws ClassCastException; the step ID
        // becomes part of the lookup key.
        super.formatKey( inoutRox, inUseEventID );

        ((ROXStepEvent)inoutRox).setStepID(getStepID());
    }



    /**
     * Prefetch any related objects in this object.
     */
    protected void doLookup()
    {
        // Prefetches only the step and target beans.
        mStep.doLookup();
        mTarget.doLookup();
    }


}
