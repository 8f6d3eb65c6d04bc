package com.ellebex.util.platform.windows;

/**
 * Checked exception for failures in locating, loading or using the Windows services
 * implementation. Message and cause pass straight to Exception.
 */
public class WindowsServicesException extends Exception
{    
    /**
     * Constructs an <code>WindowsServicesException</code> with the given
     * enclosed exception. 
     */
    public WindowsServicesException(Throwable inWrappedEx)
    {
        // With no explicit message, Exception derives it from the cause's toString, or null if
        // there is no cause.
        super(inWrappedEx);
    }
    
    /**
     * Constructs an <code>WindowsServicesException</code> with the given
     * error message
     * 
     * @param inMessage The error message.
     */
    public WindowsServicesException(String inMessage)
    {
    	super(inMessage);
    }
    
    /**
     * Constructs a <code>WindowsServicesException</code> with the given error
     * message, and the caught exception that precipitated the exception.
     * 
     * @param inMessage The error message.
     * @param inWrappedEx The enclosed exception.
     */
    public WindowsServicesException(String inMessage,
                                     Throwable inWrappedEx)
    {
        super(inMessage, inWrappedEx);
    }
    
}
