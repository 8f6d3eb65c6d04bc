package com.ellebex.rolloutexpress.resource.exception;

/**
 * 
 * Base resource exception class for any exception which 
 * occurs during the processing of a resource
 * 
 */

public class ResourceProcessException
    extends ResourceException
{
    /**
     * Constructs a new ResourceProcessException with no message,
     * arguments, or cause.
     */
    public ResourceProcessException()
    {
        super();
    }
    
    /**
     * Constructs a new ResourceProcessException with a message
     *
     * @param msg code for the message to pass to the MessageManager
     */
    public ResourceProcessException(String msg)
    {
        super(msg);       
    }
    
    /**
     * Constructs a new ResourceProcessException with a message and arguments 
     *
     * @param msg code for the message to pass to the MessageManager
     * @param arguments objects to pass to the MessageManager to help it 
     * format the message.
     */
    public ResourceProcessException(String msg, Object[] arguments)
    {
        super(msg, arguments);
    }
    
    /**
     * Constructs a new ResourceProcessException with a message and 
     * the exception that caused this exception.
     *
     * @param msg code for the message to pass to the MessageManager
     * @param t the {@link Throwable} that is the cause of this 
     * {@link ResourceProcessException}
     */
    public ResourceProcessException(String msg, Throwable t)
    {
        super(msg,t);
    }
    
    /**
     * Constructs a new ResourceProcessException from the 
     * exception that caused this exception.
     * 
     * @param t the {@link Throwable} that is the cause of this 
     * {@link ResourceProcessException}
     */
    public ResourceProcessException(Throwable t)
    {
        super(t);
    }    
    
    /**
     * Constructs a new ResourceProcessException with a message, arguments, 
     * and the {@link Throwable} that caused this exception. 
     *  
     * @param msg code for the message to pass to the MessageManager
     * @param t the {@link Throwable} that is the cause of this 
     * {@link ResourceProcessException}
     * @param arguments arguments objects to pass to the 
     * MessageManager to help it format the message.
     */
    public ResourceProcessException(String msg, Throwable t, Object[] arguments)
    {
        super(msg,t,arguments);
    }
}
