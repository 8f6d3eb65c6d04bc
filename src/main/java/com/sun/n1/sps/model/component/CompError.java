package com.sun.n1.sps.model.component;

/**
 * This indicates that installation/uninstallation of a component failed.
 *
 */
public interface CompError extends CompStatus
{
    /**
     * Gets the list of caught exceptions in case of an error.
     *
     * @return Returns an array of caught exceptions (may be empty)
     */
    Exception[] getExceptions();

}
