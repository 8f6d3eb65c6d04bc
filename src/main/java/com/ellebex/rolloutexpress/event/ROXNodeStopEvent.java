package com.ellebex.rolloutexpress.event;

import com.ellebex.rolloutexpress.message.ROXMessageManager;

import java.net.InetAddress;
import java.util.Date;

/**
 * Fired whenever the Node is stopped.
 *
 * @see ROXInfoEvent
 */
public class ROXNodeStopEvent
    extends ROXSystemEvent
    implements ROXEventFactoryInterface,Messages 
{
    
    /**
     * Brand new instance, somebody else will initialize it later.
     */
    public ROXNodeStopEvent ()
    {
        super();
    }
    public String describe()
    {
        return ROXMessageManager.messageAsString("event.NODESTOP_DESCRIPTION");
    }
    
    /**
     * Return a message representative of the state of the event.
     *
     * subclasses should implement their own logic here to use
     * some constant message and the arguments of the object to
     * fill out some message describing what has occurred.
     */
    public String formatMessage()
    {
        StringBuffer host = new StringBuffer();
        // Same host text as the start event: "name(ip)", or the bare IP when the hostname is
        // empty.
        if(!"".equals(getHostname()))
            host.append(getHostname()).append("(")
                .append(getHostIP()).append(")");
        else host.append(getHostIP());
        // Node type, host text and date fill the message placeholders in this order.
        return ROXMessageManager.messageAsString("event.NODESTOP_MESSAGE",
                                                 new Object[]
                                                 {
                                                     getNodeType(),
                                                     host.toString(),
                                                     getDate()
                                                 });
    }

    public ROXNodeStopEvent (
            Date        inDate,
            String      inMessage,
            InetAddress inHostAddress,
            String      inNodeType)
    {
        // The host address and node type go to ROXSystemEvent, which supplies the values used by
        // formatMessage.
        super(inDate, inMessage, inHostAddress, inNodeType);
    }
    
}
