/*
 * Reports, for one task, the status on each host it targets, as serializable beans that pair a
 * task with a host-level status and the host itself. The static query joins task info, targets,
 * target statuses and hosts in one select ordered by the host's machine info timestamp. A row
 * processor turns each row into a bean that holds the target ID and collects those IDs. Its
 * getResults then loads the targets in one batch, attaches each target's initial host, and moves
 * unfinished beans ahead of completed ones.
 */
package com.ellebex.rolloutexpress.executor;

import com.ellebex.rolloutexpress.event.TargetStatus;
import com.ellebex.rolloutexpress.event.TargetStatusTable;
import com.ellebex.rolloutexpress.event.query.bean.TaskBean;
import com.ellebex.rolloutexpress.event.query.bean.TaskInterface;
import com.ellebex.rolloutexpress.executor.target.Target;
import com.ellebex.rolloutexpress.executor.target.TargetID;
import com.ellebex.rolloutexpress.executor.target.TargetIDSet;
import com.ellebex.rolloutexpress.executor.target.TargetImplTable;
import com.ellebex.rolloutexpress.message.ROXMessageManager;
import com.ellebex.rolloutexpress.net.rpc.RPCSerializable;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.query.ResultProcessor;
import com.ellebex.rolloutexpress.persist.query.builder.AndExp;
import com.ellebex.rolloutexpress.persist.query.builder.OrderByList;
import com.ellebex.rolloutexpress.persist.query.builder.QueryBuilder;
import com.ellebex.rolloutexpress.persist.query.builder.SelectList;
import com.ellebex.rolloutexpress.persist.query.builder.TableList;
import com.ellebex.rolloutexpress.persist.query.builder.WhereClause;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.Host;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostImplTable;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.SummaryHost;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.SummaryHostType;
import com.ellebex.util.logger.Logger;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public class TaskHostStatusBean
    implements RPCSerializable, TaskInterface, PlanExecutorMessages {

    /**
     * A bean built with the no-argument constructor starts as not started, with an empty TaskBean
     * and no host or target.
     */
    private TaskStatusByHost mTaskStatusByHost = TaskStatusByHost.NOT_STARTED;
    private Host mHost;
    private TaskBean mTask = new TaskBean();
    private TargetID mTargetID;

    ////////////////////////////////////////////////////////////////////////////
    //
    // Constructors
    //
    ////////////////////////////////////////////////////////////////////////////

    public TaskHostStatusBean() {

    }

    /**
     * Wraps the given TaskInfo in a new TaskBean; the host and target ID stay unset until setHost
     * and setTargetID are called.
     */
    public TaskHostStatusBean(TaskInfo inTaskInfo, TaskStatusByHost inTaskStatusByHost) {
        mTask = new TaskBean(inTaskInfo);
        mTaskStatusByHost = inTaskStatusByHost;
    }

    ////////////////////////////////////////////////////////////////////////////
    //
    // Public methods
    //
    ////////////////////////////////////////////////////////////////////////////

    public void setTaskStatusByHost(TaskStatusByHost inTaskStatusByHost) {
        mTaskStatusByHost = inTaskStatusByHost;
    }
    public TaskStatusByHost getTaskStatusByHost() {
        return mTaskStatusByHost;
    }

    public Date getPreparedDate ()
    {
        // The host is filled in only after targets load, so a bean whose target lookup failed has
        // no host and no prepared date.
        if ( null == mHost )
            return null;
        // The prepared date is the host's machine info timestamp, the same column the query sorts
        // on.
        return mHost.getMachineInfoTimestamp();
    }

    public SummaryHost getSummaryHost() {
        return mHost;
    }

    public SummaryHostType getSummaryHostType() {
        // Returns null instead of failing when no host has been attached.
        if ( null == mHost )
            return null;
        return mHost.getHostType();
    }

    public void setHost(Host inHost) {
        mHost = inHost;
    }

    /**
     * Implentation of TaskInterface
     */
    public TaskID getTaskID() {
        // Each TaskInterface method delegates to the wrapped TaskBean.
        return mTask.getTaskID();
    }
    public void setTaskID(TaskID inTaskID) {
        mTask.setTaskID(inTaskID);
    }

    public TaskInfo getTaskInfo() {
        return mTask.getTaskInfo();
    }

    public boolean getIsPreflight() {
        return mTask.getIsPreflight();
    }

    public void setIsPreflight(boolean isPreflight) {
        mTask.setIsPreflight(isPreflight);
    }
    public boolean preflightInUse() {
        return mTask.preflightInUse();
    }

    /**
     * Generates a String that represents this object
     * @return String
     */
    public String toString() {
        StringBuffer output = new StringBuffer();

        output.append("TaskHostStatusBean - ");

        // Each part is checked for null, so the text can be built for a bean that is only partly
        // filled, such as one just made by the no-argument constructor.
        output.append(mTask==null?"null task":(null==mTask.getTaskID()?"null taskid":mTask.getTaskID().toString()))
            .append("|");
        output.append(mHost==null?"null host":(null==mHost.getID()?"null hostid":mHost.getID().toString()))
        .append("|");
        output.append(getTaskStatusByHost()).append("|");
        // Appends "null" when no host is set, because getPreparedDate returns null then.
        output.append(getPreparedDate());

        return output.toString();
    }

    ///////////////////////////////////////////////////////////////////////
    //
    // Package protected methods
    //

    void setTargetID(TargetID inTargetID) {
        // Package-private: the row processor records which target the row came from, and
        // getResults later uses it as the key to find that target's host.
        mTargetID = inTargetID;
    }
    TargetID getTargetID() {return mTargetID;}

    ////////////////////////////////////////////////////////////////////////////
    //
    // Multi accessor methods
    //
    ////////////////////////////////////////////////////////////////////////////
    /**
     * Retrieves TaskHostStatusBean[] for given task.  The array lists hosts
     * still running before completed ones, each group ordered by the host's
     * machine info timestamp.
     * @param inTaskID task ID.
     * @return TaskHostStatusBean[] bean that provide task status by host.
     */
    public static TaskHostStatusBean[] taskStatusByHostQuery(TaskID inTaskID)
        throws PersistenceManagerException {
        // A null task ID fails here, before any query is built.
        if (null == inTaskID)
            throw new NullPointerException();

        // construct retriever
        TaskStatusByHostRetriever statusRetriever =
            new TaskStatusByHostRetriever(inTaskID);
        // The retriever runs its query in its constructor, so the result is ready as soon as it is
        // built.
        return statusRetriever.getResult();
    }

    /**
     * Builds and runs the select once per construction and keeps the array of beans it produced.
     */
    private static class TaskStatusByHostRetriever extends QueryBuilder {
        TaskHostStatusBean[] mResults = null;

        protected TaskStatusByHostRetriever( TaskID inTaskID )
            throws PersistenceManagerException {
            mResults = getTaskHostStatus (inTaskID);
        }

        /**
         * Returns the status by host for a given task ID. Use
         * retriever to get at this list.
         */
        protected TaskHostStatusBean[] getTaskHostStatus( TaskID inTaskID )
            throws PersistenceManagerException
        {
            // Each table gets a short alias so the join conditions below can name the same table's
            // columns unambiguously.
            TaskInfoTable infoTable = new TaskInfoTable( "ti" );
            TargetImplTable targetTable = new TargetImplTable( "t" );
            TargetStatusTable targetStatusTable = new TargetStatusTable( "ts" );
            HostImplTable hostTable = new HostImplTable ("h");

            // Target table columns are not selected; the rest of each target is loaded later in
            // getResults by ID.
            SelectList selectList = sList( infoTable.allColumns(),
                targetStatusTable.allColumns(), hostTable.allColumns() );

            // The inner list joins the task, target and status tables, and the host table is
            // appended to it.
            TableList tableList = tList(tList( infoTable, targetTable, targetStatusTable), hostTable);

            // The conditions restrict rows to the requested task, link each target status to that
            // task and to its target, and link the target to its initial host, giving one row per
            // target status of the task.
            AndExp where = and();
            where.add( equals(infoTable.ID, inTaskID));
            where.add( equals(infoTable.ID, targetStatusTable.TaskID));
            where.add( equals(targetStatusTable.TargetID, targetTable.ID));
            where.add (equals(targetTable.InitialHostID, hostTable.ID));
            WhereClause whereClause = where( where );
            // Ascending timestamp order is the order the processor keeps within each of its two
            // groups.
            OrderByList orderByList =
                oList(orderByAsc(hostTable.MachineInfoTimestamp));

            TaskHostStatusBeanResultSetProcessor processor =
                new TaskHostStatusBeanResultSetProcessor(infoTable, targetStatusTable, hostTable);

            // The processor receives each row in order and builds one bean from it.
            execute(
                select(
                    selectList,
                    tableList,
                    whereClause,
                    orderByList
                ), processor);

            Vector results = processor.getResults();
            // With no rows the result is an empty array, never null.
            if (results.isEmpty()) return  new TaskHostStatusBean[0];
            else return (TaskHostStatusBean[]) results.toArray(new TaskHostStatusBean[0]);
        }

        protected TaskHostStatusBean[] getResult() {
            return mResults;
        }
    }

    /**
     * Turns rows into beans and gathers their target IDs so the hosts can be attached in a single
     * batch query afterwards.
     */
    private final static class TaskHostStatusBeanResultSetProcessor
        extends ResultProcessor {

        private TaskInfoTable mTaskTable;
        private TargetStatusTable mTargetStatusTable;
        private HostImplTable mHostTable;
        /**
         * Filled as rows are processed, then used by getResults to fetch all the targets at once.
         */
        private TargetIDSet mTargetSet;

        public TaskHostStatusBeanResultSetProcessor (TaskInfoTable inTaskInfoTable,
            TargetStatusTable inTargetStatusTable, HostImplTable inHostTable) {
            mTaskTable = inTaskInfoTable;
            mTargetStatusTable = inTargetStatusTable;
            mHostTable = inHostTable;

            mTargetSet = new TargetIDSet();
        }

        /**
         * Gets the next row object.  This should load the Task Info from
         * the result set into a TaskBean, load the status from the result
         * set into a TaskStatusByHost, and combine the two together in the
         * TaskHostStatusBean.
         */
        public Object processRow (ResultSet inResultSet)
            throws PersistenceManagerException, SQLException {
                TaskInfo theTaskInfo = mTaskTable.retrieveObject (inResultSet);
                TargetStatus theTargetStatus = mTargetStatusTable.retrieveObject (inResultSet);
                // The target ID is recorded so that getResults can load this row's target and its
                // host.
                mTargetSet.add(theTargetStatus.getTargetID());

                TaskStatusByHost theStatus = null;
                // Translates the stored target status into the host-level status shown to callers;
                // for example, TIMED_OUT becomes INCOMPLETE_TIMEOUT and ABORTED becomes
                // INCOMPLETE_ABORT.
                switch (theTargetStatus.getStatus()) {
                    case TargetStatus.SUCCESS :
                        theStatus = TaskStatusByHost.COMPLETE;
                        break;
                    case TargetStatus.FAILURE :
                        theStatus = TaskStatusByHost.INCOMPLETE_ERROR;
                        break;
                    case TargetStatus.INPROGRESS :
                        theStatus = TaskStatusByHost.IN_PROGRESS;
                        break;
                    case TargetStatus.NONE :
                        theStatus = TaskStatusByHost.NOT_STARTED;
                        break;
                    case TargetStatus.TIMED_OUT :
                        theStatus = TaskStatusByHost.INCOMPLETE_TIMEOUT;
                        break;
                    case TargetStatus.ABORTED :
                        theStatus = TaskStatusByHost.INCOMPLETE_ABORT;
                        break;
                    default: // Do nothing
                }
                TaskHostStatusBean bean = new TaskHostStatusBean(theTaskInfo, theStatus);
                // The target ID is the only link from this bean to its host, which getResults
                // looks up later.
                bean.setTargetID(theTargetStatus.getTargetID());
                return bean;
        }

        /**
         * Returns the TaskHostStatusBean collection from this result processor,
         * with the hosts of their targets filled in and the beans that are not
         * yet completed placed before the completed ones.
         *
         * @return The TaskHostStatusBean collection from this result processor.
         */
        public Vector getResults () {
            // Each call runs a new target query and reorders the collected beans in place.
            Target[] targets = null;
            try {
                // A failure here is logged, not thrown, so the beans are still returned but
                // without hosts.
                targets = mTargetSet.getByIDsQuery().select();
            } catch (Exception e) {
                if (Logger.isErrorEnabled(this)) {
                    Logger.error(ROXMessageManager.messageAsString("pe.CANT_RETRIEVE_TARGETS"), this);
                }
            }

            // Stays null when the targets could not be loaded, and that skips the host step for
            // every bean below.
            Hashtable targetsByID = null;
            if (targets != null) {
                targetsByID = new Hashtable();
                for (int i = 0; i < targets.length; i++) {
                    // Keyed by target ID so each bean can find its target by the ID that
                    // processRow stored.
                    targetsByID.put(targets[i].getID(), targets[i]);
                }
            }

            // Two lists split the beans while keeping their timestamp order within each group.
            Vector running = new Vector();
            Vector notrunning = new Vector();

            for (Iterator it = mResults.iterator(); it.hasNext(); ) {
                TaskHostStatusBean bean = (TaskHostStatusBean)it.next();
                if (targetsByID != null) {
                    // The host comes from the target's initial host, the same host the SQL joined
                    // through InitialHostID.
                    bean.setHost(((Target)targetsByID.get(bean.getTargetID())).getInitialHost());
                }
                // For example, if the earliest host is completed and a later one is still in
                // progress, the in-progress bean comes first in the output.
                if (bean.getTaskStatusByHost().isCompleted()) {
                    notrunning.add(bean);
                } else {
                    running.add(bean);
                }
            }

            // The inherited collection is refilled with the unfinished beans followed by the
            // completed ones, so callers see the new order in the same object.
            mResults.clear();
            mResults.addAll(running);
            mResults.addAll(notrunning);
            return mResults;
        }
    }

}
