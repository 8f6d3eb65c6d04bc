/*
 * Records one task's execution status on one target as a persistable, RPC-transferable value made
 * of a target ID, a task ID and an int code from the constants below. Callers set the code through
 * the constructors or setStatus, then classify it with failed and running, map it to a
 * TargetStatusCode, or resolve the target and its host through fresh ID queries. equals and
 * hashCode both use all three fields, so changing the status changes both.
 */
package com.ellebex.rolloutexpress.event;

import com.ellebex.rolloutexpress.executor.TaskID;
import com.ellebex.rolloutexpress.executor.target.Target;
import com.ellebex.rolloutexpress.executor.target.TargetID;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.net.rpc.RPCSerializable;
import com.ellebex.rolloutexpress.persist.HasObjectID;
import com.ellebex.rolloutexpress.persist.PersistentObject;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostID;
import com.ellebex.util.ObjectUtil;
import com.sun.n1.sps.model.executor.TargetStatusCode;

/**
 * Central representation for the status of a single Task's execution
 * on a particular Target.
 */
public class TargetStatus extends PersistentObject
    implements RPCSerializable, HasObjectID {
    // Pinned to the value computed before hashCode was added, so RPC peers of earlier builds
    // still read and send TargetStatuses.
    static final long serialVersionUID = -8120269126180961583L;



    // instance attribs

    // task's exececution status on target
    private int       mStatus;
    // the target
    private TargetID  mTargetID;
    // the task
    private TaskID    mTaskID;

    // constants

    public static final int NONE = 0;
    /**
     * SUCCESS is the only code that failed and running both reject, while NONE counts as running
     * rather than finished.
     */
    public static final int SUCCESS = 1;
    public static final int FAILURE = 2;
    public static final int INPROGRESS = 3;
    public static final int ABORTED = 4;
    public static final int TIMED_OUT = 5;


	/**
	 * No-argument constructor for the persistence layer
	 */
	private TargetStatus() {
	}

	/**
	 * Constructor taking the ID of the target.
	 */
	public TargetStatus(TargetID inTargetID, int inStatus, TaskID inTaskID) {
		// The status is stored unchecked, so any int is accepted; a value outside these constants
		// prints as null in toString.
		mStatus = inStatus;
		setTargetID(inTargetID);
		setTaskID(inTaskID);
	}


	/**
	 * Initialize the TargetStatus with the ID of the given target.
	 */
	public TargetStatus(Target inTarget, int inStatus, TaskID inTaskID) {
		mStatus = inStatus;
		// Only the target's ID is kept, so inTarget must be non-null here but is not retained
		// afterwards.
		setTargetID(inTarget.getID());
		setTaskID(inTaskID);
	}

	/**
	 * True for FAILURE, ABORTED and TIMED_OUT; SUCCESS, NONE, INPROGRESS and any unknown code give
	 * false.
	 */
	public boolean failed() {
		return (mStatus == FAILURE ||
				mStatus == ABORTED ||
				mStatus == TIMED_OUT);
	}

	public boolean running() {
		return (mStatus == INPROGRESS ||
				mStatus == NONE);
	}

	public int getStatus() {
		return mStatus;
	}

	public TargetID getTargetID() {
		return mTargetID;
	}

	public TaskID getTaskID() {
		return mTaskID;
	}

	public void setStatus(int inStatus) {
		mStatus = inStatus;
	}

	public TargetStatusCode getTargetStatusCode() {
	    return TargetStatusCode.FACTORY.get( mStatus );
	}

	public void setTargetID(TargetID inTargetID) {
		mTargetID = inTargetID;
	}

	public void setTaskID(TaskID inTaskID) {
		mTaskID = inTaskID;
	}

	public Target getTarget()
		throws RPCException, PersistenceManagerException {
		// Runs a new by-ID query on every call; with no target ID set this throws
		// NullPointerException.
		return getTargetID().getByIDQuery().select();
	}

	public HostID getHostID() {
		try {
			// Any failure, including a null target ID or a failed lookup, is caught and turned
			// into a null host.
			return mTargetID.getByIDQuery().
					selectSummaryView().getInitialHostID();
		}
		catch (Exception e) {
			return null; // host of this target could not be determined
		}
	}


	public boolean equals(Object inObject){
        if(inObject == this){
            return true;
        }
        if(inObject != null && inObject instanceof TargetStatus){
            TargetStatus inStatus = (TargetStatus) inObject;
            // Compares target, task and status only; the object ID from the persistence layer
            // plays no part in equality.
            return
				(ObjectUtil.equals(mTargetID,inStatus.getTargetID())
				 && ObjectUtil.equals(mTaskID,inStatus.getTaskID())
				 && mStatus == inStatus.getStatus());
        }

        return false;
    }

	public int hashCode() {
		// Uses the same three fields as equals with multiplier 31: target hash 7, task hash 3 and
		// status FAILURE (2) give (7*31+3)*31+2 = 6822.
		return (ObjectUtil.hashCode(mTargetID) * 31 + ObjectUtil.hashCode(mTaskID)) * 31 + mStatus;
	}

	public String toString() {
		StringBuffer buf = new StringBuffer();
		// Yields for example (null) Task[T, Target[G], Status[SUCCESS ] when no object ID is set,
		// where T and G are the IDs' toString forms.
		buf.append("(").
			append((getID() != null ? getID().toString() : "null")).
			append(") ");
		buf.append("Task[").
			append((mTaskID != null ? mTaskID.toString() : "null"));
		buf.append(", Target[").
			append((mTargetID != null ? mTargetID.toString() : "null"));
		buf.append("], Status[").
			append(getStringStatus(mStatus)).
			append(" ]");
		return buf.toString();
	}

    public TargetStatusID getID(){
        return ((TargetStatusID) getObjectID());
    }

	private String getStringStatus(int inStatus) {
		// An unknown code matches no case and leaves result null.
		String result = null;
		switch(inStatus) {
			case SUCCESS: result = "SUCCESS";
				break;
			case FAILURE: result = "FAILURE";
				break;
			case INPROGRESS: result = "INPROGRESS";
				break;
			case NONE: result = "NONE";
				break;
			case ABORTED: result = "ABORTED";
				break;
			case TIMED_OUT: result = "TIMED_OUT";
				break;
		}
		return result;
	}

}
