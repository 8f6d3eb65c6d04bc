/*
 * A PluginException subtype whose constructors take a message, a cause or both, each passed
 * straight to the superclass.
 */
package com.ellebex.rolloutexpress.systemmodel.plugindb;

import com.ellebex.rolloutexpress.message.ROXMessage;

/**
 * General exception that occurs during a plugin operation.
 */
public class PluginNotificationException extends PluginException {

    public PluginNotificationException(ROXMessage theMessage) {
        super(theMessage);
    }

    public PluginNotificationException(Throwable theThrowable) {
        super(theThrowable);
    }

    public PluginNotificationException(ROXMessage theMessage, Throwable theThrowable) {
        super(theMessage, theThrowable);
    }
}
