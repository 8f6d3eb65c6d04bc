package com.ellebex.rolloutexpress.executor.eventhandlers;

import com.ellebex.rolloutexpress.event.ROXEvent;
import com.ellebex.rolloutexpress.event.ROXStepAbortEvent;
import com.ellebex.rolloutexpress.event.ROXStepCompleteEvent;
import com.ellebex.rolloutexpress.event.ROXStepStartEvent;
import com.ellebex.rolloutexpress.event.ROXTaskAbortEvent;
import com.ellebex.rolloutexpress.event.ROXTaskAbortRequestedEvent;
import com.ellebex.rolloutexpress.event.ROXTaskTimeoutEvent;
import com.ellebex.rolloutexpress.executor.PlanExecutorMessages;
import com.ellebex.rolloutexpress.executor.TaskInfo;
import com.ellebex.rolloutexpress.message.ROXMessageManager;
import com.ellebex.rolloutexpress.net.rpc.CommandException;
import com.ellebex.rolloutexpress.persist.PersistenceManager;
import com.ellebex.rolloutexpress.persist.PersistentObject;
import com.ellebex.rolloutexpress.persist.Transaction;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.map.exception.ClassMapException;
import com.ellebex.rolloutexpress.persist.query.exception.QueryException;
import com.ellebex.util.logger.Logger;

import java.sql.SQLException;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * Underlying architecture for all handlers of events which
 * happen inside of plan steps.  This class defines methods
 * for event handlers and dispatches events to them
 * via the static processEvent method.<br/>
 *
 * Handlers use addObjectToSave(PersistentObject) to set up the
 * objects they want persisted.<br/>
 *
 * The objects collected by a handler are saved in a single
 * transaction.<br/>
 *
 */
public abstract class EventHandlerBase implements PlanExecutorMessages {
	
	/**
	 * Keyed by object ID, so adding the same object twice keeps one entry and saves it once.
	 * Hashtable rejects null keys, so an object with a null ID throws NullPointerException.
	 */
	private Hashtable mObjectsToSave = new Hashtable();
	
	private PersistenceManager mPM;
	
	
	/**
	 * Holds one shared handler instance per event class name. Each handler's mObjectsToSave is
	 * reused on every event, which is why processEvent is synchronized.
	 */
	private static Hashtable sHandlers = new Hashtable();
	
	/**
	 * Read and set only inside the synchronized processEvent, so the table is filled once.
	 */
	private static Boolean sHandlersInitialized = new Boolean(false);
	
	/**
	 * The logger category used for diagnostics
	 * on events and EventHandlerBase.
	 */
	public static final String LOGGER_EVENTHANDLER =
			"executor.eventhandlers";
	
	
	/**
	 * Adds a persistent object to the list that will be 
	 * persisted upon successful return from any handleEvent
	 * operation.  The Collection passed to afterSave
	 * will contain all of the objects added with this method.
	 */
	protected void addObjectToSave(PersistentObject inPO) {
		
		mObjectsToSave.put(inPO.getObjectID(), inPO);
		
	}
	
	
	private void setPersistenceManager(PersistenceManager inPM) {
		mPM = inPM;
	}
	
	
	protected PersistenceManager getPersistenceManager() {
		return mPM;
	}
	
	
	/**
	 * When handling events, a handler should examine 
	 * the event, and update the affected objects.<br/>
	 *
	 * This method is implemented in descending classes
	 * with logic that is specific to a sub handler.<br/>
	 *
	 * For objects that should be persisted, they must
	 * do so by using addObjectToSave in their implemented
	 * method.<br/>
	 *
	 * The TaskInfo is passed in as the context.
	 */
	protected abstract void handleEvent(ROXEvent inEvent,
			TaskInfo inTaskInfo)
	throws CommandException;
	
	
	/**
	 * Static methods are hidden, not overridden. initializeHandlers calls this through each
	 * subclass name, so each handler's own declaration names the event class it handles.
	 */
	protected static String getRegisterClassName() {
		return Object.class.getName();
	}
	
	
	/**
	 * Keys must equal the event's runtime class name exactly. A second put with the same key
	 * replaces the earlier handler.
	 */
	private static void initializeHandlers() {
		
		// map event class names to their handlers
		sHandlers.put(
				TaskStartEventHandler.getRegisterClassName(),
				new TaskStartEventHandler());
		sHandlers.put(
				TaskCompleteEventHandler.getRegisterClassName(),
				new TaskCompleteEventHandler());
		sHandlers.put(
				PreflightCompleteEventHandler.getRegisterClassName(),
				new PreflightCompleteEventHandler());
		sHandlers.put(
				ROXTaskAbortRequestedEvent.class.getName(),
				new TaskAbortRequestedEventHandler());
		sHandlers.put(
				ROXTaskAbortEvent.class.getName(),
				new TaskAbortEventHandler());
		sHandlers.put(
				ROXTaskTimeoutEvent.class.getName(),
				new TaskTimeoutEventHandler());
		sHandlers.put(
				ROXStepStartEvent.class.getName(),
				new StepStartEventHandler());
		sHandlers.put(
				ROXStepCompleteEvent.class.getName(),
				new StepCompleteEventHandler());
		sHandlers.put(
				ROXStepAbortEvent.class.getName(),
				new StepAbortEventHandler());
		sHandlers.put(
				StepFailedEventHandler.getRegisterClassName(),
				new StepFailedEventHandler());
		
		sHandlersInitialized = new Boolean(true);
		
	}
	
	
	/**
	 * Allows an EventHandler to prescan the TaskInfo
	 * or anything else before the event is 
	 * processed.<br/>
	 *
	 * If this method returns true, processing will continue,
	 * otherwise, no more processing occurs.<br/>
	 *
	 * This method exists to allow quick discards.
	 */
	protected boolean beforeHandle(TaskInfo inTaskInfo, ROXEvent inEvent)
	throws CommandException {
		return true;
	}
	
	
	/**
	 * Called once saving of objects is complete.
	 * 
	 * @throws CommandException if the handler failed.
	 */
	protected void afterSave(TaskInfo inTaskInfo, ROXEvent inEvent, final Collection inObjectsSaved)
	throws CommandException {
	};
	
	
	/**
	 * Define the entry point of the event processing.  This
	 * is where the handlers are called, so that logic for
	 * all handlers is set up regarding how the handlers
	 * are to work.
	 */
	public static synchronized void processEvent(
			TaskInfo inTaskInfo, 
			ROXEvent  inEvent, 
			PersistenceManager inPM) {
		
		if (!sHandlersInitialized) {
			initializeHandlers();
		}
		
		// The lookup is by exact class, so a subclass of a registered event finds no handler and
		// is ignored.
		EventHandlerBase handler = 
				(EventHandlerBase)sHandlers.get(inEvent.getClass().getName());
		
		// if the handler is null, it's an unknown event, so skip
		if (null == handler)
			return;
		
		try {
			
			// Cleared first so that objects collected for the previous event are not saved again.
			handler.mObjectsToSave.clear();
			
			if (handler.beforeHandle(inTaskInfo, inEvent)) {
				
				// Set only when handling proceeds. A discarded event leaves the previous manager
				// in place.
				handler.setPersistenceManager(inPM);
				
				handler.handleEvent(inEvent, inTaskInfo);
				// Objects are saved only if handleEvent returns normally. If it throws, nothing
				// collected for this event is persisted.
				handler.saveObjects();
				
				// afterSave is reached only after the transaction succeeded, and receives the same
				// collection that was saved.
				handler.afterSave(inTaskInfo, inEvent, handler.mObjectsToSave.values());
			}
		} catch (CommandException ce) {
			
			// Only CommandException is caught and logged, so the caller never sees it. Runtime
			// exceptions propagate out of processEvent.
			if (Logger.isErrorEnabled(EventHandlerBase.class)) {
				Logger.error(
						ROXMessageManager.messageAsString("pe.EVENTHANDLER_PROBLEM", 
								new Object [] {inEvent.toString(),
								inTaskInfo.toString()}),
								ce, EventHandlerBase.class);
			}
			
		}
		
	}
	
	
	/**
	 * Every object collected for one event is saved in a single transaction.
	 */
	protected void saveObjects()
	throws CommandException {
		
		getPersistenceManager()
		.getTransactionManager()
		.transact(new EventHandlerTransaction(mObjectsToSave.values()));
		
	}
	
	
	private static final class EventHandlerTransaction
	implements Transaction {
		
		private Collection mObjects;
		
		
		private EventHandlerTransaction(Collection inObjects) {
			
			// This is the live values view of the handler's table, not a copy.
			mObjects = inObjects;
		}
		
		public Object execute()
		throws ClassMapException, SQLException, PersistenceManagerException, QueryException {
			
			if (Logger.isDebugEnabled(EventHandlerBase.LOGGER_EVENTHANDLER)) {
				Logger.debug("In EventHandlerBase, saving objects:\n"+
						mObjects, EventHandlerBase.LOGGER_EVENTHANDLER);
			}
			
			// Save order follows Hashtable iteration, not the order in which objects were added.
			Iterator i = mObjects.iterator();
			
			while (i.hasNext()) {
				
				PersistentObject po = (PersistentObject)i.next();
				
				
				if (Logger.isDebugEnabled(EventHandlerBase.LOGGER_EVENTHANDLER)) {
					Logger.debug("saving object "+po,
							EventHandlerBase.LOGGER_EVENTHANDLER);
				}
				
				po.save();
			}
			return null;
		}
		
	}
	
	
}
