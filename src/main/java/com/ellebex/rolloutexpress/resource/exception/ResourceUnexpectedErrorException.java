package com.ellebex.rolloutexpress.resource.exception;

/**
 * This class represents any exceptions occuring in some
 * unexpected area.
 *
 *
 */
public class ResourceUnexpectedErrorException
    extends ResourceException
{

    /**
     * Default constructor.
     */
    public ResourceUnexpectedErrorException()
    {
        super();
    }

    /**
     * @param inMsg the message code of the exception
     */
    public ResourceUnexpectedErrorException(String inMsg)
    {
        super(inMsg);
    }

    /**
     * Message plus nested exception.
     *
     * @param msg the message code of the exception that occured
     * @param t this going to be the cause of the ResourceUnexpectedError
     */
    public ResourceUnexpectedErrorException(String msg,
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
    public ResourceUnexpectedErrorException(String inMsg,
                                            Object[] inArguments)
    {
        super(inMsg, inArguments);
    }

    /**
     * Message with nested exception and arguments
     *
     * @param msg the message code of the exception that occured
     * @param t this is going to be the cause of the ResourceUnexpectedError
     * @param inArguments Object[] the arguments for the message code
     */
    public ResourceUnexpectedErrorException(String msg,
                                            Throwable t,
                                            Object[] inArguments)
    {
        super(msg, t, inArguments);
    }

}
