/*
 * Abstract base for events about a host node, carrying the host name, host IP and node type
 * alongside the date and message from ROXEvent. The static factories build node-start and
 * node-stop events stamped with the current time. prepareForPersist writes these three fields into
 * the factory after the superclass fields, and reconstitute reads them back after the superclass
 * call, so any new field here must be added to both. doLookup is a no-op for these events.
 */
package com.ellebex.rolloutexpress.event;

import java.net.InetAddress;
import java.util.Date;

public abstract class ROXSystemEvent extends ROXEvent {

    private String mHostname;

    private String mHostIP;

    private String mNodeType;

    public ROXSystemEvent(Date inDate,
                          String inMessage,
                          InetAddress inHostAddress,
                          String inNodeType) {
        super(inDate,inMessage);
        // Both the host name and the IP are taken from this address, so a null address throws
        // NullPointerException from the constructor.
        setHostAddress(inHostAddress);
        setNodeType(inNodeType);
    }

    /**
     * Reconstitution constructor: all three fields stay null until reconstitute fills them from a
     * factory.
     */
    protected ROXSystemEvent() {

    }


    public String getNodeType() {
        return mNodeType;
    }

    public void setNodeType(String inNodeType) {
        mNodeType = inNodeType;
    }

    public String getHostname() {
        return mHostname;
    }

    public void setHostname(String inHostname) {
        mHostname = inHostname;
    }

    public String getHostIP() {
        return mHostIP;
    }

    public void setHostIP(String inHostIP) {
        mHostIP = inHostIP;
    }

    /**
     * Utility method that gets the host and IP of the supplied instance of
     * java.net.InetAddress and inserts that information into the fields of this
     * ROXSystemEvent.
     */
    public void setHostAddress(InetAddress inHostAddress) {
        // InetAddress.getHostName may perform a reverse name lookup, so this call can block on the
        // network.
        setHostname(inHostAddress.getHostName());
        setHostIP(inHostAddress.getHostAddress());
    }


    public static ROXNodeStartEvent nodeStart(InetAddress inHostAddress,
                                              String inNodeType) {
        // The date is the moment this factory is called, and the message is the same fixed text
        // the other event factories pass.
        return new ROXNodeStartEvent(new Date(),
                                     "EXECUTE LOOKUP ON THIS MESSAGE",
                                     inHostAddress,
                                     inNodeType);
    }
    public static ROXNodeStopEvent nodeStop(InetAddress inHostAddress,
                                            String inNodeType) {
        return new ROXNodeStopEvent(new Date(),
                                    "EXECUTE LOOKUP ON THIS MESSAGE",
                                    inHostAddress,
                                    inNodeType);
    }

    public void reconstitute(ROXEventFactory inFactory) {
        // Base fields are restored first so that this class only needs to set its own three
        // fields.
        super.reconstitute(inFactory);
        mHostname = inFactory.getHostname();
        mHostIP = inFactory.getHostIP();
        mNodeType = inFactory.getNodeType();
    }
    public ROXEventFactory prepareForPersist() {
        ROXEventFactory ref = super.prepareForPersist();
        ref.setHostname(getHostname());
        ref.setHostIP(getHostIP());
        ref.setNodeType(getNodeType());
        return ref;
    }

    protected void doLookup() {
        // Do nothing.
    }
}
