package com.ellebex.rolloutexpress.resource.exception;

/**
 *
 * Base exception for all exceptions related to reading
 * or understanding a resource spec.
 *
 */
public class ResourceSpecException
    extends ResourceException
{
    /**
     * Default constructor.
     */
    public ResourceSpecException()
    {
        super();
    }

    /**
     * Basic constructor for resource exception.
     *
     * @param inMsg the message code of the exception that occured
     */
    public ResourceSpecException(String inMsg)
    {
        super(inMsg);
    }

    /**
     * Message plus nested exception.
     *
     * @param msg the message code of the exception that occured
     * @param t this is going to be the cause of the ResourceSpecException
     */
    public ResourceSpecException(String msg,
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
    public ResourceSpecException(String inMsg,
                                 Object[] inArguments)
    {
        super(inMsg, inArguments);
    }

    /**
     * Message with nested exception and arguments
     *
     * @param msg the message code of the exception that occured
     * @param t this is going to be the cause of the ResourceSpecException
     * @param inArguments Object[] the arguments for the message code
     */
    public ResourceSpecException(String msg,
                                 Throwable t,
                                 Object[] inArguments)
    {
        super(msg, t, inArguments);
    }

}
