package com.ellebex.rolloutexpress.event.query;

import com.ellebex.rolloutexpress.EllebexException;
import com.ellebex.rolloutexpress.difference.differencedb.DifferenceJobTable;
import com.ellebex.rolloutexpress.difference.differencedb.DifferenceSettingsTable;
import com.ellebex.rolloutexpress.event.Messages;
import com.ellebex.rolloutexpress.event.NotificationManager;
import com.ellebex.rolloutexpress.event.NotificationManagerException;
import com.ellebex.rolloutexpress.event.ROXEventFactory;
import com.ellebex.rolloutexpress.event.ROXEventFactoryTable;
import com.ellebex.rolloutexpress.event.TargetStatusTable;
import com.ellebex.rolloutexpress.event.query.bean.HostHistoryBean;
import com.ellebex.rolloutexpress.event.query.bean.RunningDiffBean;
import com.ellebex.rolloutexpress.event.query.bean.RunningPlanBean;
import com.ellebex.rolloutexpress.executor.StepID;
import com.ellebex.rolloutexpress.executor.StepInfoTable;
import com.ellebex.rolloutexpress.executor.StepStatus;
import com.ellebex.rolloutexpress.executor.TaskID;
import com.ellebex.rolloutexpress.executor.TaskInfoTable;
import com.ellebex.rolloutexpress.executor.target.TargetSQLOps;
import com.ellebex.rolloutexpress.executor.target.TargetType;
import com.ellebex.rolloutexpress.message.ROXMessage;
import com.ellebex.rolloutexpress.message.ROXMessageManager;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.query.builder.AndExp;
import com.ellebex.rolloutexpress.persist.query.builder.OrderByList;
import com.ellebex.rolloutexpress.persist.query.builder.SelectList;
import com.ellebex.rolloutexpress.persist.query.builder.TableList;
import com.ellebex.rolloutexpress.persist.query.builder.WhereClause;
import com.ellebex.rolloutexpress.systemmodel.folderdb.FolderID;
import com.ellebex.rolloutexpress.systemmodel.folderdb.SingleFolderQuery;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostID;
import com.ellebex.rolloutexpress.systemmodel.plandb.ExecutionPlanImplTable;
import com.ellebex.rolloutexpress.ui.web.Util;
import com.ellebex.util.logger.Logger;

import java.util.Enumeration;
import java.util.Vector;

/**
 * The class performs all of the queries for the NotificationManager.
 * It has been separated into a separate class simply to separate some
 * of the database code from the rest of the code so it is a little easier
 * to read and manage.
 */

public class NotificationQuery extends ROXEventFactoryTable implements Messages
{
  /**
   * Manager this query object serves. It is kept but not read by the queries below.
   */
  NotificationManager mNotificationManager;

  /**
   * Only equality with SORT_ASCENDING is tested. Any other value, including SORT_DESCENDING, gives
   * the same ordering.
   */
  public static final int SORT_DESCENDING = 3;
  public static final int SORT_ASCENDING = 2;

  public NotificationQuery(NotificationManager inManager){
    // The alias passed here is not used by the queries below. Each one builds its own aliased
    // tables and extends this table class only to reach the query builder helpers.
    super("foo");

    mNotificationManager = inManager;
  }

  /**
   * Returns a Vector of HostHistoryBeans for the given Host which contain
   * the task information as well as associated TargetStatus information.
   * Running tasks come first.
   * @param inHostID The unique ID for the Host about which we are fetching history
   * @return {@link Vector}
   */
  public Vector  queryHostHistory(HostID inHostID)
    throws NotificationManagerException{

      long time = System.currentTimeMillis();

      if (Logger.isDebugEnabled("event.query"))
      {
        Logger.debug("Beginning HostHistory Query(" + inHostID + ")",
                     "event.query");
      }

      // Every alias must be distinct within one statement. The event table appears twice: once as
      // the outer row and once inside the abort-count subquery.
      ROXEventFactoryTable outterEventTable = new ROXEventFactoryTable("a");
      TargetStatusTable targetStatusTable = new TargetStatusTable("b");
      TaskInfoTable taskInfoTable = new TaskInfoTable("c");
      ROXEventFactoryTable countEventTable = new ROXEventFactoryTable("e");


      // the scalar subquery counts the abort events of each task
      SelectList selectList = sList(sList(
                                      outterEventTable.allColumns(),
                                      taskInfoTable.allColumns()),
                                      targetStatusTable.allColumns(),
      sList(
      scalar(
        select(sList(count()),
               tList(countEventTable),
               where(
                 and(
                   equals(
                     countEventTable.TaskID,
                     taskInfoTable.ID),
                     equals(countEventTable.EventType,com.ellebex.rolloutexpress.event.ROXTaskAbortEvent.class.getName()))))
      )));


      // The count table is left out here because it is referenced only inside the scalar subquery.
      TableList tableList = tList(outterEventTable,
                                  targetStatusTable,
                                  taskInfoTable);

      // The processor gets the same aliased tables so it can read their columns from each row.
      HostHistoryBean.HostHistoryBeanResultSetProcessor tasksProcessor =
        new HostHistoryBean.HostHistoryBeanResultSetProcessor(outterEventTable,
                                              targetStatusTable,
                                              taskInfoTable,
                                              inHostID);
      try
      {
        // Rows come only from the task-start event of tasks that have a start time, joined on task
        // ID to the task info and to target statuses. Those statuses are limited to the host's
        // INITIAL-type targets. Newest event date first.
        execute(select(selectList,
                       tableList,
                       where(
                         and(
                           and(
                             and(
                               and(
                                  equals(outterEventTable.TaskID, targetStatusTable.TaskID),
                                  equals(outterEventTable.TaskID, taskInfoTable.ID)),
                                  not(isNull(taskInfoTable.TaskStart))),
                                  equals(outterEventTable.EventType,com.ellebex.rolloutexpress.event.ROXTaskStartEvent.class.getName())),

                                  in(targetStatusTable.TargetID,
                                     TargetSQLOps.DEFAULT.selectIDsByHost(inHostID, TargetType.INITIAL)
                                  ))),
                                  oList(orderByDesc(outterEventTable.Date))
                                  ),
                                  tasksProcessor);
      }
      catch (PersistenceManagerException pme)
      {
        // Every persistence failure is rethrown with an empty message and code 2. The same pattern
        // is used in every query below.
        throw new NotificationManagerException(new ROXMessage(""), pme, EllebexException.WRAPPING_MODE_PASS_THROUGH);
      }

      // Stable split into running and not running beans. Each group keeps the newest-first order.
      // For example, [A done, B running, C done] becomes [B, A, C].
      Vector running = new Vector();
      Vector notRunning = new Vector();
      Vector stuff = tasksProcessor.getResults();
      Enumeration e = stuff.elements();
      while (e.hasMoreElements())
      {
        HostHistoryBean bean = (HostHistoryBean) e.nextElement();
        if (bean.getIsRunning())
        {
          running.add(bean);
        }
        else
        {
          notRunning.add(bean);
        }
      }
      running.addAll(notRunning);
      if (Logger.isInfoEnabled(this))
      {
        Logger.info(
          ROXMessageManager.messageAsString(
                "event.QUERY_DURATION",
                new Object[] {"HostHistory",
                              new Long(System.currentTimeMillis()-time)}), this);
      }
      // The running vector now holds every bean: running ones first, then the rest.
      return running;
  }

  /**
   * Returns a vector containing a list of differences that are currently in progress.  Since
   * differences take a long time to create, this allows us to monitor the progress of the create.
   * @param inMaxResultSetSize max number of diffs to return
   * @return {@link Vector} a Vector of {@link RunningDiffBean}
   */
  public Vector queryRunningDiffs(int inMaxResultSetSize)
    throws NotificationManagerException {
    // SORT_DESCENDING selects the ascending branch in queryDiff, so running diffs come back oldest
    // start first.
    return queryDiff(inMaxResultSetSize, SORT_DESCENDING, true);
  }

  /**
   * Returns a vector containing a list of differences that have completed.  This utilizes a
   * vector because the method returns the same value as queryRunningDiffs.  We also return a
   * limited result set.
   * @param inMaxResultSetSize max number of diffs to return
   * @return {@link Vector} a Vector containing the diffs
   */
  public Vector queryCompletedDiffs(int inMaxResultSetSize)
    throws NotificationManagerException {
    // SORT_ASCENDING selects the descending branch in queryDiff, so completed diffs come back
    // newest start first.
    return queryDiff(inMaxResultSetSize, SORT_ASCENDING, false);
  }

  protected Vector queryDiff(int inMaxResultSet, int inOrderBy, boolean inRunningOnly)
    throws NotificationManagerException {

      long time = System.currentTimeMillis();

      DifferenceJobTable diffJobTable = new DifferenceJobTable("dj");
      DifferenceSettingsTable diffSettingsTable = new DifferenceSettingsTable("ds");

      RunningDiffBean.RunningDiffBeanResultSetProcessor resultProcessor =
        new RunningDiffBean.RunningDiffBeanResultSetProcessor(diffJobTable, diffSettingsTable);

      SelectList slist = sList(diffJobTable.allColumns(), diffSettingsTable.allColumns());
      TableList tlist = tList(diffJobTable, diffSettingsTable);

      // A diff counts as running exactly when its DifferenceComplete column is null. Otherwise it
      // counts as completed.
      WhereClause where = where(and(
                                  equals(diffJobTable.DifferenceSettingsID, diffSettingsTable.ID),
                                  inRunningOnly?isNull(diffJobTable.DifferenceComplete):not(isNull(diffJobTable.DifferenceComplete))));

      try
      {
        // SORT_ASCENDING yields descending order on DifferenceStart; every other value yields
        // ascending.
        OrderByList theOrderBy = inOrderBy == SORT_ASCENDING?oList(orderByDesc(diffJobTable.DifferenceStart)):
                                                             oList(orderByAsc(diffJobTable.DifferenceStart));
        // Integer.MAX_VALUE means no limit. Any other value, including zero or a negative number,
        // is passed to limit unchanged.
        if (inMaxResultSet == Integer.MAX_VALUE)
        {
          execute(
            select(slist, tlist, where, theOrderBy), resultProcessor);
        }
        else
        {
          execute(
            limit(select(slist, tlist, where, theOrderBy),
                  inMaxResultSet, 0), resultProcessor);
        }
      }
      catch (PersistenceManagerException pmE)
      {
        throw new NotificationManagerException(new ROXMessage(""), pmE, EllebexException.WRAPPING_MODE_PASS_THROUGH);
      }

      if (Logger.isInfoEnabled(this))
      {
        Logger.info(
          ROXMessageManager.messageAsString(
                "event.QUERY_DURATION",
                new Object[] {"DiffQuery",
                              new Long(System.currentTimeMillis()-time)}), this);
      }
      return resultProcessor.getResults();
  }

  /**
   * Returns a vector containing a list of plans that are currently running.
   *
   * @param inFullName the full name of the plan i.e. "/folder/subfolder/planname"
   * @param inMaxResultSetSize max number of plans to return
   * @return {@link Vector} a Vector of {@link RunningPlanBean}
   */
  public Vector queryRunningPlans(String inFullName, int inMaxResultSetSize)
    throws NotificationManagerException {
      if (Logger.isDebugEnabled("event.query"))
      {
        Logger.debug("Beginning RunningPlans Query(" + inFullName + "|" + inMaxResultSetSize + ")",
                     "event.query");
      }

      return queryPlans(inFullName, inMaxResultSetSize, SORT_DESCENDING, true);
  }

  /**
   * Returns a vector containing a list of plans that are recently completed(or aborted)
   * The list is limited according to the parameters specified by the calling client.
   *
   * @param inFullName the full name of the plan i.e. "/folder/subfolder/planname"
   * @param inMaxResultSetSize The maximum number of results to return
   * @return {@link Vector} a Vector of {@link RunningPlanBean}
   */
  public Vector queryCompletedPlans(String inFullName, int inMaxResultSetSize)
    throws NotificationManagerException {
      if (Logger.isDebugEnabled("event.query"))
      {
        Logger.debug("Beginning CompletedPlans Query(" + inFullName + "|" + inMaxResultSetSize + ")",
                     "event.query");
      }

      return queryPlans(inFullName, inMaxResultSetSize, SORT_ASCENDING, false);
  }

  /**
   * return a list of running/completed plans
   *
   * @param inFullName the full name of the plan i.e. "/folder/subfolder/planname"
   * @param inMaxResultSet The maximum number of results to return
   * @param inOrderBy SORT_ASCENDING or SORT_DESCENDING
   * @param inRunningOnly set to true if we want only running plans, otherwise only un-running plans
   */

  protected Vector queryPlans(String inFullName, int inMaxResultSet, int inOrderBy, boolean inRunningOnly)
    throws NotificationManagerException {
    long time = System.currentTimeMillis();

    ROXEventFactoryTable eventTable = new ROXEventFactoryTable("oe");
    TaskInfoTable taskTable = new TaskInfoTable("ti");
    ExecutionPlanImplTable planTable = new ExecutionPlanImplTable("pt");

    RunningPlanBean.RunningPlanBeanResultSetProcessor resultProcessor = new RunningPlanBean.RunningPlanBeanResultSetProcessor(eventTable, taskTable, planTable);

    try
    {
      // Always assigned by one of the two branches below.
      WhereClause where = null;
      TableList tlist = tList(eventTable, taskTable, planTable);

      // A null name means plans in all folders. Otherwise the name is split into a folder path and
      // a short plan name.
      if (null != inFullName)
      {
        String pathName = Util.fullNameToPath(inFullName);

        FolderID thePathID = null;
        try
        {
          // The folder lookup runs inside the outer try, so a PersistenceManagerException from it
          // is wrapped like the main query's. An RPCException is wrapped here.
          thePathID = SingleFolderQuery.byPath(pathName).selectSummaryView().getID();
        }
        catch (RPCException e)
        {
          throw new NotificationManagerException(new ROXMessage(""), e, EllebexException.WRAPPING_MODE_PASS_THROUGH);
        }

        String planName = Util.fullNameToShortName(inFullName);

        if (Logger.isDebugEnabled("event.query"))
        {
          Logger.debug(
            "Searching for plan " + inFullName +
             " which resolves to " + pathName +
             " and " + planName, "event.query");
        }

        where = where(
                  and(
                    and(
                      and(
                        and(
                          and(
                            and(
                              equals(planTable.Name, planName),
                              equals(planTable.PathID, thePathID)
                            ),
                            equals(taskTable.ID,eventTable.TaskID)
                          ),
                          equals(planTable.ID,taskTable.PlanID)
                        ),
                        not(isNull(taskTable.TaskStart))
                      ),
                      equals(
                        eventTable.EventType,
                        com.ellebex.rolloutexpress.event.ROXTaskStartEvent.class.getName()
                      )
                    ),
                    inRunningOnly?isNull(taskTable.TaskComplete):not(isNull(taskTable.TaskComplete))
                  )
                );
      }
      else
      {
        if (Logger.isDebugEnabled("event.query"))
        {
          Logger.debug("No plan specified, getting all plans",
                       "event.query");
        }

        where = where(
                  and(
                    and(
                      and(
                        and(
                          inRunningOnly?isNull(taskTable.TaskComplete):not(isNull(taskTable.TaskComplete)),
                          equals(taskTable.ID,eventTable.TaskID)
                        ),
                        not(isNull(taskTable.TaskStart))
                      ),
                      equals(
                        eventTable.EventType,
                        com.ellebex.rolloutexpress.event.ROXTaskStartEvent.class.getName()
                      )
                    ),
                    equals(planTable.ID,taskTable.PlanID)
                  )
                );
      }
      SelectList slist = sList(taskTable.allColumns(),
                               eventTable.allColumns(),
                               planTable.allColumns());

      // As in queryDiff, SORT_ASCENDING gives newest TaskStart first and any other value gives
      // oldest first.
      OrderByList theOrderBy = inOrderBy == SORT_ASCENDING?oList(orderByDesc(taskTable.TaskStart)):
                                                           oList(orderByAsc(taskTable.TaskStart));

      if (Logger.isDebugEnabled("event.query"))
      {
        Logger.debug("Running query with where clause: " + where, "event.query");
      }

      // Integer.MAX_VALUE means no limit; any other value goes to limit as given.
      if (inMaxResultSet == Integer.MAX_VALUE)
      {
        execute(
          select(slist, tlist, where, theOrderBy), resultProcessor);
      }
      else
      {
        execute(
          limit(select(slist, tlist, where, theOrderBy),
                inMaxResultSet, 0), resultProcessor);
      }
    }
    catch (PersistenceManagerException pmE)
    {
      throw new NotificationManagerException(new ROXMessage(""), pmE, EllebexException.WRAPPING_MODE_PASS_THROUGH);
    }

    if (Logger.isInfoEnabled(this))
    {
      Logger.info(
        ROXMessageManager.messageAsString(
              "event.QUERY_DURATION",
              new Object[] {"PlansQuery",
                            new Long(System.currentTimeMillis()-time)}), this);
    }

    if (Logger.isDebugEnabled("event.query"))
    {
      Logger.debug("{Completed|Running}Plans Query returns:\n" + resultProcessor.getResults(), "event.query");
    }

    return resultProcessor.getResults();
  }

  /**
   * Retrieve the ROXStepStartEvents that do not have completed StepStatus
   *
   * @param inTaskID the taskID
   */

  public Vector queryIncompleteStepEvents(TaskID inTaskID)
    throws NotificationManagerException{

    ROXEventFactoryTable outerTable;

    outerTable = new ROXEventFactoryTable("o");
    StepInfoTable stepTable = new StepInfoTable("si");

    // join the event log with the step info: the step start events of the
    // task whose step has no complete date and was not aborted

    SelectList select = sList(outerTable.allColumns(), sList());
    TableList tables = tList(outerTable, stepTable);
    AndExp where = and();

    where.add(equals(outerTable.EventType, com.ellebex.rolloutexpress.event.ROXStepStartEvent.class.getName()));
    where.add(equals(outerTable.TaskID, inTaskID.toString()));
    where.add(equals(outerTable.StepID, stepTable.ID));
    where.add(isNull(stepTable.CompleteDate));
    where.add(not(equals(stepTable.StepStatusAsString, StepStatus.INCOMPLETE_ABORT.toString())));

    try
    {
      // Each row is mapped through the outer event table to a ROXEventFactory, which is then
      // instantiated into the event object.
      Object[] events = executeMultiResult(select(select,
                                                  tables,
                                                  where(where)), outerTable);

      Vector results = new Vector(events.length);

      for (int i = 0; i < events.length; i++)
      {
        results.add(((ROXEventFactory)events[i]).instantiate());
      }
      return(results);
    }
    catch (PersistenceManagerException pme)
    {
      throw new NotificationManagerException(new ROXMessage(""), pme, EllebexException.WRAPPING_MODE_PASS_THROUGH);
    }
  }

  /**
   * This query fetches all non-preflight events of the given types for a specific step id
   * @param inStepID the step whose events are fetched
   * @param eventTypes the event types to match
   * @return {@link Vector}
   */

  public Vector queryStepEvents(StepID inStepID, String[] eventTypes)
    throws NotificationManagerException{

    try
    {
      // Uses the shared default table, so this statement has a single table and alias.
      ROXEventFactoryTable table = ROXEventFactoryTable.DEFAULT;
      // Preflight events are always excluded. The step ID is compared in its string form.
      Object[] events = executeMultiResult(select(table.allColumns(),
                                                  tList(table),
                                                  where(and(and(
                                                    equals(table.StepID, inStepID.toString()),
                                                    emptyIn(table.EventType, rList(eventTypes))),
                                                    equals(table.IsPreflight, false)))), table
                                                  );

      Vector results = new Vector(events.length);
      for (int i = 0; i < events.length; i++)
      {
        results.add(((ROXEventFactory)events[i]).instantiate());
      }
      return(results);
    }
    catch (PersistenceManagerException pme)
    {
      throw new NotificationManagerException(new ROXMessage(""), pme, EllebexException.WRAPPING_MODE_PASS_THROUGH);
    }
  }
}
