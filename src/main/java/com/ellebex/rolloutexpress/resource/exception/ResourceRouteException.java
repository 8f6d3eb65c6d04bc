package com.ellebex.rolloutexpress.resource.exception;

/**
 *
 * Base exception for all exceptions related to reading
 * or understanding a ROX routing file.
 *
 */
public class ResourceRouteException
    extends ResourceException
{
    /**
     * Default constructor.
     */
    public ResourceRouteException()
    {
        super();
    }

    /**
     * @param inMsg the message code of the exception
     */
    public ResourceRouteException(String inMsg)
    {
        super(inMsg);
    }

    /**
     * Message plus nested exception.
     *
     * @param msg the message code of the exception that occured
     * @param t this is going to be the cause of the ResourceRouteException
     */
    public ResourceRouteException(String msg,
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
    public ResourceRouteException(String inMsg,
                                  Object[] inArguments)
    {
        super(inMsg, inArguments);
    }

    /**
     * Message with nested exception and arguments
     *
     * @param msg the message code of the exception that occured
     * @param t this is going to be the cause of the ResourceRouteException
     * @param inArguments Object[] the arguments for the message code
     */
    public ResourceRouteException(String msg,
                                  Throwable t,
                                  Object[] inArguments)
    {
        super(msg, t, inArguments);
    }
}
