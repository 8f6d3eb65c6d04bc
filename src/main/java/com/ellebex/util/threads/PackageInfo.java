package com.ellebex.util.threads;

import com.ellebex.util.message.MessageManager;

/**
 * This class contains constants for the package.
 *
 */
public final class PackageInfo {
    /** Package name. */
    public static final String NAME = PackageInfo.class.getPackage().getName();

    
    // error messages
    /** Message prefix for the package. */
    public static final String MSG_PREFIX = "util.threads";

    /** Error message to set as status. */
    public static final String ERROR_ABNORMAL_END = (MSG_PREFIX + ".ERROR_ABNORMAL_END");
    /** Error message to set as status. */    
    public static final String ERROR_NO_RELEASE = (MSG_PREFIX + ".ERROR_NO_RELEASE");


    // exception messages
    /** Exception message when a resource ID is unknown. */
    public static final String EX_UNKNOWN_RESOURCE = (MSG_PREFIX + ".EX_UNKNOWN_RESOURCE");
    /** Exception message when an abort was requested. */
    public static final String EX_ABORT_REQUESTED = (MSG_PREFIX + ".EX_ABORT_REQUESTED");
    /** Exception message when resources are nested badly. */
    public static final String EX_BAD_NESTING = (MSG_PREFIX + ".EX_BAD_NESTING");


    /**
     * Constructs a PackageInfo.
     */
    private PackageInfo() {
        // nothing
    }


    //
    // message created factories
    //
    
    /** Create the abort end message. */
    public static String createAbnormalEnd() {
        // The key is resolved through MessageManager on every call, so the text comes from
        // whichever message set is loaded at that moment.
        return MessageManager.messageAsString(ERROR_ABNORMAL_END);
    }

    /** Create no release message. */
    public static String createNoRelease() {
        // This is the status text that RunnableContext logs when releasing resources at the end of
        // a run throws.
        return MessageManager.messageAsString(ERROR_NO_RELEASE);
    }


    //
    // exception throwers
    //

    /**
     * Throw an unknown resource exception.
     * 
     * @param   ID The unknown resource ID
     */
    public static void throwUnknownResource(ResourceID ID)
    {
        // Never returns normally, so callers that need a value still write an unreachable return
        // after this call. A null ID fails with NullPointerException on toString before the
        // IllegalArgumentException is built.
        throw new IllegalArgumentException(
            MessageManager.messageAsString(EX_UNKNOWN_RESOURCE,
                new Object[]{ID.toString()}));
    }
    
    /**
     * Throw an ThreadAbortedException.
     * 
     * @exception   ThreadAbortedException
     */
    public static void throwAbortRequested()
        throws ThreadAbortedException
    {
        // ThreadAbortedException extends InterruptedException, so any handler for interruption
        // also catches this. The message names the thread that made this call.
        throw new ThreadAbortedException(
            MessageManager.messageAsString(
                EX_ABORT_REQUESTED,
                new Object[]{Thread.currentThread().getName()}));
    }
    
    /**
     * Throw an IllegalStateException.
     * 
     * @param   aThread The thread that is holding resources.
     */
    public static void throwBadNesting(Thread aThread)
    {
        // aThread must not be null, because its name fills the message.
        throw new IllegalStateException(
            MessageManager.messageAsString(
                EX_BAD_NESTING, new Object[]{aThread.getName()}));
    }

}
