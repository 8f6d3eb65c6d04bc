/*
 * Exception for notification-manager failures; each constructor passes its arguments unchanged to
 * the matching CommandException constructor, so message keys, arguments, causes and wrapping modes
 * behave as they do there.
 */
package com.ellebex.rolloutexpress.event;

import com.ellebex.rolloutexpress.message.ROXMessage;
import com.ellebex.rolloutexpress.net.rpc.CommandException;

/**
 * NotificationManagerException is thrown to indicate that an error has occured during
 * some operation of the notification manager.
 */
public class NotificationManagerException extends CommandException
{

    /**
     * Protected so that only subclasses and this package can build one without a message.
     */
    protected NotificationManagerException()
    {
    }

    public NotificationManagerException(String message)
    {
        super(message);
    }

    public NotificationManagerException(String message, Object[] inArguments)
    {
        super(message,inArguments);
    }

    public NotificationManagerException(String message, Throwable t)
    {
        super(message, t);
    }

    public NotificationManagerException(ROXMessage inMessage, Throwable t)
    {
        super(inMessage, t);
    }

    public NotificationManagerException(ROXMessage inMessage, Throwable t, int inWrappingMode)
    {
        super(inMessage,t,inWrappingMode);
    }
}
