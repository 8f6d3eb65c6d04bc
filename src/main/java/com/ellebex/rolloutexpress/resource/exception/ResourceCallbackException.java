package com.ellebex.rolloutexpress.resource.exception;

/**
 * Exception class to be thrown by ResourceCallback interface methods.  Enables the
 * implementor of those methods in allowing it to throw checked exceptions that are
 * not ResourceExceptions through to the point where the callback is executed.
 *
 * ResourceCallback instances <strong>CANNOT</strong> throw checked exceptions.  Any
 * checked exception thrown from a ResourceCallback implementation must be embedded
 * into this class, which can then be unwrapped by the calling class and rethrown.
 *
 *
 */
public class ResourceCallbackException
    extends ResourceException
{
    /**
     * Do not allow public instantiation without providing required information.
     */
    private ResourceCallbackException() {}

    /**
     * @param inMsg
     */
    public ResourceCallbackException(String inMsg)
    {
        super(inMsg);
    }

    public ResourceCallbackException(Throwable inNestedException)
    {
        super(inNestedException);
    }

    /**
     * @param msg
     * @param t
     */
    public ResourceCallbackException(String msg,
                                     Throwable t)
    {
        super(msg, t);
    }

    /**
     * @param inMsg
     * @param inArguments
     */
    public ResourceCallbackException(String inMsg,
                                     Object[] inArguments)
    {
        super(inMsg, inArguments);
    }

    /**
     * @param msg
     * @param t
     * @param inArguments
     */
    public ResourceCallbackException(String msg,
                                     Throwable t,
                                     Object[] inArguments)
    {
        super(msg, t, inArguments);
    }

    public Throwable getInnerThrowable()
    {
        return nestedException();
    }
}
