package com.ellebex.rolloutexpress.resource.exception;

/**
 *
 * Any exception dealing with persisting or retrieving a Resource
 * to or from the repository.
 *
 *
 */
public class ResourcePersistenceException
    extends ResourceException
{
    /**
     * Default constructor.
     */
    public ResourcePersistenceException()
    {
        super();
    }

    /**
     * @param inMsg the message code of the exception
     */
    public ResourcePersistenceException(String inMsg)
    {
        super(inMsg);
    }

    /**
     * Wraps a Throwable into a ResourcePersistenceException
     *
     * @param t the {@link Throwable} to wrap
     */
    public ResourcePersistenceException(Throwable t)
    {
        super(t);
    }

    /**
     * Message plus nested exception.
     *
     * @param msg the message code of the exception that occured
     * @param t this is going to be the cause of the ResourcePersistenceException
     */
    public ResourcePersistenceException(String msg,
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
    public ResourcePersistenceException(String inMsg,
                                        Object[] inArguments)
    {
        super(inMsg, inArguments);
    }

    /**
     * Message with nested exception and arguments
     *
     * @param msg the message code of the exception that occured
     * @param t this is going to be the cause of the ResourcePersistenceException
     * @param inArguments Object[] the arguments for the message code
     */
    public ResourcePersistenceException(String msg,
                                        Throwable t,
                                        Object[] inArguments)
    {
        super(msg, t, inArguments);
    }
}
