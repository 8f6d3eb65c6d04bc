package com.sun.n1.sps.model.util;

/**
 * Represents a ROX address - an IP address plus (optionally an RPC port). It is used to describe
 * the destination to which our traces are made, and the agents that are traversed during a trace.
 */
public interface RoxAddress {

    /**
     * Returns the String representation of our IP address - in dot decimal
     * (things like 192.168.5.41).
     *
     * @return the ip string.
     */
    public String ipString();

    /**
     * Returns the port number.
     *
     * @return the port.
     */
    public int getPort();

    /**
     * Returns the native int representation of our IP address.
     *
     * @return the IP address.
     */
    public int getIPAddress();
}
