/*
 * Carries one task's status, error and warning counts, progress and preflight or abort flags,
 * wrapped around a TaskBean that holds the task's TaskInfo and ID. taskStatusQuery fills such a
 * bean from a single SQL query: the task-info row plus three correlated scalar subqueries over the
 * event table, read back by column position. getErrorsAndWarnings separately selects failure
 * events for a task, newest first, sorts them by severity into caller-supplied vectors, and drops
 * later events whose description repeats. Both query helpers run their SQL inside their
 * constructors, so building one performs the database access.
 */
package com.ellebex.rolloutexpress.executor;

import com.ellebex.rolloutexpress.event.ROXEvent;
import com.ellebex.rolloutexpress.event.ROXEventFactory;
import com.ellebex.rolloutexpress.event.ROXEventFactoryTable;
import com.ellebex.rolloutexpress.event.ROXStepFailedEvent;
import com.ellebex.rolloutexpress.event.ROXTaskFailedEvent;
import com.ellebex.rolloutexpress.event.ROXTaskProgressEvent;
import com.ellebex.rolloutexpress.event.query.bean.ExceptionInterface;
import com.ellebex.rolloutexpress.event.query.bean.TaskBean;
import com.ellebex.rolloutexpress.event.query.bean.TaskInterface;
import com.ellebex.rolloutexpress.executor.target.TargetID;
import com.ellebex.rolloutexpress.net.rpc.RPCSerializable;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.query.ResultProcessor;
import com.ellebex.rolloutexpress.persist.query.builder.AndExp;
import com.ellebex.rolloutexpress.persist.query.builder.ConditionalExpression;
import com.ellebex.rolloutexpress.persist.query.builder.DoubleColumn;
import com.ellebex.rolloutexpress.persist.query.builder.IntColumn;
import com.ellebex.rolloutexpress.persist.query.builder.OrExp;
import com.ellebex.rolloutexpress.persist.query.builder.QueryBuilder;
import com.ellebex.rolloutexpress.persist.query.builder.SelectList;
import com.ellebex.rolloutexpress.persist.query.builder.TableList;
import com.ellebex.rolloutexpress.persist.query.builder.WhereClause;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

/**
 * Start and completion dates, task ID and preflight data are read through mTask on each call;
 * status, counts, progress and flags are kept in this bean's own fields.
 */
public class TaskStatusBean implements RPCSerializable, TaskInterface
{

  private TaskStatusBean()
  {
    //private default constructor
  }

  /**
   * Dereferences inTaskInfo, so it must not be null; the status is copied once, so later changes
   * to the TaskInfo's status are not reflected here.
   */
  public TaskStatusBean(TaskInfo inTaskInfo)
  {
    mTask = new TaskBean(inTaskInfo);
    mTaskStatus = inTaskInfo.getTaskStatus();
  }

  /** set the task status*/
  public void setTaskStatus(TaskStatus inTaskStatus)
  {
    mTaskStatus = inTaskStatus;
  }

  /** get the task status */
  public TaskStatus getTaskStatus()
  {
    return mTaskStatus;
  }

  /** set the error count */
  public void setErrorCount(int inErrorCount)
  {
    mErrorCount = inErrorCount;
  }

  /** get the error count */
  public int getErrorCount()
  {
    return mErrorCount;
  }

  /** set the warning count */
  public void setWarningCount(int inWarningCount)
  {
    mWarningCount = inWarningCount;
  }

  /** get the warning count */
  public int getWarningCount()
  {
    return mWarningCount;
  }

  /** get the task start date*/
  public Date getStartDate()
  {
    return mTask.getTaskInfo().getTaskStart();
  }

  /** get the task complete date */
  public Date getCompleteDate()
  {
    return mTask.getTaskInfo().getTaskComplete();
  }

  /** set the preflight failed*/
  public void setPreflightFailed(boolean inPreflightFailed)
  {
    mPreflightFailed = inPreflightFailed;
  }

  public boolean getPreflightFailed()
  {
    return mPreflightFailed;
  }

  /** set the abort state*/
  public void setTaskAbortRequested(boolean inTaskAbortRequested)
  {
    mTaskAbortRequested = inTaskAbortRequested;
  }

  /** get the abort state*/
  public boolean getTaskAbortRequested()
  {
    return mTaskAbortRequested;
  }

  /** get the taskAborted from the mTaskStatus */
  public boolean getTaskAborted()
  {
    // A null status yields false rather than an exception; this can happen after
    // setTaskStatus(null).
    if (null == mTaskStatus)
    {
      return false;
    }
    // Only INCOMPLETE_ABORT counts; timeout and error statuses return false.
    return mTaskStatus.equals(TaskStatus.INCOMPLETE_ABORT);
  }

  /** get the taskFailed from the mTaskStatus */
  public boolean getTaskFailed()
  {
    if (null == mTaskStatus)
    {
      return false;
    }
    // Only INCOMPLETE_ERROR counts, which is narrower than TaskStatus.failed(), where abort and
    // timeout also count as failed.
    return mTaskStatus.equals(TaskStatus.INCOMPLETE_ERROR);
  }

  /** set the preflight only*/
  public void setPreflightOnly(boolean inPreflightOnly)
  {
    mPreflightOnly = inPreflightOnly;
  }

  public boolean getPreflightOnly()
  {
    return mPreflightOnly;
  }

  public TaskID getTaskID()
  {
    return mTask.getTaskID();
  }

  public void setTaskID(TaskID inTaskID)
  {
    mTask.setTaskID(inTaskID);
  }


  /** get the TaskInfo object for this bean*/
  public TaskInfo getTaskInfo()
  {
    return mTask.getTaskInfo();
  }

  public boolean getIsPreflight()
  {
    return mTask.getIsPreflight();
  }

  public void setIsPreflight(boolean isPreflight)
  {
    mTask.setIsPreflight(isPreflight);
  }

  public boolean preflightInUse()
  {
    return mTask.preflightInUse();
  }

  public double getProgress()
  {
    return mProgress;
  }

  /**
   * Protected so that the row processor below can set the progress read from the query.
   */
  protected void setProgress(double inProgress)
  {
    mProgress = inProgress;
  }

  public Collection getSteps()
  {
    return mSteps;
  }

  /**
   * Passes a null target, which adds no target condition to the event query.
   */
  public void getErrorsAndWarnings(RunLevel inRunLevel, Vector outWarnings, Vector outErrors)
    throws PersistenceManagerException
  {
    getErrorsAndWarnings(null, inRunLevel, outWarnings, outErrors);
  }

  /**
   * Uses this bean's own task ID; a null ID makes the finder throw NullPointerException.
   */
  public void getErrorsAndWarnings(TargetID inTargetID, RunLevel inRunLevel, Vector outWarnings, Vector outErrors)
    throws PersistenceManagerException
  {
    getErrorsAndWarnings(getTaskID(), inTargetID, inRunLevel, outWarnings, outErrors);
  }

  /**
   * Both output vectors must be non-null and are cleared first, so anything they held is lost.
   * Deduplication keys on getExceptionDescription and keeps the first event seen; because the
   * finder orders by date descending, that is the newest. Example: warnings described A, B, A
   * (newest first) leave two entries, the newest A and B.
   */
  public static void getErrorsAndWarnings(TaskID inTaskID, TargetID inTargetID, RunLevel inRunLevel, Vector outWarnings, Vector outErrors)
    throws PersistenceManagerException
  {
    //clear vectors
    outWarnings.clear();
    outErrors.clear();

    // Constructing the finder runs the query immediately and fills its warning and error vectors.
    ErrorWarningFinder finder = new ErrorWarningFinder(inTaskID, inTargetID, inRunLevel);
    HashSet messages = new HashSet();
    Collection rawMessages = finder.getWarnings();
    //eliminate duplicates
    Iterator i = rawMessages.iterator();
    for(; i.hasNext(); )
    {
      ExceptionInterface event = (ExceptionInterface) i.next();
      // HashSet.add returns false when the description is already present, so only first
      // occurrences reach the output.
      if(messages.add(event.getExceptionDescription()))
      {
        outWarnings.add(event);
      }
    }
    // Reset so that a warning cannot suppress an error with the same description; the two lists
    // are deduplicated independently.
    messages.clear();
    rawMessages = finder.getErrors();
    i = rawMessages.iterator();
    for(; i.hasNext(); )
    {
      ExceptionInterface event = (ExceptionInterface) i.next();
      // A false return means a repeated description, which is skipped; only new descriptions fall
      // through to the else branch.
      if(!messages.add(event.getExceptionDescription()))
      {
        //repeat
      }
      else
      {
        outErrors.add(event);
      }
    }
  }


  /**
   * Returns null when no task-info row matches the ID.
   */
  public static TaskStatusBean taskStatusQuery(TaskID inTaskID)
    throws PersistenceManagerException
  {
    if(null == inTaskID)
    {
      throw new NullPointerException();
    }

    // The query has already run by the time the constructor returns, so getResult only hands back
    // the stored bean.
    TaskStatusRetriever statusRetriever = new TaskStatusRetriever(inTaskID);
    return statusRetriever.getResult();
  }

  /**
   * Builds and runs the status query for one task; the bean produced is kept in mResult.
   */
  private static class TaskStatusRetriever extends QueryBuilder
  {
    protected TaskStatusRetriever(TaskID inTaskID)
      throws PersistenceManagerException
    {
      // Java runs the mResult = null initializer before this constructor body, so this assignment
      // is not overwritten.
      mResult = getTaskInfo(inTaskID);
    }

    protected TaskStatusBean getTaskInfo(TaskID inTaskID)
      throws PersistenceManagerException
    {
      // Each scalar subquery gets its own alias of the event table so that it correlates
      // independently against the outer task row's ID. The select list is all task-info columns
      // followed by, in order, progress percent, error count and warning count; the row processor
      // relies on that trailing order.
      TaskInfoTable infoTable = new TaskInfoTable(ALIAS);
      ROXEventFactoryTable event3 = new ROXEventFactoryTable("e3");
      ROXEventFactoryTable event4 = new ROXEventFactoryTable("e4");
      ROXEventFactoryTable event5 = new ROXEventFactoryTable("e5");

      // severity code 4 counts errors, 3 counts warnings
      SelectList selectList = sList(infoTable.allColumns(), sList(
          scalar(select(sList(event3.PercentDone),
                        tList(event3),
                        where(and(equals(event3.TaskID, infoTable.ID),
                                  equals(event3.EventType, ROXTaskProgressEvent.class.getName())
                                  )
                              )
                        )
              ),
          scalar(select(sList(count()),
                        tList(event4),
                        where(and(equals(event4.TaskID, infoTable.ID),
                                  and(and(equals(event4.SeverityCode, ROXEvent.ERROR),
                                          equals(event4.Handled, false)
                                          ),
                                      or(equals(event4.EventType, ROXStepFailedEvent.class.getName()),
                                         equals(event4.EventType, ROXTaskFailedEvent.class.getName())
                                         )
                                      )
                                  )
                              )
                        )
              ),
          scalar(select(sList(count()),
                        tList(event5),
                        where(and(equals(event5.TaskID, infoTable.ID),
                                  and(and(equals(event5.SeverityCode, ROXEvent.WARNING),
                                          equals(event5.Handled, false)
                                          ),
                                      or(equals(event5.EventType, ROXStepFailedEvent.class.getName()),
                                         equals(event5.EventType, ROXTaskFailedEvent.class.getName())
                                         )
                                      )
                                  )
                              )
                        )
              )
          )
        );
      // The outer query reads only the task-info table; event data enters solely through the three
      // scalar subqueries, giving one output row per matching task-info row.
      TableList tableList = tList(infoTable);
      WhereClause where = where(equals(infoTable.ID, inTaskID));

      // The processor is given the same aliased table so that it reads the task-info columns under
      // the alias used in the query.
      TaskStatusBeanResultSetProcessor statusProcessor = new TaskStatusBeanResultSetProcessor(infoTable);
      execute(select(selectList, tableList, where), statusProcessor);

      // Only the first row is used; if no row matched, the caller gets null.
      Vector results = statusProcessor.getResults();
      if (results.isEmpty())
      {
        return null;
      }
      else
      {
        return (TaskStatusBean) results.get(0);
      }
    }

    protected TaskStatusBean getResult()
    {
      return mResult;
    }

    //=================attributes=============================
    TaskStatusBean mResult = null;
  }

  /**
   * Turns one query row into a TaskStatusBean, taking the task-info columns by name and the three
   * trailing subquery values by position.
   */
  private static final class TaskStatusBeanResultSetProcessor extends ResultProcessor
  {
    /** public constructor*/
    public TaskStatusBeanResultSetProcessor(TaskInfoTable inTaskInfoTable)
    {
      mTaskTable = inTaskInfoTable;
    }

    /** create a TaskStatusBean object with this row of data */
    public Object processRow(ResultSet inResultSet)
      throws PersistenceManagerException,
             SQLException
    {
      //create a TaskInfo object for this row of data
      TaskInfo theTaskInfo = mTaskTable.retrieveObject(inResultSet);
      // TaskInfo-derived fields are set from the row's TaskInfo; preflight-only is true exactly
      // when the run level equals RunLevel.PREFLIGHT.
      TaskStatusBean bean = new TaskStatusBean(theTaskInfo);

      //set the task status.
      bean.setTaskStatus(theTaskInfo.getTaskStatus());
      //set whether preflight failed
      bean.setPreflightFailed(theTaskInfo.getPreflightFailed());
      //set whether task abort is requested
      bean.setTaskAbortRequested(theTaskInfo.getAbortRequested());
      //set the preflight only flag
      bean.setPreflightOnly(theTaskInfo.getRunLevel().equals(RunLevel.PREFLIGHT));

      //set the progress indicator
      int progressColumn = inResultSet.getMetaData().getColumnCount() - 2;
      // JDBC columns are 1-based: with N task-info columns the total is N+3, so progress sits at
      // (N+3)-2 = N+1, errors at N+2 and warnings at N+3. Adding a column after the subqueries
      // would shift all three.
      double progress = DoubleColumn.getValue(inResultSet, progressColumn);
      bean.setProgress(progress);

      //set the error count
      int errorCountColumn = inResultSet.getMetaData().getColumnCount() - 1;
      int errorCount = IntColumn.getValue(inResultSet, errorCountColumn);
      bean.setErrorCount(errorCount);

      //set the warnings count
      int warningCountColumn = inResultSet.getMetaData().getColumnCount();
      int warningCount = IntColumn.getValue(inResultSet, warningCountColumn);
      bean.setWarningCount(warningCount);
      return bean;
    }

    /** return the results */
    public Vector getResults()
    {
      return mResults;
    }

    /**
     * The aliased table passed in by the retriever, used to rebuild the TaskInfo from each row.
     */
    TaskInfoTable mTaskTable;

  }

  //========================attributes===============================

  private TaskStatus mTaskStatus;
  /**
   * Filled by the status query with the count of unhandled ERROR-severity step-failed or
   * task-failed events for the task.
   */
  private int mErrorCount;
  /**
   * The same count as the error count, but for WARNING-severity events.
   */
  private int mWarningCount;
  /**
   * The PercentDone of the task's progress event, as read from the status query.
   */
  private double mProgress;
  private boolean mPreflightFailed;
  private boolean mTaskAbortRequested;
  private boolean mTaskAborted;
  private boolean mTaskFailed;
  private boolean mPreflightOnly;
  /**
   * Holds the TaskInfo and task ID; start and completion dates, preflight flags and the ID are
   * delegated to it.
   */
  private TaskBean mTask;
  private Vector mSteps;

  /** The sql statement alias for the task info table */
  private static final String ALIAS = "ti";

  /**
   * Loads the failure events for a task, optionally narrowed by target and run level, and splits
   * them by severity into two vectors.
   */
  private static class ErrorWarningFinder extends QueryBuilder
  {
    protected ErrorWarningFinder(TaskID inTaskID, TargetID inTargetID, RunLevel inRunLevel)
      throws PersistenceManagerException
    {
      // The query runs during construction; getErrors and getWarnings then return the stored
      // vectors.
      executeQuery(inTaskID, inTargetID, inRunLevel);
    }

    /**
     * Only the task ID is required; a null target or run level leaves that condition out.
     */
    protected void executeQuery(TaskID inTaskID, TargetID inTargetID, RunLevel inRunLevel)
      throws PersistenceManagerException
    {
      if(null == inTaskID)
      {
        throw new NullPointerException();
      }

      //clear the current results
      mErrors.clear();
      mWarnings.clear();

      //build the query
      ROXEventFactoryTable events = ROXEventFactoryTable.DEFAULT;
      AndExp whereClause = and();
      // Step-failed events qualify only while Handled is false, but task-failed events qualify
      // whether handled or not, unlike the status query, where both event types need Handled
      // false.
      OrExp eventType = or(and(
                               equals(events.EventType, ROXStepFailedEvent.class.getName()),
                               equals(events.Handled, false)),
                           equals(events.EventType, ROXTaskFailedEvent.class.getName()));
      // The task ID is compared in its string form.
      whereClause.add(equals(events.TaskID, inTaskID.toString()));
      whereClause.add((ConditionalExpression) eventType);

      //if we have a TargetID, add it to the where clause
      if(null != inTargetID)
      {
        whereClause.add(equals(events.TargetID, inTargetID.toString()));
      }

      //if we have a preflight, add it to the where clause
      if(null != inRunLevel)
      {
        // Any run level other than PREFLIGHT selects events whose IsPreflight flag is false.
        whereClause.add(equals(events.IsPreflight, inRunLevel.equals(RunLevel.PREFLIGHT)));
      }

      // Newest first; getErrorsAndWarnings relies on this order to keep the most recent event for
      // each description.
      Object[] results = executeMultiResult(
        select(events.allColumns(),
               tList(events),
               where(whereClause),
               oList(orderByDesc(events.Date))),
        events
                                            );

      ROXEvent event = null;
      ROXEventFactory eventFactory = null;
      for(int i = 0; i < results.length; i++)
      {
        // Each result row is an event factory, and instantiate builds the concrete event so that
        // its severity can be read.
        eventFactory = (ROXEventFactory) results[i];
        // Events that are neither warnings nor errors are instantiated and then discarded.
        event = eventFactory.instantiate();
        if(event.getSeverity() == ROXEvent.WARNING)
        {
          mWarnings.add(event);
        }
        if(event.getSeverity() == ROXEvent.ERROR)
        {
          mErrors.add(event);
        }
      }
    }

    protected Vector getErrors()
    {
      return mErrors;
    }

    protected Vector getWarnings()
    {
      return mWarnings;
    }

    /**
     * Initialized at declaration; Java runs these initializers before the constructor body, so
     * both vectors exist when the constructor calls executeQuery.
     */
    Vector mErrors = new Vector();
    Vector mWarnings = new Vector();

  }

}
