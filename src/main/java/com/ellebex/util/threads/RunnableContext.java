package com.ellebex.util.threads;

import com.ellebex.util.logger.Logger;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Implements running the and flow controll using the safeRun abstract method.
 * 
 *
 */
public abstract class RunnableContext
    extends com.ellebex.util.threads.Context
    implements Runnable
{
    //
    // Members
    //
    private Vector mListeners;

    //
    // Constructors
    //

    public RunnableContext(String pName, Context pParent)
    {
        super(pName, pParent);
        mListeners = new Vector();
    }


    // 
    // Public Methods
    //

    /**
     * Method in which this object has made its real defininition.
     */
    protected abstract void safeRun()
        throws Exception;

    /**
     * Blocks while suspended and throws if an abort was requested.
     *
     * @exception   InterruptedException
     */
    protected void testFlow()
        throws InterruptedException
    {
        // Suspension is tested before abort, so an abort requested while suspended is seen only
        // once the thread may carry on.
        testSuspend();
        testAbort();
    }

    /**
     * Called when execution is started.
     */
    protected void started()
    {
        if(Logger.isDebugEnabled(this))
        {
            Logger.debug("Execution started", this);
        }
    }
    /**
     * Called when execution ended normally.
     */
    protected void ended()
    {
        if(Logger.isDebugEnabled(this))
        {
            Logger.debug("Execution ended normally", this);
        }
    }
    /**
     * Called when execution was aborted, aborte on purpose normally.
     */
    protected void aborted(ThreadAbortedException ex)
    {
        if(Logger.isDebugEnabled(this))
        {
            Logger.debug("Execution aborted normally", this);
        }
    }
    /**
     * Called when execution failed due to an unhandled exception.
     */
    protected void failed(Throwable aT)
    {
        if(Logger.isErrorEnabled(this))
        {
            Logger.error(PackageInfo.createAbnormalEnd(), aT, this);
        }
    }
    /**
     * Called when execution failed to release all resources.
     */
    protected void releaseFailed(Throwable aT)
    {
        if(Logger.isErrorEnabled(this))
        {
            Logger.error(PackageInfo.createNoRelease(), aT, this);
        }
    }


    /**
     * Implements runable.  Wraps safeRun in try/catch exceptions and handles
     * the event notification stuff.
     */
    public final void run()
    {
        // The context joins its parent before anything runs. The innermost finally removes it
        // again on every path.
        getParent().addFlowChild(this);

        started();

        // ThreadAbortedException must be caught before Throwable, or it would be reported as a
        // failure.
        try
        {
            try
            {
                safeRun();
                // ended runs only if safeRun returns. If ended itself throws, that is reported
                // through failed.
                ended();
            }
            catch(ThreadAbortedException ex)
            {
                aborted(ex);
            }
            catch(Throwable t)
            {
                failed(t);
            }
        }
        finally
        {
            try
            {
                // Resources are released on every exit: normal end, abort or failure.
                release();
            }
            catch(Throwable t)
            {
                releaseFailed(t);
            }
            finally
            {
                getParent().removeFlowChild(this);
                // Listeners are notified last, after leaving the parent. A throwing listener stops
                // the rest and escapes run.
                Enumeration e = mListeners.elements();
                while(e.hasMoreElements())
                {
                    EventListener l = (EventListener)e.nextElement();
                    l.ended(this);
                }
            }
        }
    }

    /**
     * Subscribes for notification.
     *
     * @param   aListener The subscriber.
     */
    public void addListener(EventListener aListener)
    {
        mListeners.addElement(aListener);
    }
    
    //
    // Public interfaces
    //

    public interface EventListener
    {
        public void ended(RunnableContext aContext);
    }
}
