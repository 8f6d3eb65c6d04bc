/*
 * Combines one task bean and one execution plan bean into a single record that tracks a running or
 * finished plan, and forwards the task and plan accessors to them. The running flag and the task
 * status are held on this bean, not read from the task each time. The comparator puts running
 * plans before finished ones, and orders each group by date. The result set processor builds one
 * bean per database row and marks it running when the task has no completion date.
 */
package com.ellebex.rolloutexpress.event.query.bean;

import com.ellebex.rolloutexpress.Application;
import com.ellebex.rolloutexpress.event.ROXEventFactory;
import com.ellebex.rolloutexpress.event.ROXEventFactoryTable;
import com.ellebex.rolloutexpress.executor.TaskID;
import com.ellebex.rolloutexpress.executor.TaskInfo;
import com.ellebex.rolloutexpress.executor.TaskInfoTable;
import com.ellebex.rolloutexpress.executor.TaskStatus;
import com.ellebex.rolloutexpress.net.rpc.RPCSerializable;
import com.ellebex.rolloutexpress.persist.HasObjectID;
import com.ellebex.rolloutexpress.persist.ObjectID;
import com.ellebex.rolloutexpress.persist.UsingObject;
import com.ellebex.rolloutexpress.systemmodel.plandb.ExecutionPlanID;
import com.ellebex.rolloutexpress.systemmodel.plandb.ExecutionPlanImplTable;
import com.ellebex.rolloutexpress.systemmodel.plandb.SummaryExecutionPlan;

import java.util.Date;
import java.util.Vector;

/**
 * A RunningPlanBean.  This contains everything necessary to track and
 * report on running plans.
 *
 *
 */
public class RunningPlanBean extends ParentBean
implements RPCSerializable, ExecutionPlanInterface, TaskInterface,
    HasObjectID, UsingObject {

	/**
	 * Supplies the plan ID, summary plan, name and description.
	 */
	private ExecutionPlanBean mExecutionPlan;
	/**
	 * Supplies the task ID, task info, dates and preflight flag; it also gives this bean its
	 * object ID.
	 */
	private TaskBean mTask;
	private boolean mIsRunning;
	/**
	 * Stored separately from the task info, so it keeps whatever status was last set even if the
	 * task info later changes.
	 */
	private TaskStatus mTaskStatus;

	public static final StatusDateRunningPlanBeanComparator STATUSDATERUNNINGPLANBEAN_COMPARATOR =
		new StatusDateRunningPlanBeanComparator();

    /**
     * Leaves the task status null, and the empty task bean has no task info, so both dates read as
     * null until beans are set.
     */
    public RunningPlanBean() {
		mExecutionPlan = new ExecutionPlanBean();
		mTask          = new TaskBean();
		mIsRunning     = false;
	}

    /**
     * The task bean must carry a non-null TaskInfo, because the status is read from it here.
     */
    public RunningPlanBean(TaskBean inTaskBean,
        ExecutionPlanBean inExecutionPlanBean) {
        mExecutionPlan  = inExecutionPlanBean;
        mTask           = inTaskBean;
        mIsRunning      = false;

        setTaskStatus(mTask.getTaskInfo().getTaskStatus());
    }

    /**
     * Identity is the task's ID, so two beans for the same task share an object ID whatever plan
     * they hold.
     */
    public ObjectID getObjectID() {
        return getTaskID();
    }

    public TaskStatus getTaskStatus() {
        return mTaskStatus;
    }


    private void setTaskBean(TaskBean inTaskBean) {
        mTask = inTaskBean;
    }



    private void setPlanBean(ExecutionPlanBean inPlanBean) {
        mExecutionPlan = inPlanBean;
    }



    public void setTaskStatus(TaskStatus inTaskStatus) {
        mTaskStatus = inTaskStatus;
    }


	public void setTaskID(TaskID inTaskID, Application inApplication) {
		mTask.setTaskID(inTaskID, inApplication);
	}

	public void setTaskID(TaskID inTaskID) {
		mTask.setTaskID(inTaskID);
	}

	public TaskID getTaskID() {
		return mTask.getTaskID();
	}

	public TaskInfo getTaskInfo() {
		return mTask.getTaskInfo();
	}


    /**
     * Holds the preflight flag on the task bean; setting it there also makes preflightInUse return
     * true.
     */
    public boolean getIsPreflight() {
        return mTask.getIsPreflight();
    }


    public void setIsPreflight(boolean isPreflight) {
        mTask.setIsPreflight(isPreflight);
    }


    public boolean preflightInUse() {
        return mTask.preflightInUse();
    }
	

	public void setExecutionPlanID(ExecutionPlanID inExecutionPlanID,
        Application inApplication) {
		mExecutionPlan.setExecutionPlanID(inExecutionPlanID, inApplication);
	}


	public void setExecutionPlanID(ExecutionPlanID inExecutionPlanID) {
		mExecutionPlan.setExecutionPlanID(inExecutionPlanID);
	}


	public ExecutionPlanID getExecutionPlanID() {
		return mExecutionPlan.getExecutionPlanID();
	}


	public SummaryExecutionPlan getExecutionPlan() {
		return mExecutionPlan.getExecutionPlan();
	}
	

    /**
     * Returns null when there is no task info; the comparator sorts such beans ahead of dated
     * ones.
     */
    public Date getStartDate() {
        if (null == getTaskInfo()) {
            return null;
        }

        return getTaskInfo().getTaskStart();
    }
    
    public Date getCompleteDate() {
        if (null == getTaskInfo()) {
            return null;
        }

        return getTaskInfo().getTaskComplete();
    }

	/**
	 * Set whether the plan is currently running.  This differentiates
	 * historical plans from the current running plans.
	 */
	public void setIsRunning(boolean inIsRunning) {
		mIsRunning = inIsRunning;
	}


	/**
	 * @return true if the plan is currently running.
	 */
	public boolean getIsRunning() {
		return mIsRunning;
	}


	/**
	 * Gives an empty string, not null, when no summary plan is loaded.
	 */
	public String getName() {
		SummaryExecutionPlan plan = getExecutionPlan();
		
		return (null == plan ? "" : getExecutionPlan().getName());
	}


	public String getDescription() {
		SummaryExecutionPlan plan = getExecutionPlan();
		
		return (null == plan ? "" : getExecutionPlan().getDescription());
	}


	/**
	 * Puts the class name on the first line and each field on its own tab-indented line, printing
	 * "null" for missing IDs and dates.
	 */
	public String toString() {
		StringBuffer buf;

		buf = new StringBuffer();

		buf.append(RunningPlanBean.class.getName() + "(")
		   .append(super.toString() + "\n");


		buf.append("\tTask: ")
		    .append((null == getTaskID() ? "null" : getTaskID().toString()))
		    .append("\n");

		buf.append("\tPlan: ")
		    .append((null == getExecutionPlanID() ? "null" : getExecutionPlanID().toString()))
		    .append("\n");

		buf.append("\tStartDate: ")
		    .append((null == getStartDate() ? "null" : getStartDate().toString()))
		    .append("\n");

		buf.append("\tCompleteDate: ")
		    .append((null == getCompleteDate() ? "null" : getCompleteDate().toString()))
		    .append("\n");

		buf.append("\tIsRunning: ")
		    .append(getIsRunning() + "\n");

        buf.append("\tStatus: ").append(getTaskStatus() + "\n");

        return buf.toString();
	}

	/**
	 * Has nothing to refresh, because every field is set directly by a constructor or the result
	 * set processor.
	 */
	public void doLookup() {
		// Do Nothing
	}


	/**
	 * Implementation of java.util.Comparator that compares two RunningPlanBeans
	 * for the purpose of sorting them in their canonical display order:
	 * running plans come first, ordered by latest start date first;
	 * historical plans follow, ordered by earliest completion date first.
	 */
	public static class StatusDateRunningPlanBeanComparator
	implements java.util.Comparator {
		/**
		 * The comparator is very stateless
		 */
		public boolean equals(Object o) {
			// Treats any two instances as equal, since compare depends on no instance state.
			return (o instanceof StatusDateRunningPlanBeanComparator);
		}


		/**
		 * Both arguments must be RunningPlanBeans, or the casts throw ClassCastException. Nulls
		 * sort first, at both the bean level and the date level. For example, running plans that
		 * started at 10:00 and 11:00 sort 11:00 first, while finished plans that completed at
		 * 09:00 and 10:00 sort 09:00 first. Equal dates return 0.
		 */
		public int compare(Object inBean1, Object inBean2) {
			RunningPlanBean bean1 = (RunningPlanBean)inBean1;
			RunningPlanBean bean2 = (RunningPlanBean)inBean2;

			// treat nulls very consistently.
			if (null == bean1) {
				return (null == bean2 ? 0 : -1);
			}
			else if (null == bean2) {
				return 1;
			}

			// sort such that currently running plans come before
			// historical.
			if (bean1.getIsRunning() != bean2.getIsRunning()) {
				// A running bean gets -1, so it comes before a finished one.
				return bean1.getIsRunning() ? -1 : 1;
			}

            // sort first by date (since they're either the same or
            // running this should be fine)
			if (bean1.getIsRunning()) {
				java.util.Date date1 = bean1.getStartDate();
				java.util.Date date2 = bean2.getStartDate();

				// treat nulls very consistently
				if (null == date1) {
					return (null == date2 ? 0 : -1);
				}
				else if (null == date2) {
					return 1;
				}

				// date1 wins iff is after date2
				if (!date1.equals(date2)) {
					// A later start date gives -1, putting the most recently started plan first.
					return (date1.getTime() > date2.getTime() ? -1 : 1);
				}
			} else {
				java.util.Date date1 = bean1.getCompleteDate();
				java.util.Date date2 = bean2.getCompleteDate();

				// treat nulls very consistently
				if (null == date1) {
					return (null == date2 ? 0 : -1);
				}
				else if (null == date2) {
					return 1;
				}

				// date1 wins iff is before date2
				if (!date1.equals(date2)) {
					// An earlier completion date gives -1, putting the oldest finished plan first.
					return (date1.getTime() > date2.getTime() ? 1 : -1);
				}
			}

			return 0;
		}
	}


	/**
	 * Each row of the result set must hold the columns that the task info table, the plan table
	 * and the event factory table read.
	 */
	public static class RunningPlanBeanResultSetProcessor
	extends com.ellebex.rolloutexpress.persist.query.builder.ResultSetProcessor {
		/**
		 * Grows with every processResultSet call and is never cleared, so one processor gathers
		 * the rows of several result sets.
		 */
		Vector mResults = new Vector();
		TaskInfoTable mTaskInfoTable;
		ROXEventFactoryTable mEventTable;
		ExecutionPlanImplTable mPlanTable;
		

		public RunningPlanBeanResultSetProcessor(
		ROXEventFactoryTable inEventFactoryTable,
		TaskInfoTable inTaskInfoTable,
		ExecutionPlanImplTable inPlanTable) {
			mEventTable    = inEventFactoryTable;
			mTaskInfoTable = inTaskInfoTable;
			mPlanTable     = inPlanTable;
		}


		public void processResultSet(java.sql.ResultSet inResultSet)
		throws com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException,
			   java.sql.SQLException,
			   com.ellebex.rolloutexpress.persist.query.exception.QueryException {
			TaskInfo info;
			SummaryExecutionPlan thePlan;
			ROXEventFactory event;
			RunningPlanBean theBean;

			// Reads all three objects from the same row before moving the cursor on.
			while (inResultSet.next()) {
				info     = mTaskInfoTable.retrieveObject(inResultSet);
				thePlan  = SummaryExecutionPlan.createFromResultSet(mPlanTable,
					inResultSet);
				event    = mEventTable.retrieveObject(inResultSet);
				// Builds with the no-argument constructor plus private setters, so the
				// constructor's status read is skipped; the status is set explicitly below.
				theBean  = new RunningPlanBean();

				theBean.setTaskBean(new TaskBean(info));
				theBean.setPlanBean(new ExecutionPlanBean(thePlan));
                theBean.setIsPreflight(event.getIsPreflight());
                theBean.setTaskStatus(info.getTaskStatus());

				// A missing completion date is what marks the plan as still running.
				theBean.setIsRunning(info.getTaskComplete() == null);

				mResults.add(theBean);
			}
		}

		public boolean loadAssociations() {
			return false;
		}


		/**
		 * Hands back the live vector, not a copy.
		 */
		public Vector getResults() {
			return mResults;
		}
	}
	
}
