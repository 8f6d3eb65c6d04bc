package com.sun.n1.sps.model.component;

/**
 * This represents a part of the status of a check-in/release.
 *
 */
public interface CompStatus {
    /**
     * Get the end time (returning a long value results in a different representation as java.util.Date)
     * Since CompStatus is the base of all status results is it much easier
     * to put the end time right here into the base object.
     *
     * @return       Retrurn endTime ms since 1970
     */
    long getEndTime();
}
