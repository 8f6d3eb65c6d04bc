package com.sun.n1.sps.model.util;

/**
 * Represents a single result obtained from a ping.
 */
public interface PingResult {

    /**
     * Return the time it took to ping the destination, in milliseconds.
     *
     * @return the time it took the ping to reach and return, in milliseconds
     */
    public long timeTakenMillis();

    /**
     * Return whether the ping was successful or not.
     *
     * @return true if the ping was successful, false if it failed.
     */
    public boolean isSuccess();

    /**
     * Returns the destination which was pinged.
     *
     * @return the destination which was pinged
     */
    public RoxAddress getDestinationId();

    /**
     * If the result was not successful, returns the possible reason why it wasn't successful
     * <p/>
     * If the ping was successful, this method returns null.
     *
     * @return the reason why the ping was not successful, or null if it was.
     */
    public String failureString();

    /**
     * Returns the received TTL value from the ping.
     *
     * @return the received TTL value.
     */
    public byte getTTL();

    /**
     * If the result was not successful, returns a human readable string representation of the fail
     * code.
     *
     * @return the human readable string representation of the fail code.
     */
    public String failureCodeString();

}
