package com.ellebex.rolloutexpress;

import com.ellebex.rolloutexpress.command.stickydata.BagID;
import com.ellebex.rolloutexpress.command.stickydata.StickyInterface;
import com.ellebex.rolloutexpress.message.ROXMessage;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.net.rpc.RPCManager;
import com.ellebex.rolloutexpress.systemmodel.userdb.JobInfo;
import com.ellebex.rolloutexpress.systemmodel.userdb.Session;
import com.ellebex.rolloutexpress.systemmodel.userdb.SessionTable;
import com.ellebex.rolloutexpress.systemmodel.userdb.TaskPermission;
import com.ellebex.rolloutexpress.systemmodel.userdb.UserID;
import com.ellebex.util.collections.CollectionUtil;
import com.ellebex.util.collections.Mapper;
import com.ellebex.util.logger.Logger;
import com.ellebex.util.threads.ContextThread;
import com.ellebex.util.threads.RunnableContext;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.AccessController;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
 * <code>Subsystem</code> is an abstraction for a "sub-application", a
 *              module that can be instantiated and omitted on demand.  Each
 *              sub-system has an ID, has to provide configuration
 *              information, and can register its RPC interfaces.
 *              <p>
 *		<b>NOTE:</b> the main Application is also a
 *		<code>Subsystem</code> in an abstract sense.
 */
public abstract class Subsystem {
	private static final String SUBSYSTEM_NAME = "System";

	/**
	 * The interval, in milliseconds, between checks for stopped tasks
	 * during a shutdown.
	 */
	private static final int SHUTDOWN_WAIT_INTERVAL = 2000;

	/**
	 * The prefix of any method name that is supposed to return a
	 * configuration object to be used generically by the application.
	 */
	public static final String CONFIG_METHOD_PREFIX = "getConfig";

	/**
	 * Application from which this subsystem is instantiated.
	 */
	protected Application mApplication;

	/**
	 * ID of the subsystem.
	 */
	protected SubsystemID mSubsystemID;

	/**
	 * Store configurations associated with this subsystem.
	 */
	protected DefaultConfiguration[] mDefaultConfigurations;

	/**
	 * Indicates if the subsystem is in the process of shutting down or not.
	 */
	protected boolean mIsShuttingDown = false;

	/**
	 * The currently running tasks for this subsystem.
	 */
	private HashMap mRunningTasks = new HashMap();

	/**
	 * These are the tasks that are in the process of stopping.  The
	 * shutdown will only return when there are no more stopping tasks.
	 * No new tasks can be added while shutting down.
	 */
	private HashMap mStoppingTasks = new HashMap();

	/**
	 * Add the configuration information of this subsystem to the given
	 *      table, indexed by the configuration file name.
	 *
	 * @param inTable the hashtable of StringBuffers that will hold the
	 *      data; this table will be indexed by the configuration file
	 *      name.
	 * @param inSubsystemClass s subclass of Subsystem that will
	 *      be loaded and have its configuration added to inTable
	 *
	 * @throws ConfigurationException if anything weird happens
	 */
	public static void addConfigurationForSubsystem(Hashtable inTable,
			Class inSubsystemClass)
		throws ConfigurationException
	{
		// If construction fails, a catch below rethrows, so the code after the try always has an
		// instance.
		Subsystem subsystemObj = null;
		
		try {
			// need to look at all the constructors for this class and
			// find the default (no argument) constructor

			// first get all the constructors
			Constructor construct[] = 
				inSubsystemClass.getDeclaredConstructors();

			// now search for the no-argument constructor we need
			Constructor noArgConstructor = null;
			// getDeclaredConstructors also returns non-public constructors, so a private
			// no-argument one is found.
			for(int k=0; k<construct.length; k++) {
				if (construct[k].getParameterTypes().length == 0) {
					// this constructor is correct
					noArgConstructor = construct[k];
					break;
				}
			} // end searching for correct constructor

			if (noArgConstructor == null) {
				throw new ConfigurationException("Default " +
						"constructor not found for:" +
						inSubsystemClass.getName());
			}

			// Without this, a protected or private constructor would make newInstance throw
			// IllegalAccessException.
			noArgConstructor.setAccessible(true);
			// The instance is used only to read defaults and documentation. Without an
			// Application, getConfigurationFileName falls back to the global default file name.
			subsystemObj = (Subsystem) noArgConstructor.newInstance(null);
		} catch (IllegalAccessException e) {
			Logger.error("Cannot create no-argument instance of " +
                "subsystem "+inSubsystemClass.getName()+ 
                "for configuration file generation.", e,
				Subsystem.class.getName());
			throw new ConfigurationException("Cannot create no-argument "+
                "instance of subsystem "+inSubsystemClass.getName()+ 
                "for configuration file generation.", e);
		} catch (InstantiationException e) {
			Logger.error("Cannot create no-argument instance of " +
                "subsystem "+inSubsystemClass.getName()+
                "for configuration file generation.", e, 
				Subsystem.class.getName());
			throw new ConfigurationException("Cannot create no-argument "+
                "instance of subsystem "+inSubsystemClass.getName()+
                "for configuration file generation.", e);
		} catch (InvocationTargetException e) {
			Logger.error("Cannot create no-argument instance of " +
                "subsystem "+inSubsystemClass.getName()+
                "for configuration file generation.", e, 
				Subsystem.class.getName());
			throw new ConfigurationException("Cannot create no-argument "+
                "instance of subsystem "+inSubsystemClass.getName()+
                "for configuration file generation.", e);
		}
		
		// get the filename, and if it's not in the hashtable, create it...
		String fileName = subsystemObj.getConfigurationFileName();
		// Subsystems sharing a file name append to the same buffer, in the order this method is
		// called for them.
		StringBuffer buffer = (StringBuffer) inTable.get(fileName);
		if (buffer == null) {
			buffer = new StringBuffer();
			inTable.put(fileName, buffer);
		}
		
		// now step through all the options and add them
		for (Enumeration e = subsystemObj.getConfigurationEnumeration();
				e.hasMoreElements(); ) {
			String configName = (String) e.nextElement();
			// These texts are written when the lookups below throw.
			String doc = "Mystery Variable FIXME";
			String val = "<operator must provide value>";
			
			try {
				doc = subsystemObj.getConfigurationDocumentation(
						configName);
			} catch (ConfigurationException confEx) {
				// nothing needs to be done here
			}
			
			// A RequiredConfiguration always throws here, so its entry is written with the
			// placeholder value.
			try {
				val = subsystemObj.getDefaultConfiguration(configName);
			} catch (ConfigurationException confEx) {
				// nothing needs to be done here
			}
			
			// here we have to handle multiline documentation
			BufferedReader reader = 
				new BufferedReader(new StringReader(doc));
			// Each documentation line becomes its own "# " line, so multi-line text stays
			// commented out. A StringReader throws IOException only after it is closed.
			try {
				while(true) {
					String line = reader.readLine();
					if (line == null) {
						break;
					} else {
						buffer.append("# "+line+
								System.getProperty(
								"line.separator"));
					}
				} // end copying documentation line by line
			} catch (IOException ioex) {
				// nothing needs to be done here
			}
			
			// Each entry ends up as its comment lines, then prefixedName=value, then one empty
			// separator line.
			String prefixedTag = subsystemObj.getPrefixedPropertyName(
					configName);
			buffer.append(prefixedTag+"="+val+
					System.getProperty("line.separator"));
			buffer.append(System.getProperty("line.separator"));
		}
	} // end addConfigurationForSubsystem()

	/**
	 * Constructor for a Subsystem that is aware of the application.
	 *
	 * @param inApplication the application
	 *
	 * @throws ConfigurationException if any configuration error occurs
	 *      in initializing this subsystem
	 */
	protected Subsystem(Application inApplication)
		throws ConfigurationException
	{
		// mApplication must be set before verifyConfiguration, because configuration lookups go
		// through it. The subsystem is added to the application only after verification succeeds.
		mApplication = inApplication;
		// getDefaultConfiguration is overridable and runs before the subclass constructor body, so
		// overrides must not depend on subclass fields.
		mDefaultConfigurations = getDefaultConfiguration();
		verifyConfiguration();
		mApplication.addSubsystem(this);
	} // end constructor()


	/**
	 * Constructor with an application and a specific SubsystemID
	 *
	 * @param inApplication the application
	 * @param subsystemID the ID of the subsystem
	 *
	 * @throws ConfigurationException if any configuration error occurs
	 *      in initializing this subsystem
	 */
	protected Subsystem(Application inApplication, SubsystemID subsystemID)
		throws ConfigurationException
	{
		// mSubsystemID is still null while the general constructor verifies and registers this
		// instance.
		this(inApplication); // call general constructor
		
		mSubsystemID = subsystemID;
    }


	/**
	 * Constructor used by subclasses that are not aware of the
	 *      inApplication during initialization.
	 */
	protected Subsystem() {
		// cache configuration info
		mDefaultConfigurations = getDefaultConfiguration();
	} // end constructor()


	/**
	 * Verify that this object has been initialized with valid information.
	 * This only works if getConfigXXX() functions have been defined.
	 *
	 * @throws ConfigurationException if the state of this object is
	 *      invalid in some way
	 */
	protected void verifyConfiguration()
		throws ConfigurationException
	{
		// getMethods returns only public methods, inherited ones included. The exclusions leave
		// out getConfigGenerator*, getConfigParser* and all getConfiguration* lookups.
		Method methods[] = getClass().getMethods();
		for (int i = 0; i < methods.length; i++) {
			try {
				// Every other public getConfig method is invoked with no arguments, so such
				// methods must take no parameters.
				if (methods[i].getName().startsWith(CONFIG_METHOD_PREFIX) &&
						!methods[i].getName().startsWith(
								"getConfigGenerator") &&
						!methods[i].getName().startsWith(
								"getConfigParser") &&
						!methods[i].getName().startsWith(
								"getConfiguration")) {
					verifySingleConfiguration( methods[i] );
				}
			} catch (InvocationTargetException iex) {
				// An exception thrown inside a getConfig method arrives wrapped in
				// InvocationTargetException. The first such failure aborts verification.
				throw new ConfigurationException(
						new ROXMessage("app.configuration_err_with_msg",
								getClass().getName()), iex);
			} catch (IllegalAccessException iex) {
				throw new ConfigurationException(
						new ROXMessage("app.configuration_err_with_msg",
								getClass().getName()), iex);
			}
		}
	} // end verify()


	/**
	 * Helper function to verify a single configuration method on this 
	 * subsystem...
	 */
	protected Object verifySingleConfiguration(Method inMethod)
		throws InvocationTargetException, IllegalAccessException
	{
		// verifyConfiguration ignores the result; the getter passes unless it throws.
		return inMethod.invoke(this);
	} // end verifySingleConfiguration()


	/**
	 * Get configuration information about this subsystem.  Subclasses
	 *      will like be required to override this method.
	 *
	 * @return subclass-independent configuration information
	 */
	protected DefaultConfiguration[] getDefaultConfiguration() {
		// A null result means no configuration: the enumeration is empty, default and
		// documentation lookups throw, and getCurrentConfiguration returns an empty map.
		return null; // no configuration for this subsystem
	} // end getDefaultConfiguration()


	/**
	 * Register the RPC interfaces exported by this subsystem.
	 *
	 * @param inRPCManager the manager to register the interfaces with
	 */
	public void registerRPCInterfaces( RPCManager inRPCManager )
		throws RPCException
	{
		// by default, no interfaces defined
	} // end registerRPCInterfaces()


	/**
	 * Check if this subsystem is currently shutting down (i.e has begun the
	 * shutdown process). 
	 */
	public boolean isShuttingDown() {
		return mIsShuttingDown;
	}
	
	/**
	 * Called before <code>shutdown()</code>.  Marks the subsystem as
	 * shutting down, so no new tasks can be started, and aborts all
	 * running tasks.
	 */
	public void prepareForShutdown()
		throws EllebexShutdownException 
	{
		if (Logger.isDebugEnabled(this)) {
			Logger.debug("PrepareforShutdown Called for Subsystem: " + 
				getSubsystemName(), this);
		}
		// Each task moves from the running map to the stopping map before it is aborted. Abort
		// only asks the task to stop, and shutdown() later waits on the stopping map.
		synchronized(mRunningTasks) {
			mIsShuttingDown = true;
			Iterator it = mRunningTasks.values().iterator();
			while (it.hasNext()) {
				SubsystemTaskInfo taskInfo = (SubsystemTaskInfo)it.next();
				ContextThread theTask = taskInfo.getThread();
				// Iterator.remove drops the entry while iterating the values view without a
				// ConcurrentModificationException.
				it.remove(); // get rid of this task, we are stopping it
				String taskName = theTask.getContext().getName();
				if (Logger.isDebugEnabled(this)) {
					Logger.debug("Stopping Subsystem Task: " + 
						taskName + 
						" because of subsystem shutdown", this);
				}
				// The entry stays here until subsystemTaskComplete removes it under this name, and
				// shutdown keeps waiting until then.
				mStoppingTasks.put(taskName, taskInfo);
				theTask.abort();
			}
		}
	}
	
	/**
	 * Waits until all stopping tasks of this subsystem have completed.
	 *
	 * @throws EllebexShutdownException if there are still running tasks
	 */
	public void shutdown()
		throws EllebexShutdownException
	{
		if (Logger.isDebugEnabled(this)) {
			Logger.debug("Shutdown Called for Subsystem: " + 
				getSubsystemName(), this);
		}
		// prepareForShutdown must run first: it empties the running map, and any task still in it
		// makes this throw.
		if (countTasks(mRunningTasks) > 0) {
			throw new EllebexShutdownException(new ROXMessage(
				"app.SHUTDOWN_CALLED_HAS_RUNNING_TASKS",
				new String[]{getSubsystemName()}));
		}
		try {
			// Polls every SHUTDOWN_WAIT_INTERVAL (2000 ms) with no upper bound. It returns only
			// once every stopping task has called subsystemTaskComplete, or early when
			// interrupted.
			while(countTasks(mStoppingTasks) > 0) {
				// wait until all the tasks are stopped
				Thread.sleep(SHUTDOWN_WAIT_INTERVAL);
			}
		} catch (InterruptedException ex) {
			// ignore it
		}
	}

	/**
	 * Returns the size of one of the task maps, read under the lock that guards them.
	 */
	private int countTasks(HashMap inTasks) {
		synchronized(mRunningTasks) {
			return inTasks.size();
		}
	}

	/**
	 * Start a named subsystem task in the RolloutExpress environment.  This
	 * function only be called when the subsystem is up and running.
	 * 
	 * This function will keep records of all subsystem tasks that are
	 * running, allowing for them to be stopped when appropriate (either
	 * by way of an explicit request to stop the task, or as part of
	 * a shutdown process).
	 *
	 * NOTE: this routine only sets up the subsystem abort logic, it is up
	 * to the task itself to periodically check if it should be aborted
	 * and then take appropriate actions to cleanly stop.
	 *
	 * @param inTask - the task to be run.  NOTE: This task must be
	 * 	identified by a unique name whose scope is within this subsystem
	 * @throws EllebexShutdownException if a task is attempted to be
	 * 	started after Shutdown has been called.
	 */
	public void startSubsystemTask(RunnableContext inTask)
		throws EllebexShutdownException, UnsupportedSubsystemException
	{
		synchronized(mRunningTasks) {
			if (Logger.isDebugEnabled(this)) {
				Logger.debug("Starting Subsystem Task: " + inTask.getName().toString(), this);
			}
			// The flag is read under the same lock prepareForShutdown sets it under, so no task
			// can be added after the running tasks have been aborted.
			if (mIsShuttingDown) {
				throw new EllebexShutdownException(new ROXMessage("app.REQUESTSHUTDOWN"));
			}
			// Create the new thread that will contain our runnable.  This
			// thread needs to run in the session so that permissions may be
			// done by the currently logged in user.
			SessionTable sessionTable = 
					mApplication.getUserDBSubsystem().getSessionTable();	
			// The thread is created in the caller's session, so the task's permission checks run
			// as the current user.
			ContextThread thread = 
					sessionTable.createThreadForCurrentSession(inTask);			
			// Without a session the owner stays null, and checkTaskPermission then performs no
			// check when the task is stopped.
			Session session = sessionTable.getCurrentSession();
			UserID userID = null; 
			if (session != null) {
				userID = session.getUserID();
			}
			if (Logger.isDebugEnabled(this)) {
				Logger.debug("start task: " + inTask.getName() + 
					"with ID:" + userID, this);
			}
			// A name that is already present replaces the earlier entry, and that earlier task is
			// then no longer tracked for abort or shutdown.
			mRunningTasks.put(inTask.getName(),
					new SubsystemTaskInfo(thread, userID));
			// The thread starts while the lock is held, so its entry is already in the map before
			// the task can call subsystemTaskComplete.
			thread.start();
			if (Logger.isDebugEnabled(this)) {
				Logger.debug("DONE " + 
					"starting Subsystem Task: " + inTask.getName().toString(), this);
			}
		}
	}
			
	/**
	 * Stop a named subsystem task in the RolloutExpress environment
	 *
	 * @param inTaskName - the name of the task to stop
	 * @return true if the task was found and aborted, false otherwise
	 */
	public boolean stopSubsystemTask(String inTaskName) {
		synchronized(mRunningTasks) {
			if (Logger.isDebugEnabled(this)) {
				Logger.debug("Stopping Subsystem Task: " + inTaskName, this);
			}
			SubsystemTaskInfo theTask = (SubsystemTaskInfo)mRunningTasks.get(inTaskName);
			UserID taskOwner = null;
			if (theTask != null) {
				taskOwner = theTask.getTaskOwner();
			}
			if (Logger.isDebugEnabled(this)) {
				UserID currentUserID = null;
				try {
					currentUserID = mApplication. 
						getUserDBSubsystem().getLocalSessionManager().
						getCurrentUserID();
				} catch (Exception e) {
					Logger.error("e", e, this);
				}
				Logger.debug("CurrentUser:" + currentUserID + 
					":attempting to stop task owned by:" + taskOwner, this);
			}
			// This runs before the existence check and also for unknown names, where the owner is
			// null and nothing is checked. A denied permission leaves this method as an
			// AccessControlException.
			checkTaskPermission(taskOwner);
			if (theTask != null) {
				// The task moves to the stopping map before abort, so shutdown waits for it and
				// getTaskOwner still finds its owner.
				mRunningTasks.remove(inTaskName);
				mStoppingTasks.put(inTaskName, theTask);
				theTask.getThread().abort();
				return true;
			} 
			if (Logger.isDebugEnabled(this)) {
				Logger.debug("Attemping " + 
					"to stop Subsystem Task " + inTaskName +  
					" which didn't exist", this); 
			}
			return false;
		}
	}

	/**
	 * Throws when the calling context lacks TaskPermission for the owner; a null owner is never
	 * checked.
	 */
	public static void checkTaskPermission(UserID inTaskOwner) {
		if (Logger.isDebugEnabled(Subsystem.class)) {
			Logger.debug("Checking Task Permission for:" + inTaskOwner, Subsystem.class);
		}
		if (inTaskOwner != null) {
			AccessController.checkPermission(new TaskPermission(inTaskOwner));
		}
	}

	/**
	 * This function is called when a task is completed.  The task
	 * Stop and initiate process may be called in separate threads,
	 * thus there exists the possibility that the task is stopped
	 * after it has completed.  In the case of a complete after stop
	 * request, this function must clean up after the task properly
	 * by removing it from all internal structures.
	 */
	public void subsystemTaskComplete(String inTaskName) {
		if (Logger.isDebugEnabled(this)) {
			Logger.debug("Task Stop Complete Called for Task: " + inTaskName, this);
		}
		synchronized(mRunningTasks) {
			// Both maps are cleared because completion may arrive before or after a stop request.
			// Removing an absent name has no effect.
			mRunningTasks.remove(inTaskName);
			mStoppingTasks.remove(inTaskName);
		}
	}
	
	/**
	 * Return a named subsystem task in the RolloutExpress environment
	 *
	 * @param inTaskName - the name of the task to return
	 */
	public RunnableContext getRunningTask(String inTaskName) {
		// Only running tasks are returned; a task that is stopping gives null here, unlike in
		// getTaskOwner.
		SubsystemTaskInfo info;
		synchronized(mRunningTasks) {
			info = (SubsystemTaskInfo) mRunningTasks.get(inTaskName);
		}
		if (info == null) {
			return null;
		} else {
			return info.getThread().getContext();
		}
	}
	
	/**
	 * Get the UserID associated with a task by name.
	 *
	 * @param inTaskName - the name of the task to return
	 * @return return the UserID associated with the task.  Null if the task
	 * is currently not defined.
	 */	
	public UserID getTaskOwner(String inTaskName) {
		// The lookup falls back to stopping tasks, so the owner stays known until the task
		// completes.
		SubsystemTaskInfo info;
		synchronized(mRunningTasks) {
			info = (SubsystemTaskInfo)mRunningTasks.get(inTaskName);
			if (info == null) {
				info = (SubsystemTaskInfo)mStoppingTasks.get(inTaskName);
			}
			if (Logger.isDebugEnabled(this)) {
				Logger.debug("getTaskOwner:" + inTaskName +
					":Found:" + info + ":RunningTasks:" + 
					mRunningTasks, this);
			}
		}
		if (info != null) {
			return info.getTaskOwner();
		} else {
			return null;
		}
	}
 	
 	/**
 	 * Return the number of currently running tasks in the subsystem.
 	 *
 	 * @return the current number of running tasks in the subsystem, this count
 	 * doesn't include stopping tasks.
 	 */
 	public int getNumRunningTasks() {
 		return mRunningTasks.size();
 	}
 	
 	/**
 	 * Return the number of stopping tasks in the subsystem.
 	 *
 	 * @return the current number of stopping tasks in the subsystem.
 	 */
 	public int getNumStoppingTasks() {
 		return mStoppingTasks.size();
 	}

	/**
	 * This function will remove files that are no longer being used by
	 * outside executing sources.
	 */
	public void removeStaleResources(StickyInterface inSticky)
		throws EllebexException
	{
		synchronized(mRunningTasks) {
			// clean out all the inActiveBags from any of the
			// subsystems
			String curTaskStrings[] = (String[]) mRunningTasks.keySet().toArray(new String[0]);
			// With no running tasks, removeOutsideBags is never called.
			if ((curTaskStrings == null) || (curTaskStrings.length == 0)) {
				return;
			}
			try {
				// Each running task name becomes a BagID of the same string, and the resulting
				// bags are passed as the current ones.
				BagID curBagIDs[] = (BagID[]) CollectionUtil.mapClass(
						curTaskStrings, BagID[].class, new MyMapper());
				// Any failure, including one from the mapping, is rethrown wrapped in
				// EllebexException.
				inSticky.removeOutsideBags(mSubsystemID, curBagIDs);
			} catch (Exception ex) {
				throw new EllebexException(ex);
			}
		}
	} // end removeStaleResources()
	
	
	/**
	 * Maps a task name to the BagID of the same name.
	 */
	private class MyMapper implements Mapper {
		/**
		 * Left empty because map always yields a BagID, whatever class is requested.
		 */
		public void setMappedClass(Class inClass) {
		}
		public Object map(Object inObject)
			throws Exception
		{
			return new BagID((String)inObject);
		}
	}
	
	
	/**
	 * Holds the thread of a task and the user that owns it.
	 */
	private static class SubsystemTaskInfo implements JobInfo {
		
		private ContextThread mThread;
		private UserID mTaskOwner;
		
		public SubsystemTaskInfo(ContextThread inThread, UserID inOwner) {
			mThread = inThread;
			mTaskOwner = inOwner;
		}
		
		public ContextThread getThread() {
			return mThread;
		}
		
		public UserID getTaskOwner() {
			return mTaskOwner;
		}
		
		public String toString() {
			return "SubsystemTaskInfo{" + 
				"mThread=" + mThread.getName() + 
				", mTaskOwner=" + mTaskOwner + 
				"}";
		}
	}
		
	
	/**
	 * Return the configuration parameters and current values defined
	 * by this subsystem. The key will be the prefixed name of the
	 * configuration parameter and the value will be the corresponding
	 * current value.
	 *
	 * @return a map with the prefixed configuration parameters as keys and
	 *        their corresponding current values, with an empty string
	 *        for unset values.
	 * @throws ConfigurationException if there is a problem accessing
	 *        the configuration for this subsystem.
	 */
	HashMap getCurrentConfiguration()
		throws ConfigurationException {
		
		HashMap current = new HashMap();
		
		// The lookup runs again here instead of using mDefaultConfigurations. Keys are prefixed,
		// and unset values become "", so the map never holds null.
		DefaultConfiguration config[] = getDefaultConfiguration();
		if(config != null) {
			for (int i = 0; i < config.length; i++) {
				DefaultConfiguration config_i = config[i];
				// look up the current value
				String configuration =
					getConfiguration(config_i.mName);
				if(configuration == null) {
					configuration = "";
				}
				current.put( getPrefixedPropertyName(config_i.mName), 
						configuration );
			}
		}
		return current;
	}
	
	
	/**
	 * Method for convenient access to configuration parameters as strings.
	 *
	 * @param inConfigurationTag key to look up the configuration parameter
	 * @return the corresponding configuration variable as a String
	 *
	 * @throws ConfigurationException if there is a problem accessing
	 *        the configuration.
	 */
	protected final String getConfigurationAsString(String inConfigurationTag)
		throws ConfigurationException {
        
		return getConfiguration(inConfigurationTag);
	}


	/**
	 * Method for convenient access to configuration parameters as integers.
	 *
	 * @param inConfigurationTag key to look up the configuration parameter
	 * @return the corresponding configuration variable as an int
	 *
	 * @throws NumberFormatException if the supplied configuration value
	 *     cannot be converted to a number
	 * @throws ConfigurationException if there is a problem accessing
	 *        the configuration.
	 */
	protected final int getConfigurationAsInt(String inConfigurationTag)
		throws NumberFormatException, ConfigurationException {
		String value = null;
		try {
			value = getConfiguration(inConfigurationTag);
			// The null check comes first so a missing value gets its own message. Any unparsable
			// text, such as " 42" with a space, ends up as a ConfigurationException, not a
			// NumberFormatException.
			if (value == null) {
				throw new ConfigurationException(
						"Configuration tag \""+inConfigurationTag+
						"\" has null value: cannot convert to an integer.");
			}
			return Integer.parseInt(value);
		} catch (NumberFormatException nfe) {
			throw new ConfigurationException(
					"Configuration tag \""+inConfigurationTag+
					"\" has value \""+value+
					"\": cannot convert to an integer.");
		}
	}


	/**
	 * Method for convenient access to configuration parameters as longs.
	 *
	 * @param inConfigurationTag key to look up the configuration parameter
	 * @return the corresponding configuration variable as a long
	 *
	 * @throws NumberFormatException if the supplied configuration value
	 *     cannot be converted to a number
	 * @throws ConfigurationException if there is a problem accessing
	 *        the configuration.
	 */
	protected final long getConfigurationAsLong(String inConfigurationTag)
		throws NumberFormatException, ConfigurationException {
		String value = null;
		try {
			value = getConfiguration(inConfigurationTag);
			// As in the int variant, both null and unparsable values end up as a
			// ConfigurationException.
			if (value == null) {
				throw new ConfigurationException(
						"Configuration tag \""+inConfigurationTag+
						"\" has null value: cannot convert to a long.");
			}
			return Long.parseLong(value);
		} catch (NumberFormatException nfe) {
			throw new ConfigurationException(
					"Configuration tag \""+inConfigurationTag+
					"\" has value \""+value+
					"\": cannot convert to a long.");
		}
	}


	/**
	 * Method for convenient access to configuration parameters as booleans.
	 *
	 * @param inConfigurationTag key to look up the configuration parameter
	 * @return the corresponding configuration variable as a boolean
	 *
	 * @throws IllegalArgumentException if the supplied configuration value
	 *     cannot be converted to a boolean
	 * @throws ConfigurationException if there is a problem accessing
	 *        the configuration.
	 */
	protected final boolean
		getConfigurationAsBoolean(String inConfigurationTag)
		throws IllegalArgumentException, ConfigurationException {

		boolean retVal;
		String value = getConfiguration(inConfigurationTag);

		if (value == null) {
			throw new ConfigurationException(
					"Configuration tag \""+inConfigurationTag+
					"\" has null value: cannot convert to a boolean.");
		} else if (value.equalsIgnoreCase("true")) {
			retVal = true;
		} else if (value.equalsIgnoreCase("false")) {
			retVal = false;
		} else {
			throw new ConfigurationException(
					"Configuration tag \""+inConfigurationTag+
					"\" has value \""+value+
					"\": cannot convert to a boolean.");
		}
		
		return retVal;
	}


	/**
	 * Look up a configuration parameter in the Application.
	 *
	 * @param inConfigurationTag key to look up the configuration parameter
	 * @return the corresponding String
	 *
	 * @throws ConfigurationException if there is a problem accessing
	 *        the configuration.
	 */
	private final String getConfiguration(String inConfigurationTag)
		throws ConfigurationException {

		return mApplication.getConfiguration(inConfigurationTag, this);
	}


	/**
	 * Retrieve the default configuration parameter for this <code>Subsystem
	 * </code>.
	 *
	 * @param inTag the tag used to identify this value
	 * @return the actual default value that should be taken
	 *
	 * @throws ConfigurationException if there is no configuration associated
	 *      with the given tag
	 */
	public String getDefaultConfiguration(String inTag)
		throws ConfigurationException
	{
		if (mDefaultConfigurations != null) {
			for (int i=0; i<mDefaultConfigurations.length; i++) {
				// Names match case-insensitively and the first match wins. A RequiredConfiguration
				// has no default, and a name not found also throws.
				if (mDefaultConfigurations[i].mName.equalsIgnoreCase(inTag)) {
					if (mDefaultConfigurations[i]
							instanceof RequiredConfiguration) {
						throw new ConfigurationException(
								"No default value for \""+inTag+"\".");
					} else {
						return mDefaultConfigurations[i].mValue;
					}
				}
			}
		}

		throw new ConfigurationException(
				"No default value is defined for configuration variable \""
				+inTag+"\"");
	} // end getDefaultConfiguration()


	/**
	 * Retrieve the documentation for a particular configuration parameter.
	 *
	 * @param inTag the tag used to identify this value
	 * @return the documentation for the variable that this tag identifies
	 *
	 * @throws ConfigurationException if there is no configuration associated
	 *      with the given tag
	 */
	public String getConfigurationDocumentation(String inTag)
		throws ConfigurationException
	{
		if (mDefaultConfigurations != null) {
			for (int i=0; i<mDefaultConfigurations.length; i++) {
				// Names match case-insensitively, first match wins; a null array or an unknown
				// name throws.
				if (mDefaultConfigurations[i].mName.equalsIgnoreCase(inTag)) {
					return mDefaultConfigurations[i].mDocumentation;
				}
			}
		}
		throw new ConfigurationException(
				"No documentation is defined for configuration variable \""
				+inTag+"\"");
	} // end getConfigurationDocumentation()


	/**
	 * Create an enumeration that gives the variable names of all properties
	 *      allowed by this subsystem.
	 *
	 * @return an enumeration of Strings that are names of all properties
	 *      allowed by this subsystem.
	 */
	public Enumeration getConfigurationEnumeration() {
		// Names come back in declaration order, and duplicates appear as often as declared.
		if (mDefaultConfigurations != null) {
			Vector v = new Vector();
			for (int i=0; i<mDefaultConfigurations.length; i++) {
				v.addElement(mDefaultConfigurations[i].mName);
			}
			return v.elements();
		} else {
			return new Vector().elements();
		}
	} // end getConfigurationEnumeration()


	/**
	 * Get the configuration file for this subsystem.
	 *
	 * @return the name of the configuration file for this subsystem
	 */
	public String getConfigurationFileName() {
		// mApplication is null when the instance was built without an Application.
		if (mApplication == null) {
			return Application.getGlobalDefaultConfigurationFileName();
		} else {
			return mApplication.getDefaultConfigurationFileName();
		}
	} // end getConfigurationFileName()


	/**
	 * Return the property name under which the given configuration
	 *      variable of this subsystem is stored.
	 *
	 * @param inTag the tag used to identify a variable in the default
	 *      configuration for this subsystem
	 * @return the prefixed property name for the tag
	 */
	protected String getPrefixedPropertyName(String inTag) {
		return Application.getPrefixedPropertyName(inTag, this);
	} // end getPrefixedPropertyName()


	/**
	 * Return the prefix that should be applied to all properties of this
	 *      subsystem.  In the case of this parent class, no prefix is
	 *      used.  Subclasses overriding this method should preprend another
	 *      prefix as necessary.
	 *
	 * @return the prefix to apply to all properties names for this
	 *      subsystem.
	 */
	protected String getConfigurationPropertyPrefix() {
		return "";
	} // end getConfigurationPropertyPrefix()


	/**
	 * Return the name of the subsystem, most useful for logging purposes.
	 *
	 * @return the name of the subsystem
	 */
	public String getSubsystemName() {
		// getClassSubsystemName is static and returns "System" for every class, so subclasses
		// change the name by overriding this method.
		return getClassSubsystemName();
	} // end getSubsystemName()


	/**
	 * Returns the name of the current subsystem, most useful for logging
	 * purposes.
	 *
	 * @return the name of the subsystem
	 */
	public static String getClassSubsystemName() {
		return SUBSYSTEM_NAME;
	} // end getClassSubsystemName()

	/**
	 * Returns the application associated with this subsystem;
	 * @return the application for this subsystem
	 */
	public Application getApplication() {
		return mApplication;
	}
}
