package com.ellebex.util.threads;

/**
 * An execption raised when an operation is aborted because
 * its thread was interrupted.
 *
 *  
 *
 */
public class ThreadAbortedException
    extends InterruptedException
{
    //
    // Constructors
    //

    /**
     * Constructs the exception.
     *
     * @param pMsgName   the exception message
     */
    public ThreadAbortedException(String pMsgName)
    {
        // As an InterruptedException, this is caught by interruption handlers. RunnableContext.run
        // catches it first to tell an abort from a failure.
        super(pMsgName);
    }
}
