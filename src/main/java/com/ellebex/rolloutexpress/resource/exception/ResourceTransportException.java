package com.ellebex.rolloutexpress.resource.exception;

/**
 *
 * Any exception occuring when transporting resource data
 * over the network.
 *
 */
public class ResourceTransportException
    extends ResourceException
{
    /**
     * Default constructor.
     */
    public ResourceTransportException()
    {
        super();
    }

    /**
     * @param inMsg the message code of the exception
     */
    public ResourceTransportException(String inMsg)
    {
        super(inMsg);
    }

    /**
     * Message plus nested exception.
     *
     * @param msg the message code of the exception that occured
     * @param t this is going to be the cause of the ResourceTransportException
     */
    public ResourceTransportException(String msg,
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
    public ResourceTransportException(String inMsg,
                                      Object[] inArguments)
    {
        super(inMsg, inArguments);
    }

    /**
     * Message with nested exception and arguments
     *
     * @param msg the message code of the exception that occured
     * @param t this is going to be the cause of the ResourceTransportException
     * @param inArguments Object[] the arguments for the message code
     */
    public ResourceTransportException(String msg,
                                      Throwable t,
                                      Object[] inArguments)
    {
        super(msg, t, inArguments);
    }
}
