/*
 * Builds and runs database queries that return the status of plan steps as StepStatusBean objects.
 * The static factories set a handful of filter fields and flags. The protected builder hooks read
 * those same fields to choose the tables, the columns, DISTINCT and the where clause. select()
 * runs the query through getRows, which turns each row into a bean with
 * StepStatusBeanResultSetProcessor. Unless grouping is off, select() then merges rows that share a
 * step map, and for each remaining bean it runs one extra aggregate query with
 * StepCounterRetriever to fill in the started, completed and failed host counters.
 */
package com.ellebex.rolloutexpress.executor;

import com.ellebex.rolloutexpress.ConfigurationException;
import com.ellebex.rolloutexpress.Server;
import com.ellebex.rolloutexpress.executor.target.TargetID;
import com.ellebex.rolloutexpress.executor.target.TargetSQLOps;
import com.ellebex.rolloutexpress.executor.target.TargetType;
import com.ellebex.rolloutexpress.executor.task.ExecNativeOutput;
import com.ellebex.rolloutexpress.message.ROXMessageManager;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.net.transport.TransportException;
import com.ellebex.rolloutexpress.persist.HasObjectID;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.query.MultiObjectQueryImplBase;
import com.ellebex.rolloutexpress.persist.query.MultiSelectableObjectQuery;
import com.ellebex.rolloutexpress.persist.query.ResultProcessor;
import com.ellebex.rolloutexpress.persist.query.builder.AndExp;
import com.ellebex.rolloutexpress.persist.query.builder.ConditionalExpression;
import com.ellebex.rolloutexpress.persist.query.builder.IntColumn;
import com.ellebex.rolloutexpress.persist.query.builder.QueryBuilder;
import com.ellebex.rolloutexpress.persist.query.builder.Select;
import com.ellebex.rolloutexpress.persist.query.builder.SelectList;
import com.ellebex.rolloutexpress.persist.query.builder.TableList;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostID;
import com.ellebex.rolloutexpress.systemmodel.plandb.ExecStep;
import com.ellebex.rolloutexpress.systemmodel.plandb.ExecutionPlanID;
import com.ellebex.util.logger.Logger;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.TreeMap;
import java.util.Vector;

/**
 * Each instance is set up by one private constructor and at most a few flag assignments in a
 * factory. After that, only setRetrieveExecNativeOutput changes it, so the same fields drive both
 * the generated SQL and the post-processing in select().
 */
public class MultiStepStatusQuery extends MultiObjectQueryImplBase
    implements PlanExecutorMessages, MultiSelectableObjectQuery
{
    ///////////////////////////////////////////////////////////////////////////
    //
    // Query parameters
    //
    ///////////////////////////////////////////////////////////////////////////
    /** The target ID to query on */
    private TargetID  mTargetID;

    /** The Host ID to query on */
    private HostID  mHostID;

    /** The task ID to query on */
    private TaskID  mTaskID;

    /** The run level to query on */
    private RunLevel  mRunLevel;

    /** The stepmap to query on */
    private int  mStepMap = -1;

    /** The StepID for which to retrieve steps */
    private StepID    mStepID;

    /**
     * When false, three things happen: select() merges rows by step map, the where clause requires
     * Mappable rows, and getRows passes the inverse of this flag to the row processor so that
     * children are loaded for each step. Of the eight constructors, the six that pin a step map, a
     * step, a condition or children-only set it to true.
     */
    private boolean mDoNotGroup = false;

    /** If true, retrieve only children of the given step. */
    private boolean  mGetChildrenOnly = false;

    /** If true, retrieve the exec native output of the step if it is an exec type step */
    private boolean  mRetrieveExecNativeOutput = false;

    /** If true, perform a a query for only the top level steps for a task */
    private boolean mTopLevelQuery = false;

    /** An optional conditional expression to use to limit the query results */
    private ConditionalExpression  mQueryConditional;

    /** If the query is to retrieve failed hosts only */
    private boolean  mFailedHostsQuery = false;

    /**
     * Each of the following fields represent a database table, for use
     * whenever a table reference is needed (such as SelectList).
     */
    static final StepInfoTable stepInfo = new StepInfoTable("si");
    static final StepInfoTable innerStepInfo = new StepInfoTable("sii");
    static final TaskInfoTable taskInfo = new TaskInfoTable("ti");
    /**
     * The target table is joined only for failed-hosts queries, in getTableList, getSelectList and
     * getWhereCondition together.
     */
    static final TargetSQLOps TARGET = new TargetSQLOps("target");

    /**
     * Message key for the duration line logged at the end of select(), filled with the query name
     * and the elapsed milliseconds.
     */
    private static final String MSG_QUERY_DURATION = "event.QUERY_DURATION";

    /**
     * Query to return the top level steps of a task, ordered by stepmap, ascending.
     */
    public static MultiStepStatusQuery topLevelSteps(TaskID inTaskID, RunLevel inRunLevel)
    {
        // A top-level query reads only the step table, with DISTINCT and nine fixed columns. It
        // leaves grouping on, so select() still merges rows that have the same step map.
        MultiStepStatusQuery mssq =
            new MultiStepStatusQuery(inTaskID, inRunLevel);
        mssq.setObjectOrder(StepStatusQueryOrder.BY_STEPMAP_ONLY_ASC);
        mssq.mTopLevelQuery = true;
        return mssq;
    }

    /**
     * Query to return the top level steps of a task, ordered by stepmap, ascending.
     */
    public static MultiStepStatusQuery topLevelSteps(TaskID inTaskID)
    {
        // This constructor sets no run level, so the where clause matches steps of every run level
        // for the task.
        MultiStepStatusQuery mssq =
            new MultiStepStatusQuery(inTaskID, false);
        mssq.setObjectOrder(StepStatusQueryOrder.BY_STEPMAP_ONLY_ASC);
        mssq.mTopLevelQuery = true;
        return mssq;
    }

    /**
     * Query to return the top level steps of a task, ordered by stepmap, ascending.
     */
    public static MultiStepStatusQuery topLevelSteps(TaskID inTaskID,
                                                     TargetID inTargetID,
                                                     RunLevel inRunLevel)
    {
        // Restricts the top-level steps to one target through an equality on the step's TargetID.
        MultiStepStatusQuery mssq =
            new MultiStepStatusQuery(inTaskID, inTargetID, inRunLevel);
        mssq.setObjectOrder(StepStatusQueryOrder.BY_STEPMAP_ONLY_ASC);
        mssq.mTopLevelQuery = true;
        return mssq;
    }

    /**
     * Query to return the top level steps of a task, ordered by stepmap, ascending.
     */
    public static MultiStepStatusQuery topLevelSteps(TaskID inTaskID,
                                                     HostID inLogicalHostID,
                                                     RunLevel inRunLevel)
    {
        // The host filter is applied in SQL as an IN over the INITIAL target IDs of that host. The
        // processor's host flag is ignored on the top-level path, so target counts here are not
        // forced to one.
        MultiStepStatusQuery mssq =
            new MultiStepStatusQuery(inTaskID, inLogicalHostID, inRunLevel);
        mssq.setObjectOrder(StepStatusQueryOrder.BY_STEPMAP_ONLY_ASC);
        mssq.mTopLevelQuery = true;
        return mssq;
    }

    /**
     * Grouping is off, so select() returns one row per target for the given step map rather than a
     * merged step. The where clause also requires Mappable rows, and the rows are ordered by
     * target ID.
     */
    public static MultiStepStatusQuery stepOnAllHosts(TaskID inTaskID,
                                                      int inStepMap,
                                                      RunLevel inRunLevel)
    {
        MultiStepStatusQuery mssq =
            new MultiStepStatusQuery(inTaskID, inStepMap, inRunLevel);
        mssq.setObjectOrder(StepStatusQueryOrder.BY_TARGETID_ASC);
        return mssq;
    }

    /**
     * Same per-target rows for one step map, limited to a single target. No explicit order is set
     * here.
     */
    public static MultiStepStatusQuery stepOnAllHosts(TaskID inTaskID,
                                                      TargetID inTargetID,
                                                      int inStepMap,
                                                      RunLevel inRunLevel)
    {
        return new MultiStepStatusQuery(inTaskID, inTargetID, inStepMap, inRunLevel);
    }

    /**
     * Same per-target rows for one step map, limited to the INITIAL targets of one host. No
     * explicit order is set here.
     */
    public static MultiStepStatusQuery stepOnAllHosts(TaskID inTaskID,
                                                      HostID inLogicalHostID,
                                                      int inStepMap,
                                                      RunLevel inRunLevel)
    {
        return new MultiStepStatusQuery(inTaskID, inLogicalHostID, inStepMap, inRunLevel);
    }

    /**
     * Returns a query that will retrieve this step, including its exec output.
     */
    public static MultiStepStatusQuery allSteps(StepID inStepID)
    {
        // Matches on the step's own ID, with grouping off, so children are not loaded. Exec output
        // is fetched when the step is an exec native or exec Java step.
        return new MultiStepStatusQuery(inStepID, false, true);
    }

    /**
     * Returns a query that will retrieve only the children of this step.
     */
    public static MultiStepStatusQuery childrenOfThisStep(StepID inStepID)
    {
        // Matches rows whose ParentStepID equals the given step, ordered by step map and then host
        // step map.
        MultiStepStatusQuery mssq =
            new MultiStepStatusQuery(inStepID, true, false);
        mssq.setObjectOrder(StepStatusQueryOrder.BY_STEPMAP_ASC);
        return mssq;
    }

    public static MultiStepStatusQuery childrenOfThisTask(TaskID inTaskID)
    {
        // mGetChildrenOnly only matters when a StepID is set. For this query the where clause is
        // the task join plus the task ID equality, with no Mappable or run-level filter.
        MultiStepStatusQuery mssq =
            new MultiStepStatusQuery(inTaskID, true);
        mssq.setObjectOrder(StepStatusQueryOrder.BY_STEPMAP_ASC);
        return mssq;
    }

    public static MultiStepStatusQuery byIDs(StepID[] inIDs)
    {
        // The conditional constructor replaces all the task, run-level and target filters with
        // this ID condition and turns grouping off.
        return new MultiStepStatusQuery(stepInfo.emptyIn(stepInfo.ID,
                                                         stepInfo.rList(inIDs)));
    }

    public static MultiStepStatusQuery byTaskID(TaskID inTaskID)
    {
        // The task ID test arrives as a ready-made condition, so unlike the TaskID constructors no
        // Mappable or run-level filter is added.
        MultiStepStatusQuery mssq =
            new MultiStepStatusQuery(stepInfo.equals(stepInfo.TaskID, inTaskID));
        mssq.setObjectOrder(StepStatusQueryOrder.BY_STEPMAP_ASC);
        return mssq;
    }    

    public static MultiStepStatusQuery failedStepsForTask(TaskID inTaskID)
    {
        // To retrieve all failed hosts with their corresponding exec output, we
        // have to retrieve the step with the highest step map that failed (with the
        // incomplete error status) that have not been handled, and retrieve all
        // of the corresponding host level steps with the same highest step map.  We
        // cannot just select the host steps that have the incomplete error status,
        // because we only want the highest step map hosts (some hosts could have
        // failed a previous step, but executed a later step successfully).
        AndExp cond = stepInfo.and();
        
        // restrict to the unhandled failed steps of this task
        cond.add(stepInfo.equals(stepInfo.StepStatusAsString,
                                 StepStatus.INCOMPLETE_ERROR.toString()));
        // Only failures not yet marked handled count, both here and in both subqueries.
        cond.add(stepInfo.equals(stepInfo.Handled, false));
        cond.add(stepInfo.equals(stepInfo.TaskID, inTaskID));
        
        // get the highest incomplete error step that has not been handled
        Select stepMapInner = stepInfo.select(stepInfo.sList(stepInfo.max(stepInfo.StepMap)), 
                                              stepInfo.where(stepInfo.and(
                                                  stepInfo.and(
                                                      stepInfo.equals(stepInfo.TaskID, inTaskID),
                                                      stepInfo.equals(stepInfo.StepStatusAsString,
                                                                      StepStatus.INCOMPLETE_ERROR.toString())),
                                                  stepInfo.equals(stepInfo.Handled, false))));
        
        // The StepMap must equal a scalar subquery: the highest step map among this task's
        // unhandled INCOMPLETE_ERROR steps. For example, failed step maps 3 and 5 yield 5.
        cond.add(stepInfo.equals(stepInfo.StepMap, stepMapInner));
                            
        // get the highest host step map among the unhandled failed steps of this task
        Select hostStepMapInner = stepInfo.select(stepInfo.sList(stepInfo.max(stepInfo.HostStepMap)), 
                                                  stepInfo.where(stepInfo.and(
                                                      stepInfo.and(
                                                          stepInfo.equals(stepInfo.TaskID, inTaskID),
                                                          stepInfo.equals(stepInfo.StepStatusAsString,
                                                                          StepStatus.INCOMPLETE_ERROR.toString())),
                                                      stepInfo.equals(stepInfo.Handled, false))));

        // restrict to the highest host step map
        cond.add(stepInfo.equals(stepInfo.HostStepMap, hostStepMapInner));
        
        // Grouping is off for conditional queries, so each failed host keeps its own row instead
        // of being merged by step map.
        MultiStepStatusQuery mssq =
            new MultiStepStatusQuery(cond);
        // Sorted by host name. The failed-hosts flag adds the target table join, and the
        // exec-output flag makes the processor fetch each exec step's output.
        mssq.setObjectOrder(StepStatusQueryOrder.BY_HOSTNAME_ASC);
        mssq.mRetrieveExecNativeOutput = true;
        mssq.mFailedHostsQuery = true;
        return mssq;
    }

    /**
     * The total time, including the per-step counter queries, is logged at info level.
     */
    public StepStatusBean[] select()
        throws RPCException, PersistenceManagerException
    {
        long time = System.currentTimeMillis();
        StepStatusBean[] result = getRows();
        
        // de-duplicate by step map
        if(mDoNotGroup==false && result != null && result.length > 0)
        {
           // NOTE: using a treeMap here to prevent duplicates since the number
           //       of elements in the treeMap is sometimes less than that of
           //       the result set
           TreeMap newResults = new TreeMap();
           
           Integer key;
           StepStatusBean currentValue;
           StepStatusBean oldValue;
           for(int index=0; index < result.length; index++)
           {               
               currentValue = result[index];

               // The TreeMap keys on step map, so after merging the beans come out in ascending
               // step-map order whatever the SQL order was. For rows with step maps 4, 2, 4 the
               // result has two beans, keyed 2 and 4, and the later row for 4 wins.
               key = new Integer(currentValue.getStepInfo().getStepMap());
               
               // put the value in the treemap, and record what was in the list already
               // for that key
               oldValue = (StepStatusBean) newResults.put(key, currentValue);
               
               // put() has already stored the newer bean, so the merged status is written onto
               // that bean. With a third duplicate, the comparison then uses the already-merged
               // status as the old value.
               if(null!=oldValue)
               {
                   // we got an old value, so use the status of the old and the new to determine
                   // which status to display
                   StepStatus preferredStatus = 
                       StepStatus.chooseStatus(currentValue.getStepInfo().getStepStatus(),
                                               oldValue.getStepInfo().getStepStatus());
                       
                       currentValue.getStepInfo().setStepStatus(preferredStatus);
               }
               
               // Runs on every bean, including ones a later duplicate will replace.
               currentValue.getStepInfo().sanitize();                       
           }
           
           result = (StepStatusBean[]) (newResults.values().toArray(new StepStatusBean[0]));
        }   
        
        // Counters are filled for every surviving bean, so N beans cost N extra aggregate queries.
        if(null != result && result.length > 0)
        {
            result = setCountersForResult(result);
        }      

        if (Logger.isInfoEnabled(this))
        {
            Logger.info(ROXMessageManager.messageAsString(
                            MSG_QUERY_DURATION,
                            new Object [] {
                                "StepStatusQuery",
                                new Long(System.currentTimeMillis() - time) }),
                        this);
        }
        return result;
    }

    /**
     * Exposes the same rows as StepInfo objects, in the order select() returned them. Grouping and
     * counters are already applied.
     */
    public HasObjectID[] selectObjects()
        throws RPCException, PersistenceManagerException
    {
        StepStatusBean[] beans = select();
        StepInfo[] result = new StepInfo[beans.length];
        for (int i = 0; i < beans.length; i++) {
            result[i] = beans[i].getStepInfo();
        }
        return result;
    }

    /**
     * The new array holds the same bean references, so the counters are also visible through
     * inRawResult. The query's own target and host filters are passed on, which keeps the counters
     * within the same scope as the rows.
     */
    protected StepStatusBean[] setCountersForResult(StepStatusBean[] inRawResult)
        throws PersistenceManagerException, RPCException
    {
        StepStatusBean[] newResult = new StepStatusBean[inRawResult.length];
        StepCounterRetriever retriever;

        for(int i=0; i<inRawResult.length; i++)
        {
            // The retriever's constructor runs its SUM query immediately, so the getters below
            // only return stored values.
            newResult[i]= inRawResult[i];

            // get counters for the step
            retriever =
                new StepCounterRetriever(newResult[i].getStepInfo().getTaskID(),
                                         newResult[i].getStepInfo().getStepMap(),
                                         newResult[i].getStepInfo().getHostStepMap(),
                                         newResult[i].getStepInfo().getRunLevel(),
                                         mTargetID,
                                         mHostID);

            // set counters for the step
            newResult[i].getStepInfo().setHostsStarted(retriever.getStarted());
            newResult[i].getStepInfo().setHostsCompleted(retriever.getCompleted());
            newResult[i].getStepInfo().setHostsFailed(retriever.getFailed());
        }

        return newResult;
    }


    /**
     * A new processor is built on each call, so flags changed with setRetrieveExecNativeOutput
     * after construction still take effect. The host flag is true whenever a HostID filter is set.
     */
    private  StepStatusBean[] getRows()
        throws PersistenceManagerException, RPCException
    {
        ResultProcessor resultProcessor =
            new StepStatusBeanResultSetProcessor(stepInfo,
                                                 taskInfo,
                                                 !mDoNotGroup,
                                                 mHostID!=null,
                                                 mRetrieveExecNativeOutput,
                                                 mTopLevelQuery);
        
        return (StepStatusBean[])selectArray(
            getSelectStatement(),
            resultProcessor,
            StepStatusBean.class);
    }
    
    
   /**
     * Constructors
     */
     
    private MultiStepStatusQuery(TaskID inTaskID, RunLevel inRunLevel)
    {
        // Leaves grouping on and sets no target or host, so the rows cover all targets of the task
        // at that run level.
        super(StepStatusQueryOrder.FACTORY);
        mTaskID   = inTaskID;
        mRunLevel = inRunLevel;
    }
    
    /**
     * One boolean drives both flags. With true, grouping is off and children are not loaded by the
     * processor.
     */
    private MultiStepStatusQuery(TaskID inTaskID, boolean inChildrenOnly)
    {
        super(StepStatusQueryOrder.FACTORY);
        mTaskID   = inTaskID;
        mDoNotGroup = inChildrenOnly;
        mGetChildrenOnly = inChildrenOnly;
    }

    /**
     * Grouping off, so one row per target for the step map.
     */
    private MultiStepStatusQuery(TaskID inTaskID, int inStepMap, RunLevel inRunLevel)
    {
        super(StepStatusQueryOrder.FACTORY);
        mTaskID   = inTaskID;
        mStepMap  = inStepMap;
        mRunLevel = inRunLevel;
        mDoNotGroup = true;
    }

    private MultiStepStatusQuery(TaskID inTaskID,
                                 TargetID inTargetID,
                                 int inStepMap,
                                 RunLevel inRunLevel)
    {
        super(StepStatusQueryOrder.FACTORY);
        mTaskID   = inTaskID;
        mTargetID = inTargetID;
        mStepMap  = inStepMap;
        mRunLevel = inRunLevel;
        mDoNotGroup = true;
    }

    /**
     * Used to retrieve the steps of a task on a single target
     */
    private MultiStepStatusQuery(TaskID inTaskID, TargetID inTargetID, RunLevel inRunLevel)
    {
        super(StepStatusQueryOrder.FACTORY);
        mTaskID   = inTaskID;
        mTargetID = inTargetID;
        mRunLevel = inRunLevel;
    }

    private MultiStepStatusQuery(TaskID inTaskID,
                                 HostID inHostID,
                                 int inStepMap,
                                 RunLevel inRunLevel)
    {
        super(StepStatusQueryOrder.FACTORY);
        mTaskID   = inTaskID;
        mHostID   = inHostID;
        mStepMap  = inStepMap;
        mRunLevel = inRunLevel;
        mDoNotGroup = true;
    }

    /**
     * Used to retrieve the steps of a task on a single host
     */
    private MultiStepStatusQuery(TaskID inTaskID, HostID inHostID, RunLevel inRunLevel)
    {
        super(StepStatusQueryOrder.FACTORY);
        mTaskID   = inTaskID;
        mHostID   = inHostID;
        mRunLevel = inRunLevel;
    }

    /**
     * Used to retrieve a step or the children of a step.
     */
    private MultiStepStatusQuery(StepID inStepID,
                                 boolean inGetChildrenOnly,
                                 boolean inRetrieveExecNativeOutput)
    {
        // Every StepID query turns grouping off, so select() neither merges nor loads children.
        // The where clause picks the step itself or its children from inGetChildrenOnly.
        super(StepStatusQueryOrder.FACTORY);
        mStepID = inStepID;
        mGetChildrenOnly = inGetChildrenOnly;
        mDoNotGroup = true;
        mRetrieveExecNativeOutput = inRetrieveExecNativeOutput;
    }

    private MultiStepStatusQuery(ConditionalExpression cond)
    {
        // The supplied condition is added after the join clauses and takes precedence over every
        // other filter field in getWhereCondition.
        super(StepStatusQueryOrder.FACTORY);
        mQueryConditional = cond;
        mDoNotGroup = true;
    }

    /**
     * QueryBuilder methods
     */

    protected TableList getTableList()
    {
        // A top-level query reads only the step table, so getWhereCondition skips the task join
        // for it.
        if(mTopLevelQuery)
        {
            return QB.tList(stepInfo);
        }
        else if (mFailedHostsQuery)
        {
            return QB.tList(stepInfo, taskInfo, TARGET);
        }
        else
        {
            return QB.tList(stepInfo,taskInfo);
        }
    }

    protected Select modifySelect(Select inSelectToModify)
    {
        if(mTopLevelQuery)
        {
            // With DISTINCT, rows from different targets that agree on all nine top-level columns
            // collapse into one, before select() merges further by step map.
            return QB.distinct(inSelectToModify);
        }
        else
        {
            return inSelectToModify;
        }
    }

    protected SelectList getSelectList()
    {
        if(mTopLevelQuery)
        {
            // The processor reads this select by position. StepMap, Description and StepStatus are
            // columns 1 to 3, StepType, TargetCount and NestingLevel are 4 to 6, and
            // ExecutionPlanID, TaskID and RunLevel are 7 to 9. Reordering these breaks processRow.
            return QB.sList(
                       QB.sList(
                           QB.sList(stepInfo.StepMap,
                                    stepInfo.Description,
                                    stepInfo.StepStatusAsString),
                           QB.sList(stepInfo.StepType,
                                    stepInfo.TargetCount,
                                    stepInfo.NestingLevel)),
                       QB.sList(
                           stepInfo.ExecutionPlanID,
                           stepInfo.TaskID,
                           stepInfo.RunLevelAsString));
        }
        else if (mFailedHostsQuery)
        {
            // Target columns are selected, but the processor builds only the task and step objects
            // from each row.
            return QB.sList(stepInfo.allColumns(), taskInfo.allColumns(), TARGET.allColumns());
        }
        else
        {
            return QB.sList(stepInfo.allColumns(), taskInfo.allColumns());
        }
    }

    protected ConditionalExpression getWhereCondition()
    {
        // Every part is ANDed. The precedence is the explicit condition, then the StepID, then the
        // task-based filters, and only one of these three groups is used.
        AndExp where = QB.and();

        // taskinfo join on taskid only in non-toplevel queries
        if(!mTopLevelQuery)
        {
            where.add(QB.equals(stepInfo.TaskID, taskInfo.ID));
        }

        // Links each failed step row to its target row for the failed-hosts listing.
        if (mFailedHostsQuery)
        {
            // join off the targetID
            where.add(QB.equals(stepInfo.TargetID, TARGET.ID));
        }

        if (null!=mQueryConditional)
        {
            where.add(mQueryConditional);
        }
        else if (null!=mStepID)
        {
            // Children are matched by parent link. Otherwise the step is matched by its own ID.
            if(mGetChildrenOnly)
            {
                where.add(QB.equals(stepInfo.ParentStepID, mStepID));
            }
            else
            {
                where.add(QB.equals(stepInfo.ID, mStepID));
            }
        }
        else
        {
            where.add(QB.equals(stepInfo.TaskID, mTaskID));
            // A null run level leaves the query across all run levels.
            if( null!=mRunLevel )
            {
                where.add(QB.equals(stepInfo.RunLevelAsString,
                                    mRunLevel.toString()));
            }
            if(null!=mTargetID )
            {
                where.add(QB.equals(stepInfo.TargetID, mTargetID));
            }
            // A host is matched through an IN subquery over the IDs of its INITIAL targets, not
            // through a column on the step row.
            if(null!=mHostID)
            {
                where.add(QB.in(stepInfo.TargetID,
                                TargetSQLOps.DEFAULT.selectIDsByHost(mHostID, TargetType.INITIAL)));
            }

            // A step map of -1 means none was given. The Mappable filter is applied when a step
            // map is given, and otherwise only while grouping is on.
            if(-1 != mStepMap)
            {
                // if the stepmap is present, add the stepmap condition plus
                // the mappable condition to the where clause
                where.add(QB.equals(stepInfo.StepMap, mStepMap));
                where.add(QB.equals(stepInfo.Mappable, true));
            }
            else if(mDoNotGroup==false)
            {
                // if the stepmap is absent, add the mappable condition to the
                // where clause
                where.add(QB.equals(stepInfo.Mappable, true));
            }
        }
        return where;
    }

    /**
     * Read by getRows on each select() call, so a change applies to the next execution.
     */
    public void setRetrieveExecNativeOutput(boolean inRetrieve)
    {
        mRetrieveExecNativeOutput = inRetrieve;
    }

    /**
     * Result set processor subclasses
     */
    private static final class StepCounterBeanResultSetProcessor
        extends ResultProcessor
    {
        public StepCounterBeanResultSetProcessor()
        {
        }

        /**
         * Reads the last three columns of the row, which in the counter query are the three sums.
         * The result is a Vector of started, completed and failed.
         */
        public Object processRow(ResultSet inResultSet)
            throws SQLException
        {
            Vector result = new Vector();
            result.add(new Integer(IntColumn.getValue(inResultSet, inResultSet.getMetaData().getColumnCount()-2)));
            result.add(new Integer(IntColumn.getValue(inResultSet, inResultSet.getMetaData().getColumnCount()-1)));
            result.add(new Integer(IntColumn.getValue(inResultSet, inResultSet.getMetaData().getColumnCount())));

            return result;
        }

        /**
         * Each element is the Vector returned by processRow for one row.
         */
        public Vector getResults()
        {
            return mResults;
        }
    }

    /**
     * Inner class to handle retrieval of step counters.
     */
    private static class StepCounterRetriever extends QueryBuilder
    {
        /**
         * These stay zero only until the constructor runs the query, which always assigns all
         * three.
         */
        private int mStarted = 0;
        private int mCompleted = 0;
        private int mFailed = 0;

        protected StepCounterRetriever(TaskID inTaskID,
                                       int inStepMap,
                                       int inHostStepMap,
                                       RunLevel inRunLevel,
                                       TargetID inTargetID,
                                       HostID inHostID)
            throws PersistenceManagerException
        {
            retrieveCounters(inTaskID, inStepMap, inHostStepMap, inRunLevel, inTargetID, inHostID);
        }

        protected void retrieveCounters(TaskID inTaskID,
                                        int inStepMap,
                                        int inHostStepMap,
                                        RunLevel inRunLevel,
                                        TargetID inTargetID,
                                        HostID inHostID)
            throws PersistenceManagerException
        {
            AndExp scalarWhere;
            SelectList selectList;
            StepCounterBeanResultSetProcessor statusProcessor;

            // A separate alias keeps this counter query independent of the outer query's table
            // aliases.
            StepInfoTable stepInfo = new StepInfoTable("csi");

            scalarWhere = and();
            scalarWhere.add(equals(stepInfo.TaskID, inTaskID));
            scalarWhere.add(equals(stepInfo.StepMap, inStepMap));
            
            // A host step map of -1 means the step has no host-level entry, so the Mappable rows
            // of the step map are summed instead.
            if (inHostStepMap != -1) {
                scalarWhere.add(equals(stepInfo.HostStepMap, inHostStepMap));            
            } else {
                scalarWhere.add(equals(stepInfo.Mappable, true));            
            }
                       
            // The run level must be non-null here. For top-level rows it comes from column 9, and
            // for others from the retrieved step object.
            scalarWhere.add(equals(stepInfo.RunLevelAsString, inRunLevel.toString()));

            // The target and host filters mirror the outer query's scope, so the counters cover
            // the same set of targets as the returned rows.
            if(null!=inTargetID)
            {
                scalarWhere.add(equals(stepInfo.TargetID, inTargetID));
            }
            if(null!=inHostID)
            {
                scalarWhere.add(in(stepInfo.TargetID,
                                   TargetSQLOps.DEFAULT.selectIDsByHost(inHostID, TargetType.INITIAL)));
            }

            // Adds up the per-row counters of every matching step row into one triple.
            selectList = sList(sum(stepInfo.HostsStarted),
                               sum(stepInfo.HostsCompleted),
                               sum(stepInfo.HostsFailed));

            statusProcessor = new StepCounterBeanResultSetProcessor();

            execute(QueryBuilder.select(selectList, tList(stepInfo), where( scalarWhere )),
                    statusProcessor);
            // An aggregate select without GROUP BY yields one row, so only element 0 is read.
            Vector metaResults = statusProcessor.getResults();
            Vector results = (Vector)metaResults.get(0);
            mStarted     = ((Integer)results.get(0)).intValue();
            mCompleted   = ((Integer)results.get(1)).intValue();
            mFailed      = ((Integer)results.get(2)).intValue();
        }

        protected int getStarted()
        {
            return mStarted;
        }

        protected int getCompleted()
        {
            return mCompleted;
        }

        protected int getFailed()
        {
            return mFailed;
        }
        
       
    }

    private static final class StepStatusBeanResultSetProcessor
        extends ResultProcessor
    {
        /**
         * Fields are copied from the constructor arguments and decide, per row, which branch
         * processRow takes.
         */
        StepInfoTable mStepTable;
        TaskInfoTable mTaskTable;
        boolean       mRetrieveChildren;
        boolean       mFilteredByHost;
        boolean       mRetrieveExecNativeOutput;
        boolean       mTopLevelQuery;

        public StepStatusBeanResultSetProcessor(StepInfoTable inStepInfoTable,
                                                TaskInfoTable inTaskInfoTable,
                                                boolean inRetrieveChildren,
                                                boolean inFilteredByHost,
                                                boolean inRetrieveExecNativeOutput,
                                                boolean inTopLevelQuery)
        {
            mStepTable = inStepInfoTable;
            mTaskTable = inTaskInfoTable;
            mRetrieveChildren = inRetrieveChildren;
            mFilteredByHost = inFilteredByHost;
            mRetrieveExecNativeOutput  = inRetrieveExecNativeOutput;
            mTopLevelQuery = inTopLevelQuery;
        }

        /**
         * Builds one bean per row. Exec output, host-based counters and children are only handled
         * on the non-top-level path.
         */
        public Object processRow(ResultSet inResultSet)
            throws PersistenceManagerException,
                   SQLException
    
        {
            TaskInfo taskInfo = null;
            StepInfo stepInfo = null;
            StepStatusBean bean = null;
            
            // Columns are read by position and must stay in the order set by getSelectList for
            // top-level queries. No TaskInfo is attached in this branch.
            if(mTopLevelQuery)
            {
                 stepInfo = new StepInfo();
                         
                stepInfo.setStepMap(inResultSet.getInt(1));
                stepInfo.setDescription(inResultSet.getString(2));
                stepInfo.setStepStatus(StepStatus.FACTORY.get(inResultSet.getString(3)));

                stepInfo.setStepType(inResultSet.getInt(4));
                stepInfo.setTargetCount(inResultSet.getInt(5));
                stepInfo.setNestingLevel(inResultSet.getInt(6));

                stepInfo.setExecutionPlanID(
                    new ExecutionPlanID(inResultSet.getString(7)));
                stepInfo.setTaskID(new TaskID(inResultSet.getString(8)));
                stepInfo.setRunLevel(
                    RunLevel.FACTORY.get(inResultSet.getString(9)));
               
                 bean = new StepStatusBean(stepInfo);
            }
            else 
            {
                // Both objects come from the same joined row. The task object is attached to the
                // step and wrapped in its own status bean.
                taskInfo = mTaskTable.retrieveObject(inResultSet);
                stepInfo = mStepTable.retrieveObject(inResultSet);

                stepInfo.setTaskInfo(taskInfo);

                TaskStatusBean taskStatus = new TaskStatusBean(taskInfo);
                 bean = new StepStatusBean(taskStatus, stepInfo);

                // At this point, regardless of whether children need to be retrieved, we need
                // to retrieve extra data that may be associated with the step

                if(mRetrieveExecNativeOutput
                   && (stepInfo.getStepType() == ExecStep.EXEC_NATIVE_STEP ||
                       stepInfo.getStepType() == ExecStep.EXEC_JAVA_STEP))
                {
                    ExecNativeOutput nativeOutput = null;
            
                    try
                    {
                        PlanInterface planInterface =
                            (PlanInterface)Server.getApp().getNetSubsystem().getRPC().getLocalService(
                                Server.getApp().getNetSubsystem().getMSAddress(),
                                PlanInterface.class);
                
                        nativeOutput = planInterface.getExecOutput(bean.getStepInfo().getStepID());
                    }
                    catch (ConfigurationException ce)
                    {
                        // Configuration, transport and RPC failures abort the whole row processing
                        // as a PersistenceManagerException.
                        throw new PersistenceManagerException(ce);
                    }
                    catch (TransportException te)
                    {
                        throw new PersistenceManagerException(te);
                    }
                    catch (RPCException rpce)
                    {
                        throw new PersistenceManagerException(rpce);
                    }
                    catch (PlanExecutionException pee)
                    {
                        // Nothing to do, simply eat the exception, but we cannot set a value
                        // for nativeOutput.
                    }
                    // After a PlanExecutionException the output is stored as null rather than
                    // failing the query.
                    bean.setExecNativeOutput(nativeOutput);
                }
        
                /*
                 * NOTE: Op order here is important.
                 */
            
                /*
                 * 1)  If we're filtering step info by host, set the target count to one
                 *     and derive the counters from the step status.
                 */
                if(mFilteredByHost)
                {
                    // A host-filtered row stands for a single target, so the counters are derived
                    // from this row's status instead of the stored totals.
                    bean.getStepInfo().setTargetCount(1);
                    bean.getStepInfo().setCountersFromStatus();
                }
        
            
                /*
                 * 2)  Get children of each step if the caller has requested it.
                 */
                if(mRetrieveChildren)
                {
                    try
                    {
                        // getChildren(true) is only called on steps that can have children. Any
                        // failure is wrapped and aborts the query.
                        if ( bean.getStepInfo().canHaveChildren() )
                            bean.getStepInfo().getChildren(true);
                    }
                    catch (Exception e)
                    {
                        throw new PersistenceManagerException(e);
                    }
                }
            }
            return bean;
        }
    }

    //////////////////////////////////////////////////////////////////////////////////////////
    // Order specifications
    //////////////////////////////////////////////////////////////////////////////////////////
   
    public static final String ORDERNAME_BY_STEPMAP_ASC = "stepmap+,hoststepmap+";
    /**
     * Order names list the sort keys, separated by commas, with a trailing plus sign on each key.
     */
    public static final String ORDERNAME_BY_STEPMAP_ONLY_ASC = "stepmap+";
    public static final String ORDERNAME_BY_TARGETID_ASC = "targetid+";
}
