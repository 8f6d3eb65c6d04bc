/*
 * Fixed set of three transport kinds; the private constructor keeps other instances from being
 * made outside this class, so callers compare by identity.
 */
package com.ellebex.rolloutexpress.net.transport;

/**
 * Tells whether a transport is server side, client side or local.
 */
public class TransportInfo {

    /**
     * The side constants are package-visible, while LOCAL is public.
     */
    static final TransportInfo SERVER_SIDE = new TransportInfo("ServerSide");
    static final TransportInfo CLIENT_SIDE = new TransportInfo("ClientSide");
    public static final TransportInfo LOCAL = new TransportInfo("Local");
    
    private String description;
    
    private TransportInfo(String description) {
        this.description = description;
    }
    
    /**
     * Reference equality is enough here because only the three constants exist.
     */
    public boolean isServerSide() {
        return this == SERVER_SIDE;
    }
    
    public boolean isClientSide() {
        return this == CLIENT_SIDE;
    }
    
    public boolean isLocal() {
        return this == LOCAL;
    }
    
    

    public String toString() {
        return new StringBuffer().append("TransportInfo:").append(description).toString();
    }



}
