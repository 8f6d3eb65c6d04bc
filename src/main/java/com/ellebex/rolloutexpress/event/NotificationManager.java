package com.ellebex.rolloutexpress.event;

import com.ellebex.rolloutexpress.Application;
import com.ellebex.rolloutexpress.ConfigurationException;
import com.ellebex.rolloutexpress.DefaultConfiguration;
import com.ellebex.rolloutexpress.EllebexShutdownException;
import com.ellebex.rolloutexpress.Subsystem;
import com.ellebex.rolloutexpress.UnsupportedSubsystemException;
import com.ellebex.rolloutexpress.event.query.CustomQueryRemover;
import com.ellebex.rolloutexpress.event.query.CustomQueryRestricter;
import com.ellebex.rolloutexpress.event.query.NotificationQuery;
import com.ellebex.rolloutexpress.event.rule.ActionFactoryRegistry;
import com.ellebex.rolloutexpress.event.rule.EmailActionFactory;
import com.ellebex.rolloutexpress.event.rule.RuleException;
import com.ellebex.rolloutexpress.event.rule.RuleManager;
import com.ellebex.rolloutexpress.executor.StepID;
import com.ellebex.rolloutexpress.executor.TaskID;
import com.ellebex.rolloutexpress.message.ROXMessageManager;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.net.rpc.RPCManager;
import com.ellebex.rolloutexpress.net.transport.TransportException;
import com.ellebex.rolloutexpress.persist.PersistenceManager;
import com.ellebex.rolloutexpress.persist.query.QueryResults;
import com.ellebex.rolloutexpress.persist.query.RetrieveObjectsWhereClauseQuery;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostID;
import com.ellebex.util.logger.Logger;
import com.ellebex.util.threads.Uninterruptible;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.NoSuchElementException;
import java.util.Vector;

/**
 * Manages event notifications for both clients and server calling objects, whether
 * front-end or back-end.  If used as a server manager, also manages the query subsystem
 * for retrieving notifications.  Provides methods for setting up and taking down
 * listening subsystems, and for query retrieval.<br>&nbsp;<br>
 *
 * When used as part of the client, instantiates a
 * {@link ClientNotificationThread} for processing events.
 *
 * When used as part of the server, the notification manager instantiates
 * software implementing {@link NotificationRPCInterface} which allows
 * client objects to use NotificationManager via RPC connections.  This allows
 * objects that need to query for notifications or to listen for notifications on a
 * running server to do so via RPC.
 * @see NotificationRPCInterface
 * @see ROXEvent
 * @see ROXEventListener
 * @see ROXNotificationRule
 */
public class NotificationManager extends Subsystem
    implements NotificationRPCInterface, StringConstants, Messages {

  protected final static String DEFAULT_CONFIG_ROX_NOTIFICATION_MAILSERVER =
      "localhost";

  protected final static String DEFAULT_CONFIG_ROX_NOTIFICATION_SUBJECT =
      "CenterRun(tm) Notification";
  protected final static String DEFAULT_CONFIG_ROX_NOTIFICATION_SENDER =
      "notifications@mail.example";
  protected final static String DEFAULT_CONFIG_ROX_NOTIFICATION_URL =
      "NotificationRules";
  protected final static String DEFAULT_CONFIG_ROX_URL = "localhost:8080";
  protected final static String DEFAULT_CONFIG_ROX_HTTPS = "false";

  /** Default ordering of the query */
  protected final static String DEFAULT_SORT =
      "ORDER BY c_eventdate";


  /** Map containing listener information.  Keys are ROXEventListener
   * instances, and values are ROXNotificationRule instances. */
  private HashMap mListeners;

  /** Queue containing information on events to be processed. */
  private LinkedList mEventQueue;

  /** Used to store events that have come in while suspended. */
  private LinkedList mSuspendedEventQueue;

  /** Control thread handling the timed queries and event processing. */
  protected NotificationThread mThread;

  /** Whether or not this manager is part of the server. */
  boolean mServerFlag;

  /** Whether the server is suspended. */
  private Boolean mIsSuspended = new Boolean(false);

  /** Guards reads and writes of mIsSuspended. */
  private final Object mSuspendLock = new Object();

  /** Whether the queue was empty since last check while suspending. */
  private boolean mIsQueueEmpty;

  RuleManager mRuleManager;



  /**
   * Creates a new instance of this object, and initializes the lists that
   * track subscribing listeners and queued events.
   * @param inApplication the local {@link Application} instance
   * @param inServerFlag whether this manager is part of the server
   */
  public NotificationManager(Application inApplication,
                             boolean inServerFlag)
      throws ConfigurationException {

    // The base constructor runs first so mApplication is available for the subsystem lookups
    // below.
    super(inApplication);

    mServerFlag = inServerFlag;
    mThread = null;
    mListeners = new HashMap();
    mEventQueue = new LinkedList();
    // The queues and listener map must exist before postInit(), because the thread it starts works
    // on them.
    mSuspendedEventQueue = new LinkedList();

    PersistenceManager pm = null;

    if (inServerFlag) {
      if (Logger.isDebugEnabled(this)) {
        Logger.debug("NotificationManager is part of the Server", this);
      }

      try {
        pm = mApplication.getPMSubsystem();
      }
      catch (UnsupportedSubsystemException use) {
        throw new ConfigurationException("event.PM_REQUIRED", use);
      }

      // The server registers itself as the NotificationRPCInterface service so that clients reach
      // this instance over RPC.
      try {
        registerRPCInterfaces(mApplication.getNetSubsystem().getRPC());
      }
      catch (Exception e) {
        throw new ConfigurationException("event.NET_REQUIRED", e);
      }

      try {
        // The rule manager is created only on the server. On a client getRuleManager() returns
        // null.
        initializeRuleManager();
      }
      catch (Exception e) {
        throw new ConfigurationException("event.RULE_INIT_ERROR", e);
      }
    }
    else {
      if (Logger.isDebugEnabled(this)) {
        Logger.debug("NotificationManager is not part of the Server", this);
      }
      // Client has no persistence manager, it makes RPC calls to the server
      // which has the persistence manager.

      if (mApplication.getNetSubsystem() == null) {
        throw new ConfigurationException("event.NET_REQUIRED");
      }
    }
    // The thread is started last, after every server-side step has succeeded. A
    // ConfigurationException above therefore leaves no running thread.
    postInit();
  }

  public void postInit() throws ConfigurationException {
    // instantiate thread required for timed queries.
    if (mServerFlag) {
      mThread = new ServerNotificationThread(this);
    }
    else {
      mThread = new ClientNotificationThread(this);
    }

    // start the server...
    mThread.start();

  }

  /**
   * Creates a new instance of this object, and initializes the lists that
   * track subscribing listeners and queued events.
   * @param inApplication the local {@link Application} instance
   */
  public NotificationManager(Application inApplication)
      throws ConfigurationException {
    this(inApplication, true);
  }

  /**
   * Leaves every field unset and starts no thread.
   */
  private NotificationManager() {

  }




  public NotificationThread getNotificationThread() {
    return mThread;
  }



  /**
   * @see com.ellebex.rolloutexpress.Subsystem#getDefaultConfiguration()
   * @return an array of DefaultConfiguration objects
   */
  protected DefaultConfiguration[] getDefaultConfiguration() {

    // A new array is built on each call. The keys here are the ones read by
    // initializeRuleManager() and getUrl().
    return new DefaultConfiguration[] {

        new DefaultConfiguration("note.notificationMailServer",
                                 DEFAULT_CONFIG_ROX_NOTIFICATION_MAILSERVER,
                                 "address or hostname of " +
                                 "the SMTP server for sending notifications"),

        new DefaultConfiguration("note.notificationSubject",
                                 DEFAULT_CONFIG_ROX_NOTIFICATION_SUBJECT,
                                 "email subject line for " +
                                 "notifications sent by the system"),

        new DefaultConfiguration("note.notificationSender",
                                 DEFAULT_CONFIG_ROX_NOTIFICATION_SENDER,
                                 "return email address for notifications " +
                                 "sent by the system - does not have to be a " +
                                 "valid address"),

        new DefaultConfiguration("note.notificationsurl",
                                 DEFAULT_CONFIG_ROX_NOTIFICATION_URL,
                                 "return url postfix to be appended to " +
                                 "system url to reach the notifications system"),

        new DefaultConfiguration("note.url",
                                 DEFAULT_CONFIG_ROX_URL,
                                 "return url to reach the rolloutexpress " +
                                 "system"),

        new DefaultConfiguration("note.https",
                                 DEFAULT_CONFIG_ROX_HTTPS,
                                 "return boolean indicating whether https " +
                                 "is in use")
    };
  }


  /**
   * Shuts down this manager and the timing thread.
   * <br>&nbsp;<br>
   * This method performs a <code>join()</code> on its mThread member so that
   * it does not return until mThread has finished.
   * @throws EllebexShutdownException if there's a problem shutting down cleanly
   * (i.e.unable to <code>join()</code> with the timing thread)
   */
  public void shutdown() throws EllebexShutdownException {

    if (Logger.isDebugEnabled(this)) {
      Logger.debug("shutdown()", this);
    }

    // Tell the timing thread to go away...
    mThread.managerShutdown();
    // ...and block until he's really gone.
    try {
      mThread.join();
    }
    catch (InterruptedException ie) {
      // An interrupted join leaves the thread possibly still running, and the failure is reported
      // instead of returning normally.
      throw new EllebexShutdownException("event.CANT_SHUTDOWN_CLEANLY",
                                        ie);
    }
  }


  /**
   * Adds a listener to the map of listeners so that it should be invoked
   * whenever an event is consumed for it.
   * @param aListener the listener to be notified of events as they happen
   * @param aRule the rule to evaluate against
   * @exception IllegalArgumentException if <code>aListener</code>
   * or <code>aRule</code> is null, or already exists
   */
  public void addListener(ROXEventListener aListener,
                          ROXNotificationRule aRule) {

    if (aListener == null) {
      throw new IllegalArgumentException(
          ROXMessageManager.messageAsString("event.EVENTLISTERNER_NULL"));
    }

    if (aRule == null) {
      throw new IllegalArgumentException(
          ROXMessageManager.messageAsString("event.NOTIFICATIONRULE_NULL"));
    }
    synchronized (mListeners) {
      doAdd(aListener,aRule); // internal
    }
  }


  /**
   * Replaces one listener with another, using a new
   * ROXSimpleNotificationRule rule.
   * @param oldListener the listener to remove
   * @param newListener the listener to add
   */
  public void replaceListener(ROXEventListener oldListener,
                              ROXEventListener newListener) {
    replaceListener(oldListener, newListener,
                    new ROXSimpleNotificationRule());
  }


  /**
   * Replaces one listener with another, using the specified
   * new rule.
   * @param oldListener the listener to remove
   * @param newListener the listener to add
   * @param newRule the rule to use for the new listener
   */
  public void replaceListener(ROXEventListener oldListener,
                              ROXEventListener newListener,
                              ROXNotificationRule newRule) {
    // Removal and addition happen under one lock, so no other thread sees the listener map between
    // the two steps. A missing oldListener throws before anything changes. An already registered
    // newListener throws after oldListener has been removed, and the removal is not undone.
    synchronized (mListeners) {
      doRemove(oldListener);
      doAdd(newListener, newRule);
    }
  }


  /**
   * By default, creates a {@link ROXSimpleNotificationRule} class, and then
   * adds it to the list of managed listeners.
   * @param aListener the listener to be notified of events as they happen
   */
  public void addListener(ROXEventListener aListener) {
    addListener(aListener, new ROXSimpleNotificationRule());
  }

  /**
   * Adds a concrete listener so that it may be notified of changes that happen
   * to tasks that match (have the same id) as the task id that is stored in
   * the rule to be used.
   * @param aListener the listener to notify
   * @param aTaskID the task id to match on
   */
  public void addTaskListener(ROXEventListener aListener,
                              TaskID aTaskID) {
    addListener(aListener, new ROXTaskNotificationRule(aTaskID));
  }

  /**
   * Removes a listener from the listener heap.
   * @throws IllegalArgumentException if <code>aListener</code> is null, or if
   * the listener to be removed doesn't exist.
   */
  public void removeListener(ROXEventListener aListener) {
    if (aListener == null) {
      throw new IllegalArgumentException(
          ROXMessageManager.messageAsString("event.EVENTLISTERNER_NULL"));
    }
    synchronized (mListeners) {
      doRemove(aListener); // internal
    }
  }


  /**
   * Internal unsynchronized add.
   * @param aListener the listener to be notified of events as they happen
   * @param aRule the rule to evaluate against
   * @exception IllegalArgumentException if <code>aListener</code>
   * already exists
   */
  protected void doAdd(ROXEventListener aListener, ROXNotificationRule aRule) {
    // The caller must hold the mListeners lock. A listener may be registered only once, with one
    // rule.
    if (mListeners.containsKey(aListener)) {
      throw new IllegalArgumentException(
          ROXMessageManager.messageAsString("event.LISTENER_ALREADY_REGISTERED"));
    }
    mListeners.put(aListener, aRule);
  }


  /**
   * Internal unsychronized remove.
   * @param aListener the listener to be notified of events as they happen
   * @exception IllegalArgumentException if <code>aListener</code>
   * doesn't exist
   */
  protected void doRemove(ROXEventListener aListener) {
    // The caller must hold the mListeners lock.
    if (mListeners.containsKey(aListener)) {
      mListeners.remove(aListener);
    }
    else {
      throw new IllegalArgumentException(
          ROXMessageManager.messageAsString("event.LISTENER_DOESNT_EXIST"));
    }
  }


  /**
   * Notify the observers.
   * @see #notify(ROXEvent anEvent)
   * @see #notify(ROXEvent anEvent, boolean inUseServerTimestamp)
   * @see #notifyAndWait(ROXEvent anEvent)
   *
   * @param anEvent The {@link ROXEvent} to send to all listeners.
   *
   * @return boolean - true if the event was queued and its state after
   *         notification is 2.
   */
  public boolean notifyAndWait(final ROXEvent anEvent) {
    return notifyAndWait(anEvent, false);
  }


  /**
   * Notify the observers.
   * @see #notify(ROXEvent anEvent)
   * @see #notify(ROXEvent anEvent, boolean inUseServerTimestamp)
   * @see #notifyAndWait(ROXEvent anEvent)
   *
   * @param   anEvent   The {@link ROXEvent} to send to all listeners.
   * @param   inUseServerTimestamp Whether the event should be associated with
   *          the current time instead of the time it already carries.
   *
   * @return  boolean - true if the event was queued and its state after
   *          notification is 2.
   */
  public boolean notifyAndWait(final ROXEvent anEvent,
                               final boolean inUseServerTimestamp) {


    // The wait happens only when notify() accepted the event. Any exception from the wait is
    // swallowed, so the result depends only on getState() afterwards.
    if (notify(anEvent, inUseServerTimestamp)) {
      try {
        // Wait for completion in an uninterruptible fashion.
        new Uninterruptible() {
          protected Object execute() throws Exception {
            anEvent.waitForNotification();
            return null;
          }
        }.run();
      }
      catch (Exception ignored) {
        /* The event state is checked below either way. */
      }
      // True only when the event's state equals 2 after the wait. Any other state returns false
      // even though the event was queued.
      return anEvent.getState() == ROXEvent.NOTIFIED;
    }
    return false;
  }


  /**
   * Notify the observers.
   * @param anEvent The {@link ROXEvent} to send to all listeners.
   * @return True if the event was successfully queued, false
   *         if it was not - most likely, if the app is shutting down.
   */
  public boolean notify(ROXEvent anEvent)  {
    return notify(anEvent, false);
  }


  /**
   * Notify the observers.
   * @param   anEvent  The {@link ROXEvent} to send to all listeners.
   * @param   inUseServerTimestamp Whether the event should be associated with
   *          the current time instead of the time it already carries.
   * @return  True if the event was successfully queued, false
   *          if it was not - most likely, if the app is shutting down.
   */
  public boolean notify(ROXEvent anEvent, boolean inUseServerTimestamp) {
    if (Logger.isDebugEnabled(this)) {
      Logger.debug("notify(" + anEvent + ")", this);
    }

    // Set the time to now if the submitter wants it that way.
    if (inUseServerTimestamp) {
      // The date is overwritten before queuing, so listeners and storage see the server's time,
      // not the submitter's.
      anEvent.setDate(new Date());
    }

    //   check if we are in the process of shutdown here

    if (!mIsShuttingDown) {

      // Events arriving while suspended are held back until resume().
      try {
        // While suspended, events are held in mSuspendedEventQueue and not processed until
        // resume(). This path still returns true because the event has been accepted.
        synchronized(mSuspendedEventQueue) {
          if(isSuspended()) {
            mSuspendedEventQueue.addLast(anEvent);
          }
          else
            addEvent(false, anEvent);
        }

      }
      catch(RPCException rpce) {
        // isSuspended() is a local call here.
      }

      return true;
    }
    else {
      if (Logger.isWarnEnabled(this)) {
        Logger.warn(
            ROXMessageManager.messageAsString("event.EVENT_REJECTED"), this);
      }
    }
    return false;
  }


  /**
   * Get the next event from the queue and remove it while doing so.
   * @return the next event
   * @exception NoSuchElementException if there are no events
   */
  protected ROXEvent getNextEvent() throws NoSuchElementException {
    ROXEvent anEvent;
    synchronized(mEventQueue) {
      // LinkedList.removeFirst() throws NoSuchElementException on an empty queue, so callers must
      // handle it or check first.
      anEvent = (ROXEvent)mEventQueue.removeFirst();
      if (Logger.isDebugEnabled(this)) {
        Logger.debug("getNextEvent RETURNS " + anEvent, this);
      }
    }
    return anEvent;
  }


  /**
   * Gets all events from the queue and empties it.
   * @return a list of all queued events
   */
  protected LinkedList getEvents() {
    LinkedList events;
    synchronized(mEventQueue) {
      // Copy and clear happen under one lock, so an event added concurrently lands either in the
      // returned list or in the queue, never in both and never lost.
      events = (LinkedList)mEventQueue.clone();
      mEventQueue.clear();
    }
    return events;
  }



  /**
   * Stores an event on the queue.
   * @param addToFront whether to put the event at the head of the queue
   * @param inEvent the new event to queue
   */
  protected void addEvent(boolean addToFront, ROXEvent inEvent) {
    synchronized(mEventQueue) {
      if (addToFront) {
        // Putting an event at the head makes it the next one handed out by getNextEvent().
        mEventQueue.addFirst(inEvent);
      }
      else {
        mEventQueue.addLast(inEvent);
      }
    }
  }


  /**
   * adds a linked list of events.
   * @param inEvents the new events to queue
   */
  protected void addEvents(LinkedList inEvents) {
    synchronized(mEventQueue) {
      // Appends in the list's own order, behind anything already queued.
      mEventQueue.addAll(inEvents);
    }
  }



  /**
   * Clears the specified map, and fills it with the current listeners.<br>&nbsp;
   * @param inoutMap the map both to be the "container" of the return value, and to be
   * zeroed out before get.
   */
  protected void getListeners(HashMap inoutMap) {
    // Fills a snapshot so the caller can iterate listeners without holding the mListeners lock.
    // Listeners added or removed later are not reflected.
    inoutMap.clear();
    synchronized(mListeners) {
      inoutMap.putAll(mListeners);
    }
  }



  /**
   * Persists a single event to the database.
   * @param inEvent the item to store
   */
  protected void store(ROXEvent inEvent) {

    if (Logger.isDebugEnabled(this)) {
      Logger.debug("store(" + inEvent + ")", this);
    }

    try {
      // A failed save is only logged. The event is not retried and the caller is not told.
      inEvent.save(this);
    }
    catch (Exception e) {
      if (Logger.isErrorEnabled(this)) {
        Logger.error(ROXMessageManager.
                     messageAsString("event.STORE_ERROR",
                                     new Object[]{inEvent.toString(), e.toString()}),
                     e, this);
      }
    }
  }


  /**
   * queries the persistence layer for events that fit the example event elements
   * passed in, and returns then as a vector of results..
   * @param   inExamples the examples to use for the query
   * @param   inOrderClause the ORDER BY clause to be given to the Query, if
   *          requested
   * @param   prefetchData whether the server should fetch "extra" data
   *          needed to populate this event - i.e. host name, package
   *          name, etc.
   * @return  a Vector containing the results
   * @throws  NotificationManagerException if a problem occured performing
   *          the query
   * @throws  EmptyQueryException if no rows would be returned by the query
   * @see     RetrieveObjectsWhereClauseQuery
   */
  protected Vector internalQuery(Vector inExamples,
                                 String inOrderClause,
                                 boolean prefetchData)
      throws NotificationManagerException,
      EmptyQueryException {
    if (null == inExamples) {
      throw new NotificationManagerException("event.NULL_EXAMPLE_LIST");
    }

    if (Logger.isDebugEnabled(this)) {
      Logger.
          debug(inExamples.size() + " input examples sent to query",
                this);
    }

    Vector outList = new Vector();

    // Builds one WHERE clause from all examples. Non-empty subclauses are each wrapped in
    // parentheses and joined with OR, and empty ones are skipped without adding an OR. For
    // example, subclauses "a=1" and "b=2" with DEFAULT_SORT give "WHERE (a=1) OR (b=2) ORDER BY
    // c_eventdate". With no subclause at all (no examples, or none with criteria) no WHERE is
    // written, so every event matches.
    String whereClause = "WHERE ";
    boolean orNeeded = false;
    Enumeration e = inExamples.elements();
    while (e.hasMoreElements()) {
      Object obj = e.nextElement();
      ROXEventFactory queryObject = null;
      try {
        // Cast to an object that knows how to prepare itself
        // for persist.
        ROXEventFactoryInterface rox = (ROXEventFactoryInterface)obj;

        if (Logger.isDebugEnabled(this)) {
          Logger.debug("Acting on input example " + rox, this);
        }

        queryObject = rox.prepareForPersist();
        String subClause = queryObject.getWhereSubclause();

        if (subClause.length() != 0) {
          if (orNeeded) {
            whereClause = whereClause + " OR ";
          }
          else {
            orNeeded = true;
          }

          whereClause += "(" + subClause + ")";
          if (Logger.isDebugEnabled(this)) {
            Logger.
                debug("Found subclause: " +
                      subClause + " yielding: " + whereClause, this);
          }
        }
        else {
          if (Logger.isDebugEnabled(this)) {
            Logger.
                debug("Subclause for " + queryObject + " empty", this);
          }
        }
      }
      catch (ClassCastException cce) {
        // Every element of inExamples must implement ROXEventFactoryInterface. The first one that
        // does not aborts the whole query.
        throw new NotificationManagerException(
            "event.CAST_ERROR", new Object[]{obj.toString(),
            "ROXEventFactoryInterface"});
      }
    }

    if (!orNeeded) {
      whereClause = "";
    }

    // The order clause is appended verbatim after the last subclause, with one separating space.
    whereClause += " " + inOrderClause;

    try {

      if (Logger.isDebugEnabled(this)) {
        Logger.debug("Final WHERE clause: " + whereClause, this);
      }

      RetrieveObjectsWhereClauseQuery roq =
          new RetrieveObjectsWhereClauseQuery(mApplication.
          getPMSubsystem().
          getDefaultDatabase(),
          mApplication.
          getPMSubsystem()
          .
          getClassMap(ROXEventFactory.class.getName()),
          whereClause);
      roq.runQuery();

      QueryResults theResults = roq.getQueryResults();
      if (null == theResults) {
        throw new NotificationManagerException("event.NULL_QUERY");
      }

      if (Logger.isDebugEnabled(this)) {
        Logger.debug(theResults.getSize() + " records selected", this);
      }

      while (theResults.hasNext()) {
        ROXEventFactory ref = (ROXEventFactory)theResults.next();
        if (Logger.isDebugEnabled(this)) {
          Logger.debug("Add result: " + ref + "(" + ref.getObjectID() + ")",
                       this);
        }

        ROXEvent rox = ref.instantiate();

        if (Logger.isDebugEnabled(this)) {
          Logger.debug("Created: " + rox, this);
        }

        // Each prefetch does its own lookup per result, so a large result with prefetch costs one
        // lookup per event.
        if (prefetchData) {
          rox.doLookup();
        }

        outList.add(rox);
      }

    }
    catch (UnsupportedSubsystemException use) {
      throw new NotificationManagerException("event.PM_REQUIRED");
    }
    catch (Exception e1) {
      throw new NotificationManagerException("event.QUERY_ERROR", e1);
    }

    // An empty result is reported as an exception, never as an empty Vector. Callers that accept
    // no rows must catch EmptyQueryException.
    if (outList.size() == 0) {
      throw new EmptyQueryException("event.ZERO_ROWS", new Object[]{whereClause});
    }

    return outList;

  }


  /** Returns the results of the query.
   * @param   inExamples the deatils for the query
   * @return a Vector of results; "extra" data fields, i.e. host
   *          name or view name, are not fetched.
   * @throws EmptyQueryException if the query returns no results.
   */
  public Vector query(Vector inExamples)
      throws
      RPCException,
      NotificationManagerException,
      EmptyQueryException {
    return query(inExamples, false);
  }



  /**
   * Returns the results of the query.
   * @param   inExamples the deatils for the query
   * @param   inPrefetchData whether the server should fetch "extra"
   *          data along with the timestamp, type, etc for this object,
   *          such as plan names, host names, etc.
   * @return  a Vector of results
   * @throws EmptyQueryException if the query returns no results.
   */
   public Vector query(Vector inExamples,
                       boolean inPrefetchData)
      throws
      RPCException,
      NotificationManagerException,
      EmptyQueryException {
    return internalQuery(inExamples, DEFAULT_SORT, inPrefetchData);
  }



  /**
   * Returns the results of the query.
   * @param   inExamples the deatils for the query
   * @return an array of results; "extra" data fields, i.e. host
   *          name or view name, are not fetched.
   * @throws EmptyQueryException if the query returns no results.
   */
  public ROXEvent[] query(ROXEvent[] inExamples)
      throws
      RPCException,
      NotificationManagerException,
      EmptyQueryException {
    Vector input = new Vector();
    for(int i=0;i<inExamples.length;i++) {
      input.add(inExamples[i]);
    }
    Vector result = internalQuery(input,DEFAULT_SORT,false);

    // internalQuery never returns an empty Vector, so the result fills the one-slot array or a
    // larger one is allocated, and no trailing null slot is left.
    return (ROXEvent[])result.toArray(new ROXEvent[1]);
  }


  /**
   * Registers this manager's RPC interface with the RPCManager.
   * @param inRPCManager the RPC manager to tell it what to dispatch
   * @throws RPCException if there is an error registering it all.
   */
  public void registerRPCInterfaces(RPCManager inRPCManager)
      throws RPCException {

    inRPCManager.
        registerService(NotificationRPCInterface.class,
                        this);

  }

  /**
   * @return the application that this subsystem sits within.
   */
  public Application getApp() {
    return mApplication;
  }


  /**
   * Initializes the internal rule manager.
   */
  protected void initializeRuleManager()
      throws UnsupportedSubsystemException,
      RuleException,
      RPCException,
      TransportException,
      ConfigurationException {

    RPCManager rpc = mApplication.getNetSubsystem().getRPC();

    ActionFactoryRegistry registry = new ActionFactoryRegistry();

    // Mail server, subject and sender are read once here. Later configuration changes do not reach
    // the registered email factory.
    registry
        .registerFactory("EMAIL",
                         new EmailActionFactory(getConfigurationAsString("note.notificationMailServer"),
                                                getConfigurationAsString("note.notificationSubject"),
                                                getConfigurationAsString("note.notificationSender")));

    mRuleManager = new RuleManager(this,rpc,registry);
  }


  // from NotificationRPCInterface
  public Vector queryRunningPlans(int inMaxBeans)
      throws RPCException, NotificationManagerException {

    NotificationQuery query = new NotificationQuery(this);
    return query.queryRunningPlans(null,inMaxBeans);
  }

  public Vector queryRunningOrCompletedPlans(
      String inPlanName,int inMinimumBeans)
      throws RPCException, NotificationManagerException {
    //
    // Rather than retrieve all of the running plans and then
    // then query for *all* completed, we do it in two steps
    // instead: query for running plans, return if there are
    // enough beans to satisfy the request.  Otherwise, query
    // for the number of completed plans needed to satisfy
    // the request.
    NotificationQuery query = new NotificationQuery(this);
    // Running plans are fetched without limit first, then topped up with completed ones. For
    // example, with inMinimumBeans 10 and 4 running, 6 completed are requested and at most 6
    // appended. If 12 are running, all 12 are returned.
    Vector runningPlanBeans = query.
        queryRunningPlans(inPlanName,Integer.MAX_VALUE);

    if (runningPlanBeans.size()<inMinimumBeans) {
      query = new NotificationQuery(this);
      Vector completedPlanBeans = query.
          queryCompletedPlans(inPlanName,inMinimumBeans-runningPlanBeans.size());

      Iterator completedIt = completedPlanBeans.iterator();
      // The loop stops at inMinimumBeans even if the completed query returned more than requested.
      while (runningPlanBeans.size()<inMinimumBeans && completedIt.hasNext()) {
        runningPlanBeans.add(completedIt.next());
      }
    }
    return runningPlanBeans;
  }

  public Vector queryRunningOrCompletedDiffs(int inMinimumBeans)
      throws RPCException, NotificationManagerException {
    //
    // Rather than retrieve all of the running diffs and then
    // then query for *all* completed, we do it in two steps
    // instead: query for running diffs, return if there are
    // enough beans to satisfy the request.  Otherwise, query
    // for the number of completed diffs needed to satisfy
    // the request.
    NotificationQuery query = new NotificationQuery(this);
    // Same two-step top-up as queryRunningOrCompletedPlans. With inMinimumBeans 5 and 2 running
    // diffs, 3 completed diffs are requested.
    Vector runningDiffBeans = query.
        queryRunningDiffs(Integer.MAX_VALUE);

    if (runningDiffBeans.size()<inMinimumBeans) {
      query = new NotificationQuery(this);
      Vector completedDiffBeans = query.
          queryCompletedDiffs(inMinimumBeans-runningDiffBeans.size());

      Iterator completedIt = completedDiffBeans.iterator();
      while (runningDiffBeans.size()<inMinimumBeans && completedIt.hasNext()) {
        runningDiffBeans.add(completedIt.next());
      }
    }
    return runningDiffBeans;
  }


  public Vector queryRunningDiffs(int inMaxBeans)
      throws RPCException, NotificationManagerException {

    NotificationQuery query = new NotificationQuery(this);
    return query.queryRunningDiffs(inMaxBeans);
  }

  public Vector queryHostHistory(final HostID inHostID) throws RPCException,
      NotificationManagerException {

    // A null host is rejected before any query object is built.
    if (null == inHostID) {
      throw new NullPointerException();
    }

    NotificationQuery query = new NotificationQuery(this);
    return query.queryHostHistory(inHostID);
  }

  public Vector queryIncompleteStepEvents(final TaskID inTaskID)
      throws NotificationManagerException {
    NotificationQuery query = new NotificationQuery(this);
    return query.queryIncompleteStepEvents(inTaskID);
  }

  public Vector queryStepEvents(StepID inStepID, String[] inEventTypes) throws NotificationManagerException {
        NotificationQuery query = new NotificationQuery(this);
        return query.queryStepEvents(inStepID, inEventTypes);
    }

  // methods for implementing the custom query system

  public Collection executeCustomQuery(Collection inDomainDefinition,
                                       Collection inDomainLimitation,
                                       CustomQueryRemover inRemover,
                                       Comparator inSorter,
                                       CustomQueryRestricter inRestricter)
      throws NotificationManagerException {
    //
    // Select the objects that will make up the input domain of the query.
    Vector domain = selectCustomQueryObjects(inDomainDefinition);
    // An empty domain returns at once, so the limiter, sorter and restricter are not applied, and
    // inRestricter never sees an empty input.
    if (domain.isEmpty()) {
      if (Logger.isDebugEnabled(this)) {
        Logger.debug("Custom query domain is empty",this);
      }
      return domain;
    }
    else {
      if (Logger.isDebugEnabled(this)) {
        Logger.debug("Custom query domain size is "+domain.size(),this);
      }
    }
    //
    // LIMIT THE DOMAIN (OPTIONAL)
    if (null != inDomainLimitation && !inDomainLimitation.isEmpty()) {
      Vector limits = selectCustomQueryObjects(inDomainLimitation);
      if (Logger.isDebugEnabled(this)) {
        Logger.debug("Custom query limiter size is "+limits.size(),this);
      }
      if (!limits.isEmpty()) {
        // Each domain event is tested against every limit event and removed when any pair matches.
        // inRemover must be non-null whenever the limitation yields results.
        Iterator limitIterator = limits.iterator();
        while (limitIterator.hasNext()) {
          Iterator domainIterator = domain.iterator();
          ROXEvent limitObject = (ROXEvent)limitIterator.next();
          while (domainIterator.hasNext()) {
            ROXEvent domainObject = (ROXEvent)domainIterator.next();
            if (inRemover.removeFromDomain(domainObject,limitObject)) {
              domainIterator.remove();
            }
          }
        }
      }
    }
    //
    // SORT THE OUTPUT (OPTIONAL)
    if (null != inSorter) {
      // Sorting happens before restriction, so the restricter receives the events in sorter order.
      Collections.sort(domain,inSorter);
    }
    
    // RESTRICT THE OUTPUT (OPTIONAL)
    if (null != inRestricter) {
      return inRestricter.restrictOutput(domain);
    }
    return domain;
  }

  /**
    * Runs a query for each collection of examples in inSelectionCollection
    * and gathers all results.
    */
    protected Vector selectCustomQueryObjects(Collection inSelectionCollection)
        throws NotificationManagerException {
        Vector selection = new Vector();
        Iterator selectionDefiners = inSelectionCollection.iterator();

        while(selectionDefiners.hasNext()) {
            Collection selectionDefiner = null;
            try {
                // Each element of inSelectionCollection must itself be a Collection of examples.
                // Otherwise IllegalArgumentException is thrown, not NotificationManagerException.
                selectionDefiner = (Collection)selectionDefiners.next();
            }
            catch(ClassCastException cce) {
                throw new IllegalArgumentException(
                    ROXMessageManager.messageAsString("event.BAD_QUERY_DEFINITION"));
            }
            Vector definerVector;

            // A non-Vector collection is copied into a Vector because internalQuery only accepts a
            // Vector.
            if(selectionDefiner instanceof Vector)
                definerVector = (Vector)selectionDefiner;
            else
                definerVector = new Vector(selectionDefiner);

            try {
                // Results from each definer are appended in turn. Each block is sorted by event
                // date on its own, the combined list is not globally sorted, and an event matched
                // by two definers appears twice.
                selection.addAll(internalQuery(definerVector, DEFAULT_SORT,false));
            }
            catch(EmptyQueryException eqe) {
                //we do nothing here, this is ok.  Unfortunately, we have to
                //do this because internalQuery doesn't allow zero length queries
                //which in this case perfectly valid.
            }
        }

        return selection;
    }





  public void reset() {
     if (Logger.isDebugEnabled(this)) {
       Logger.debug("Resetting notification manager...", this);
     }
     // Clears listeners and the main queue only. Suspended events and the suspended flag are left
     // as they are.
     synchronized(mListeners) {
       mListeners.clear();
     }
     synchronized(mEventQueue) {
       mEventQueue.clear();
     }
  }

  // local helper methods

  /**
   * Gets the URL to the notifications system.
   * @return a String containing a URL to the system.
   */
  public String getUrl()
      throws ConfigurationException {
    StringBuffer url = new StringBuffer();
    // Configure http or https correctly:
    boolean httpsInUse = getConfigurationAsBoolean("note.https");
    url.append(httpsInUse ? "https://" : "http://");
    url.append(getConfigurationAsString("note.url")).append("/");
    url.append(getConfigurationAsString("note.notificationsurl"));
    return url.toString();
  }


  // from com.ellebex.rolloutexpress.Subsystem

 /**
  * @return a unique name for this subsytem
  */
 public String getSubsystemName() {
   return ROXMessageManager.messageAsString("event.SUBSYSTEM_NAME");
 }


 /**
  * @return whether or not looking up this object should be done, or
  *         if this system should simply assume that what was passed is correct.
  */
 public boolean performLookup() {
   // Lookups are skipped once shutdown has begun.
   return !mIsShuttingDown;
 }


  /** Called when thread's queue is empty, as far as it knows. */
  void queueEmpty() {
    // Wakes a suspend() call blocked on mEventQueue. The flag is set under the same lock that
    // suspend() holds while it tests the flag.
    synchronized(mEventQueue) {
      mIsQueueEmpty = true;

      mEventQueue.notify();
    }
  }


  /**
  * Suspend the notification manager's event processing queue
  * The call will not return until the event processing queue
  * has been flushed.
  */
  public void suspend() throws RPCException {

    // Suspension is supported only on the server.
    if(!mServerFlag)
      throw new UnsupportedOperationException(
                  ROXMessageManager.messageAsString("event.SERVICE_UNAVAILABLE"));

    // The flag is set before draining, so events arriving from now on go to mSuspendedEventQueue
    // and the main queue can only shrink while we wait.
    synchronized(mSuspendedEventQueue) {
      synchronized(mSuspendLock) {
      mIsSuspended = new Boolean(true);
      }
    }

    // The wait is bounded to one second per pass so that a thread that dies without calling
    // queueEmpty() is still noticed. If interrupted, this returns without the flush being
    // confirmed.
    try {
      // If the thread dies, or the queue is completely flushed,
      // then we're out of here.
      synchronized(mEventQueue) {
        // Only a queueEmpty() report made after this reset counts, so a report from before
        // suspend() began cannot end the wait early.
        mIsQueueEmpty = false;
        // Waits until the main queue is empty and the thread has called queueEmpty() since
        // mIsQueueEmpty was reset, or until the thread has died. Both conditions are needed
        // because an empty queue alone can mean an event was just taken and is still being
        // processed.
        while(mThread.isAlive() && (!mEventQueue.isEmpty() || !mIsQueueEmpty)) {
          // Wake up every second to recheck the queue.
          mEventQueue.wait(1000);
        }
      }
    }
    catch(InterruptedException ie) {
      // Stop waiting if interrupted.
    }
    if (Logger.isDebugEnabled(this)) {
      Logger.debug("Suspended",this);
    }
  }

  /**
  * Resume the notification manager's event processing queue
  */
  public void resume() throws RPCException {

    // Resume is supported only on the server, matching suspend().
    if(!mServerFlag)
      throw new UnsupportedOperationException(
                  ROXMessageManager.messageAsString("event.SERVICE_UNAVAILABLE"));

    // The flag is cleared and the held events are moved while both queue locks are held. Held
    // events go behind anything already queued and keep their arrival order, so no event is seen
    // in both queues or in neither.
    synchronized(mSuspendedEventQueue) {
      synchronized(mEventQueue) {
        synchronized(mSuspendLock) {
          mIsSuspended = new Boolean(false);
          // Events that notify() put aside while suspended rejoin the main queue here, and nowhere
          // else.
          mEventQueue.addAll(mSuspendedEventQueue);
          mSuspendedEventQueue.clear();
        }
      }
    }
    if (Logger.isDebugEnabled(this)) {
      Logger.debug("Resumed",this);
    }
  }

  /**
  * Checks whether or not the notification manager is suspended
  * @return <code>true</code> if the notification manager is
  * suspended
  */
  public boolean isSuspended() throws RPCException {
     synchronized(mSuspendLock) {
       return mIsSuspended.booleanValue();
     }
  }

  /**
  * @return the number of events in the queue, including those held
  * back while suspended.
  */
  public int queueSize() {
    int eventCount = 0;
    synchronized(mEventQueue) {
      eventCount = mEventQueue.size();
    }
    // The count includes events held back by suspension, so it can be non-zero while nothing is
    // being processed.
    synchronized(mSuspendedEventQueue) {
      eventCount += mSuspendedEventQueue.size();
    }
    return eventCount;
  }

  public RuleManager getRuleManager() {
    return mRuleManager;
  }

}
