package com.ellebex.rolloutexpress.resource.exception;

/**
 *
 * Base exception for all exceptions thrown from the resource
 * package that could result in IO failure.  This would include
 * exceptions due to network failure from network resources,
 * or IO failure on local disk resources.
 *
 *
 */
public class ResourceIOException
    extends ResourceException
{

    /**
     * Default constructor.
     */
    public ResourceIOException()
    {
        super();
    }

    /**
     * @param inMsg - the message code of the message
     */
    public ResourceIOException(String inMsg)
    {
        super(inMsg);
    }


    /**
     * Wraps a Throwable into a ResourceIOException
     *
     * @param t the {@link Throwable} to wrap
     */
    public ResourceIOException(Throwable t)
    {
        super(t);
    }

    /**
     * Message plus nested exception.
     *
     * @param msg the message code of the exception that occured
     * @param t this is going to be the cause of the ResourceIOException
     */
    public ResourceIOException(String msg,
                               Throwable t)
    {
        super(msg, t);
    }

    /**
     * Message with arguments
     *
     * @param inMsg the message code of the exception that occured
     * @param inArguments Object[] the arguments for the message code
     */
    public ResourceIOException(String inMsg,
                               Object[] inArguments)
    {
        super(inMsg, inArguments);
    }
    /**
     * Message with nested exception and arguments
     *
     * @param msg the message code of the exception that occured
     * @param t this is going to be the cause of the ResourceIOException
     * @param inArguments Object[] the arguments for the message code
     */
    public ResourceIOException(String msg,
                               Throwable t,
                               Object[] inArguments)
    {
        super(msg, t, inArguments);
    }
}
