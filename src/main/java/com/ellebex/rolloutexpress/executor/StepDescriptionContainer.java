package com.ellebex.rolloutexpress.executor;

import com.ellebex.rolloutexpress.executor.query.MultiStepInfoQuery;
import com.ellebex.rolloutexpress.executor.query.SingleStepInfoQuery;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.net.rpc.RPCSerializable;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostID;

/**
 * A container that holds the information to derive one or more StepInfo
 * objects.  This object can be converted into an object-specific query using
 * its own resolve() method at the correct time.
 * 
 * <p>It can only resolve itself to one kind of StepInfo.  Currently, it can
 * either resolve to a single StepInfo, or it can resolve to multiple -- hence
 * the lack of a "resolveSingle()" method.
 */
public final class StepDescriptionContainer
	implements RPCSerializable
{
	//the step label to connect to
	private TaskID mTaskID;
	private HostID mHostID;
	private String mLabel;
	
	//the step id that was connected to
	private StepID mStepID;
	
	//type determines what information was provided for this object -- stepID or
	//labels
	private boolean mUsingStepID;
	
	
	/**
	 * Create a step description container that will resolve using labels.
	 *
	 * @param inTaskID the task ID containing the step label.
	 * @param inHostID the host ID connected to the step label.
	 * @param inLabel the step label.
	 */
	public StepDescriptionContainer(TaskID inTaskID, HostID inHostID, String inLabel)
	{
		mTaskID = inTaskID;
		mHostID = inHostID;
		mLabel = inLabel;
		
		// Label mode: mStepID stays null and resolve() queries by task, host and label.
		mUsingStepID = false;
	}
	
	
	/**
	 * Create a step description container that resolves to a single step ID.
	 *
	 * @param inStepID the step ID connected to this step description.
	 */
	public StepDescriptionContainer(StepID inStepID) {
		mStepID = inStepID;
		
		// ID mode: task, host and label stay null.
		mUsingStepID = true;
	}
	
	
	/**
	 * This constructor is needed to support the RPCSerializable interface.
	 */
	protected StepDescriptionContainer() { }
	

	/**
	 * Returns the StepID, or null.
	 */
	StepID getStepID() {
		return mStepID;
	}
	
	/**
	 * Returns the TaskID, or null.
	 */
	TaskID getTaskID() {
		return mTaskID;
	}
	
	/**
	 * Returns the HostID, or null.
	 */
	HostID getHostID() {
		return mHostID;
	}
	
	/**
	 * Returns the label, or null.
	 */
	String getLabel() {
		return mLabel;
	}
	
	
	/**
	 * Resolve this step description.
	 *
	 * <p>A step label may resolve to arbitrarily-many StepInfos, while if a
	 * step ID is provided, a single-element array holding the selected
	 * StepInfo is returned.
	 *
	 * @return the StepInfo objects that this container resolves to.
	 */
	StepInfo[] resolve()
		throws RPCException, PersistenceManagerException
	{
		// The mode is fixed at construction; the ID path always yields exactly one array element.
		if (mUsingStepID) {
			return new StepInfo[]{SingleStepInfoQuery.byID(mStepID).select()};
		}
		else {
			// May return any number of steps, including none.
			return MultiStepInfoQuery.byLabel(mTaskID, mHostID, mLabel).select();	
		}
	}
}
