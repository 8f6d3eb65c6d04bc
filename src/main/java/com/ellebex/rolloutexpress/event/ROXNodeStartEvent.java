package com.ellebex.rolloutexpress.event;

import com.ellebex.rolloutexpress.message.ROXMessageManager;

import java.net.InetAddress;
import java.util.Date;

/**
 * Fired whenever the Node is started.
 *
 * @see ROXInfoEvent
 */
public class ROXNodeStartEvent
    extends ROXSystemEvent
    implements ROXEventFactoryInterface, Messages
{
    
    /**
     * Brand new instance, somebody else will initialize it later.
     */
    public ROXNodeStartEvent ()
    {
        super();
    }

    public String describe()
    {
        return ROXMessageManager.messageAsString("event.NODESTART_DESCRIPTION");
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
        if(!"".equals(getHostname()))
            host.append(getHostname()).append("(")
                .append(getHostIP()).append(")");
        else host.append(getHostIP());
        // Arguments are node type, host text and date, in that order. They fill the placeholders
        // of the message in this order.
        return ROXMessageManager.messageAsString("event.NODESTART_MESSAGE",
                                                 new Object[]
                                                 {
                                                     getNodeType(),
                                                     host.toString(),
                                                     getDate()
                                                 });
    }
    
    /**
     * Basic constructor for this event, to streamline creation of specific
     * subtypes.
     *
     * The following parameters must match the contract of the base class
     * <code>ROXEvent</code>.  The remaining parameters are specific to this
     * event, and thus should be detailed here.
     *
     */
    public ROXNodeStartEvent (
            Date        inDate,
            String      inMessage,
            InetAddress inHostAddress,
            String      inNodeType)
    {
        // The host address and node type go to ROXSystemEvent, which supplies the hostname, IP and
        // node type used above.
        super(inDate, inMessage, inHostAddress, inNodeType);
    }
    
}
