package com.ellebex.rolloutexpress.plugin;

import com.ellebex.rolloutexpress.command.rpcinterfaces.ExecJavaStepDescriptor;
import com.ellebex.rolloutexpress.config.VariableSettingsSource;
import com.ellebex.util.threads.SafeThread;
import com.sun.n1.sps.plugin.execjava.ExecJavaContext;

/**
 * The agent implementation of the <code>ExecJavaContext</code> interface.  This
 * subclass is passed to the executed java object and will contain information
 * regarding the current step being executed.
 *
 */
public class AgentContext implements ExecJavaContext
{
    /** The input arguments. */
    private VariableSettingsSource mVariables;


    /**
     * The default ctor.
     *
     * @param   inVariables  to variables for the plugin to use.
     */
    AgentContext( VariableSettingsSource inVariables )
    {
        mVariables = inVariables;
    }


    /**
     * Gets the variables for the plugin to use.
     */
    public VariableSettingsSource getVariables()
    {
        return mVariables;
    }


    /**
     * {@inheritDoc}
     */
    public com.sun.n1.util.vars.VariableSettingsSource getVariableSettings()
    {
        return mVariables;
    }


    /**
     * Throws if the current exec java call has timed out.
     */
    public static void testTimeout()
        throws ExecutionTimeoutException
    {
        // Same check as checkTimeout; only the exception type differs.
        ExecJavaTimer t = isTimedOut();

        if ( t != null )
            throw new ExecutionTimeoutException( t.getTimeoutSeconds() );
    }


    /**
     * Returns the current thread's timer if the thread was interrupted,
     * otherwise null.  Clears the interrupt flag.
     */
    private static ExecJavaTimer isTimedOut()
    {
        // Thread.interrupted() clears the flag, so a second call returns null unless the thread is
        // interrupted again. An interrupt with no timer registered also returns null.
        if ( Thread.interrupted() )
            return (ExecJavaTimer) mTimerThreads.get();
        else
            return null;
    }


    /**
     * {@inheritDoc}
     */
    public void checkTimeout()
        throws com.sun.n1.sps.plugin.execjava.ExecutionTimeoutException
    {
        ExecJavaTimer t = isTimedOut();

        if ( t != null )
            throw new com.sun.n1.sps.plugin.execjava.ExecutionTimeoutException( t.getTimeoutSeconds() );
    }


    /**
     * Manages a timer thread that will interrupt the calling thread after
     * a given timeout is met.
     *
     * The interrupt flag is cleared after every exec java plugin call.
     */
    static void execJavaStarted( ExecJavaStepDescriptor inJava )
    {
        // spawn off a timer and set it up
        ExecJavaTimer t = new ExecJavaTimer( inJava.getTimeoutSeconds() );
        // The timer is kept per thread, so execJavaDone must run on the same thread to find and
        // stop it.
        mTimerThreads.set( t );

        t.start();
    }


    /**
     * Tears down an exec java plugin timer.
     */
    static void execJavaDone()
    {
        // start by killing off the timer.
        //
        ExecJavaTimer t = (ExecJavaTimer) mTimerThreads.get();

        if ( t != null )
        {
            try
            {
                // Keeps interrupting and waiting up to one second per round until the timer thread
                // ends, so it cannot fire after teardown.
                while ( t.isAlive() )
                {
                    t.interruptSafe();
                    t.join( 1000 );
                }
            }
            catch ( InterruptedException e )
            {}

            // Clears the slot so a later call on this thread does not see a finished timer.
            mTimerThreads.set( null );
        }

        // now, make sure the current thread is unflagged!
        Thread.interrupted();
    }

    /*****************************************************************
    ********************* PRIVATE INNER CLASSES **********************/
    /**
     * Used for timer service.
     */
    private static ThreadLocal mTimerThreads = new ThreadLocal();

    /**
     * Simple class that will interrupt the calling thread after
     * a specified timeout.
     */
    private static class ExecJavaTimer extends SafeThread
    {
        private Thread mTimedThread;

        private long mTimeout;

        ExecJavaTimer( long inTimeout )
        {
            super( "ExecJavaTimer" );

            // Captures the thread that called execJavaStarted; that is the thread to interrupt.
            mTimedThread = Thread.currentThread();
            mTimeout = inTimeout;
        }

        public void run()
        {
            try
            {
                // The timeout is in seconds, so 30 sleeps 30000 ms. An interrupt during the sleep
                // ends the timer without touching the timed thread.
                sleep( mTimeout * 1000 );
                interruptSafe( mTimedThread );
            }
            catch ( InterruptedException e )
            {}
        }

        public long getTimeoutSeconds()
        {
            return mTimeout;
        }
    }
}
