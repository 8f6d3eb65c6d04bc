package com.ellebex.rolloutexpress.event;

import com.ellebex.rolloutexpress.executor.StepID;
import com.ellebex.rolloutexpress.executor.TaskID;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.net.rpc.RPCInterface;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostID;

import java.util.Vector;

/**
 * Every method can fail with RPCException because the interface is invoked through the RPC layer.
 * Events and Vectors passed in or returned cross that boundary. The query methods can also throw
 * NotificationManagerException for failures on the manager side.
 */
public interface NotificationRPCInterface 
extends RPCInterface 
{
    /**
     * Sentinel meaning no upper limit on the number of rows returned.
     */
    public static final int NO_MAX_RETURN_SIZE = Integer.MAX_VALUE;
    /**
     * This has the same value as NO_MAX_RETURN_SIZE, Integer.MAX_VALUE, so a caller cannot tell
     * the two sentinels apart by value.
     */
    public static final int NO_MIN_RETURN_SIZE = Integer.MAX_VALUE;

    /**
     * This is the same as the two-argument form without choosing useServerTimestamp. The result
     * reports success as a boolean rather than through an exception.
     */
    boolean notifyAndWait( ROXEvent anEvent )
        throws RPCException;

    /**
     * When useServerTimestamp is true, the event is given the server's current time instead of
     * the time it carries; the boolean result still only reports success.
     */
    boolean notifyAndWait( ROXEvent anEvent, boolean useServerTimestamp )
        throws RPCException;

    /**
     * This is the one-argument form of notify; like notifyAndWait, it reports its outcome through
     * the returned boolean.
     */
    boolean notify( ROXEvent anEvent )
        throws RPCException;

    /**
     * The useServerTimestamp flag has the same role here as in notifyAndWait.
     */
    boolean notify( ROXEvent anEvent, boolean useServerTimestamp )
        throws RPCException;

    /**
     * Performs a query using the specified example events
     *
     * @param examples - the example events
     * @return the resulting event array
     * @throws NotificationManagerException If there is a non-runtime-exception
     * problem with this operation.
     */
    public ROXEvent[] query( ROXEvent[] examples )
        throws RPCException,
               NotificationManagerException,
               EmptyQueryException;

    /**
     * Performs a query using the specified example events
     *
     * @param examples - the example events
     * @return the resulting event array
     * @throws NotificationManagerException If there is a non-runtime-exception
     * problem with this operation.
     */
    public Vector query(Vector examples)
        throws RPCException,
               NotificationManagerException,
               EmptyQueryException;

    /**
     * Performs a query using the specified example events
     *
     * @param examples - the example events
     * @param prefetchData  whether the server also fetches extra data, such as plan
     *                      and host names, for the events
     * @return the resulting event array
     * @throws RPCException 
     * @throws NotificationManagerException If there is a non-runtime-exception
     *                                      problem with this operation.
     * @throws EmptyQueryException
     */
    public Vector query(Vector examples, boolean prefetchData)
        throws RPCException,
               NotificationManagerException,
               EmptyQueryException;

    /**
     * This method queries for all events corresponding to all running and
     * completed plans.  Running plans events will be from the start of the
     * most recent execution.  completed plans of the last completed execution.
     *  If the specifed planName is null, then it means all
     * plan names.
     *
     * @param planName the full name of the plan, or null for all plans.
     * @param minimumBeans the number of beans wanted; completed plans are
     * added when fewer plans are running.
     * @return Vector of events from plans
     * @throws NotificationManagerException If there is a non-runtime-exception
     * problem with this operation.
     * @throws RPCException 
     */
    public Vector queryRunningOrCompletedPlans(String planName, int minimumBeans)
        throws RPCException,
               NotificationManagerException;

    /**
     * This method queries for all events corresponding to running plans
     * only.
     *
     * @param maxBeans the maximum number of beans to return.
     * @return Vector of events from running plans
     * @throws NotificationManagerException If there is a non-runtime-exception
     * problem with this operation.
     * @throws RPCException 
     */
    public Vector queryRunningPlans(int maxBeans)
        throws RPCException,
               NotificationManagerException;

    /**
     * This method queries to see if a running difference is happening
     * on any host and returns the events associated with that difference. If
     * there are no completed differences that are running, then a Vector of
     * size 0 is returned.
     *
     * @param minimumBeans the number of beans wanted; completed differences
     * are added when fewer differences are running.
     * @return Vector containing Differencing lifetime event
     *
     * @throws NotificationManagerException If there is a non-runtime-exception
     * problem with this operation.
     * @throws RPCException 
     */
    public Vector queryRunningOrCompletedDiffs(int minimumBeans)
        throws RPCException,
               NotificationManagerException;

    /**
     * This method queries to see if a running difference is happening
     * on any host and returns the events associated with that difference. If
     * there are no completed differences that are running, then a Vector of
     * size 0 is returned.
     *
     * @param maxBeans the maximum number of beans to return.
     * @return Vector containing Differencing lifetime event
     *
     * @throws NotificationManagerException If there is a non-runtime-exception
     * problem with this operation.
     * @throws RPCException 
     */
    public Vector queryRunningDiffs(int maxBeans)
        throws RPCException,
               NotificationManagerException;

    /**
     * This method queries for all the events for the specified host.  If a host does
     * exist and no events are found, then null is returned.
     *
     * @param hostID HostID in which the host is to filter the query.
     * @return Vector of events from hosts;
     * @throws NotificationManagerException If there is a non-runtime-exception
     * problem with this operation.
     * @throws RPCException 
     */
    public Vector queryHostHistory(HostID hostID)
        throws RPCException,
               NotificationManagerException;

    /**
     * Queries the event store for all incomplete step details of the specified task.
     * 
     * @param taskID  an instance of a configured task
     * @return  resulting events
     * @throws NotificationManagerException
     * @throws RPCException 
     */
    public Vector queryIncompleteStepEvents(TaskID taskID)
        throws RPCException,
               NotificationManagerException;

    /**
     * Queries the event store for all the specified step detail events of the
     * specified step.  If no event instances are specified then  all event
     * instances for the specified step are returned.
     * 
     * @param stepID  the instance of a configured task
     * @param eventNames  the names of the events required
     * @return  the resulting events
     * @throws NotificationManagerException
     * @throws RPCException 
     */
    public Vector queryStepEvents(StepID stepID, String[] eventNames)
        throws RPCException,
               NotificationManagerException;
}
