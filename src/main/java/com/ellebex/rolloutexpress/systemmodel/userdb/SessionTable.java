package com.ellebex.rolloutexpress.systemmodel.userdb;

import com.ellebex.rolloutexpress.net.rpc.Context;
import com.ellebex.rolloutexpress.net.rpc.ContextException;
import com.ellebex.rolloutexpress.net.rpc.ContextManager;
import com.ellebex.rolloutexpress.net.rpc.ContextValidator;
import com.ellebex.rolloutexpress.net.rpc.InvalidContext;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.util.logger.Logger;
import com.ellebex.util.threads.ContextThread;
import com.ellebex.util.threads.RunnableContext;
import com.ellebex.util.threads.SafeThread;

import java.util.HashMap;
import java.util.Iterator;

/**
 * Maps session IDs to sessions and resolves the current session from the thread's RPC context.
 * Expired sessions are removed lazily on lookup and by a background reaper. Every access to
 * mSessions happens under this object's monitor.
 */
public class SessionTable {



//////////////////////////////////////////////////////////////////////
////
//// Constants
////
//////////////////////////////////////////////////////////////////////


    /**
     * Error message key indicating that a user has made a request for an expired session.
     */
    private final static String MSG_SESSION_EXPIRED = "userdb.st.SESSION_EXPIRED";




//////////////////////////////////////////////////////////////////////
////
//// Data Members
////
//////////////////////////////////////////////////////////////////////

    /**
     * Maps SessionID -> Session
     */
    private HashMap mSessions = new HashMap();


    /**
     * Thread which removes expired sessions.
     */
    private SessionReaperThread mReaperThread;


    /**
     * Amount of time in milliseconds after which a session is considered expired.
     */
    private long mSessionTimeout;


    /**
     * ContextManager used to store information about the session being executed.
     */
    private ContextManager mContextManager;



    /**
     * Thread which cleans up expired sessions.
     */
    private class SessionReaperThread extends SafeThread {

	//////////////////////////////////////////////////////////////////////
	////
	//// Constants
	////
	//////////////////////////////////////////////////////////////////////

	private final static String THREAD_NAME = "SessionReaperThread";


	//////////////////////////////////////////////////////////////////////
	////
	//// Data Members
	////
	//////////////////////////////////////////////////////////////////////

	/**
	 *  Whether the thread should perform cleanup.
	 */
	private volatile boolean mRunning;

        /**
         * The time to sleep between reaping passes.
         */
        private long mSleepTime;

	//////////////////////////////////////////////////////////////////////
	////
	//// Constructor Methods
	////
	//////////////////////////////////////////////////////////////////////

        /**
         * Constructs a new <code>SessionReaperThread</code>
         * instance.
         *
         * @param  sleepTime amount of time to wait in between reaping
         */
	SessionReaperThread(long sleepTime) {
	    // mRunning is set before start, so the first check after sleeping sees true.
	    super(THREAD_NAME);
            setSleepTime( sleepTime );
	    mRunning = true;
	}


	//////////////////////////////////////////////////////////////////////
	////
	//// SessionReaperThread API
	////
	//////////////////////////////////////////////////////////////////////


        /**
         * The time to sleep between reaping passes.
         */
        private long getSleepTime() {
            return mSleepTime;
        }
        
        /**
         * The time to sleep between reaping passes.
         */
        private void setSleepTime(long sleepTime) {
            mSleepTime = sleepTime;
        }


	/**
	 * Main loop for the cleanup thread.
	 */
	public void run() {
	    if ( Logger.isDebugEnabled(this) ) {
		Logger.debug("Thread " + THREAD_NAME + " started",
			     this);
	    }

	    // The thread sleeps first, so the first reap happens one interval after construction.
	    while (true) {
		// an interrupt (e.g. from shutdown) just ends the sleep early
		try {
		    sleep(getSleepTime());
		} catch (InterruptedException ie) {
		}

		// Checked after waking, so a shutdown during the sleep ends the loop without one more
		// reap.
		if ( ! mRunning ) {
		    // the thread's mission is complete
		    break;
		}


		reapSessions();
	    }

	    if ( Logger.isDebugEnabled(this) ) {
		Logger.debug("Thread " + THREAD_NAME + " done",
			     this);
	    }
	}


	/**
	 * Asks the cleanup thread to terminate and wakes it up.
	 */
	void shutdown() {
	    // The flag is set before the interrupt, so the woken thread reads false from the volatile
	    // field and exits.
	    mRunning = false;
	    interruptSafe();
	}
    } // SessionReaperThread



    /**
     * Responsible for validating the requested session on behalf of the ContextManager.
     */
    private class SessionContextValidator implements ContextValidator {
	public void validate(Context ctx)
	    throws InvalidContext
	{
	    // A context without a session ID passes validation.
	    validateSession(getSessionID(ctx));
	}
    } // SessionContextValidator



//////////////////////////////////////////////////////////////////////
////
//// Constructor Methods
////
//////////////////////////////////////////////////////////////////////

    /**
     * Constructs a new <code>SessionTable</code> instance.
     *
     * @param contextManager responsible for storing information about the session being executed
     * @param sessionTimeout Amount of time in milliseconds after which a session is considered expired.
     * @param reaperInterval  the timeout for the reaper thread sleep interval
     */
    SessionTable(ContextManager contextManager, long sessionTimeout, long reaperInterval)
    throws ContextException
    {
	// Registered before the reaper starts. If registration throws ContextException, no thread is
	// started. mSessions is already set by its field initializer, so the validator can use it at
	// once.
	contextManager.registerValidator(new SessionContextValidator());

	setContextManager(contextManager);
	setSessionTimeout(sessionTimeout);
	startSessionReaperThread(new SessionReaperThread(reaperInterval));
    } // constructor()




    /**
     * Starts a cleanup thread to remove expired sessions
     */
    private void startSessionReaperThread(SessionReaperThread reaperThread) {
	mReaperThread = reaperThread;
	reaperThread.start();
    }




    /**
     * Performs shutdown cleanup for the <code>SessionTable</code> instance.
     */
    void shutdown()
    {
	// This only signals the reaper and does not wait for it to finish.
	mReaperThread.shutdown();
    }



    /**
     * Amount of time in milliseconds after which a session is considered expired.
     * @return the session timeout in milliseconds.
     */
    long getSessionTimeout() {
	return mSessionTimeout;
    }


    private void setSessionTimeout(long sessionTimeout) {
	mSessionTimeout = sessionTimeout;
     }


    /**
     * ContextManager used to store information about the session being executed.
     * @return context manager
     */
    private ContextManager getContextManager() {
	return mContextManager;
    }

    
    private void setContextManager(ContextManager contextManager) {
	mContextManager = contextManager;
    }




//////////////////////////////////////////////////////////////////////
////
//// SessionTable API
////
//////////////////////////////////////////////////////////////////////


    /**
     * Returns the current session for the Context associated with this thread.
     * 
     * @returns the current session if one exists.  If there is no current session, the return
     * value will be null.
     */
    public Session getCurrentSession() {
	// A null ID finds nothing, because every stored key comes from a created session.
	return getSession(getCurrentSessionID());
    }



    /**
     * Returns the SessionID for the current Context.
     */
    private SessionID getCurrentSessionID() {
	
	SessionID result = getSessionID(getContextManager().getContext());
	
	if (Logger.isDebugEnabled(this)) {
	    Logger.debug("resolved session ID: " + result, this);
	}
	
	return result;
    }


    private SessionID getSessionID(Context ctx) {
	// The context data is cast to SessionID. Any other type of data throws ClassCastException.
	return (ctx == null) ? null : ctx.getData();
    }

    

    /**
     * Returns a new thread which runs the given Runnable with the current session
     * registered for the duration of the run.
     *
     * @param  runner  the Runnable instance to associate with the new thread
     * @param  threadName  the name to associate with this thread
     */
    public Thread createThreadForCurrentSession(Runnable runner, String threadName ) {

        // The session is looked up inside the new thread's run, from that thread's context, not
        // when this method is called.
        return new SafeThread(new Runnable(){
            public void run() {

                // delegate to the method which adds the current session onto the thread
                runWithCurrentSession( runner );

            } // run()
        }, threadName ); // new Runnable

    } // createThreadForCurrentSession()


    public ContextThread createThreadForCurrentSession(RunnableContext runner)
    {
        return new ContextThread(runner)
        {
            public void run()
            {
                // Here too the current session is resolved only once the new thread is running.
                runWithCurrentSession(this.getContext());
            } // run()
        }; // new ContextThread
    } // createThreadForCurrentSession()




    /**
     * This methods runs the Runnables logic with the session associated with the currently
     * running thread.  In effect it keeps all newly created threads associated with the same
     * session associated with the current thread.
     * 
     * @param  runner  the Runnable instance logic to execute with the current session
     */
    public void runWithCurrentSession( Runnable runner ) {
        runWithSession( runner, getCurrentSessionID() );
    }




    /**
     * This methods runs the Runnables logic with the session associated with the currently
     * running thread.  In effect it keeps all newly created threads associated with the same
     * session associated with the current thread.
     * 
     * @param  runner  the Runnable instance logic to execute with the current session
     * @param  sessionID  the sessionID to associate with the executed logic
     */
    private void runWithSession( Runnable runner, SessionID sessionID ) {

        /* Register the runner with the session while holding the table lock */
        Session session = null;
        
        // The runner is registered under the table lock, so the reaper cannot remove the session
        // between the lookup and addRunner.
        synchronized( this ) {

            session = lookupSession(sessionID);
            
            if ( session != null ) {
                session.addRunner();
            }
        }

	try
	{
	    // Runs outside the lock so that long work does not block other table access. With no
	    // session, the runner still runs, just unregistered.
	    runner.run();
	}
	finally
	{
	    if (session != null)
	    {
                synchronized ( this ) {
		    // If the session became a zombie while the runner ran, it is removed here rather than
		    // on the next reaper pass.
		    session.removeRunner();
		    reapIfZombie( session );
		}
	    }
	}
    } // runWithSession()



    /**
     * Returns the Session object which is maintained for the given SessionID.
     *
     * @param  sessionID  the sessionID used to find the session being search for
     * @return  the Session instance assigned to the sessionID passed in.  If there
     * are no instances assigned, then null is returned.
     */
    public synchronized Session getSession(SessionID sessionID) {
        // May remove a zombie and return null for it.
        return lookupSession(sessionID);
    }


    /**
     * Needs to be executed in a synchronized method or block.
     */
    private Session lookupSession(SessionID sessionID) {

        // A zombie is removed as soon as it is looked up and is never returned.
        return reapIfZombie((Session)mSessions.get(sessionID));
	
    }



    /**
     * Creates and stores a new <code>Session</code>
     * instance for the user with the given <code>UserID</code>.
     *
     * @param userID  the user for which a <code>Session</code>
     *                should be created
     * @param  inSet  the <code>SessionVariableSet</code> to be
     *                associated with the session
     */
    SessionID createSession(UserID userID, SessionVariableSet inSet)
    throws RPCException
    {
	// The session is built outside the lock. Only the map insert is synchronized.
	Session session = new Session(userID, getSessionTimeout(), inSet);
	addSessionToMap(session);

        if (Logger.isDebugEnabled(this)) {
            Logger.debug("session " + session.getSessionID() +
                         " created for user " + userID, this);
        }

	return session.getSessionID();
    }

    

    private synchronized void addSessionToMap(Session session) {
	mSessions.put(session.getSessionID(), session);
    }




    /**
     * Removes the current session.
     */
    Session removeCurrentSession() {
	return removeSession(getCurrentSessionID());
    }


    /**
     * Removes the Session with the corresponding <code>SessionID</code>.
     *
     * @param  sessionID  the id of the session to remove
     */
    synchronized Session removeSession(SessionID sessionID) {
	
	if (sessionID == null) {
	    return null;
	}


	Session session = (Session)mSessions.get(sessionID);
	Session result = session;

	
	if (session != null) {
	    
	    // Still deactivated and possibly removed, but an already inactive session is reported as
	    // null to the caller.
	    if ( ! session.isActive(false)) {
		result = null;
	    }
	    
	    // immediately deactivate the session so no one else can
	    // continue using it
	    session.deactivate();

	    // attempt immediate removal of the session, if no one
	    // else is currently using it
	    reapIfZombie(session);

	}


	return result;
    }
    
    


    /**
     * Verifies that the requested session exists and is still active.
     */
    private synchronized void validateSession(SessionID sessionID)
    	throws InvalidContext
    {
	// No session ID means the call carries no session, which is allowed.
	if (sessionID == null) {
	    return;
	}


	Session session = (Session) mSessions.get(sessionID);

	if ( session == null || !session.isActive(true) ) {

	    if (Logger.isDebugEnabled(this)) {
		Logger.debug("requested session expired: " + sessionID, this);
	    }

	    // A missing session passes null here, which reapIfZombie ignores.
	    reapIfZombie(session);
	    throw new InvalidContext(MSG_SESSION_EXPIRED, new Object[]{sessionID});
	}
    }




    /**
     * Method to remove a session in the zombie state from the session table ASAP
     * Needs to be executed in a synchronized method or block.
     *
     * @param  session  the session being evaluated for zombie state
     */
    private Session reapIfZombie(Session session) {


        // Caller must hold this object's monitor. Returns null when the session was reaped.
        if ( (session != null) && session.isZombie()) {


            if (Logger.isDebugEnabled(this)) {
                Logger.debug("reaping expired session: " + session,
                             this);
            }
            mSessions.remove( session.getSessionID() );

            session = null;

        }

        return session;

    }


    
    /**
     * Runs under the table lock. Removal goes through the iterator to avoid
     * ConcurrentModificationException.
     */
    private synchronized void reapSessions() {
	if (Logger.isDebugEnabled(this)) {
	    Logger.debug("searching for expired sessions", this);
	}

	Iterator sessions = mSessions.values().iterator();

	while (sessions.hasNext()) {
	    Session session = (Session) sessions.next();

	    if ( session.isZombie() ) {
		if (Logger.isDebugEnabled(this)) {
		    Logger.debug("reaping expired session: " + session,
				 this);
		}
		sessions.remove();
	    }
	}
    }

}
