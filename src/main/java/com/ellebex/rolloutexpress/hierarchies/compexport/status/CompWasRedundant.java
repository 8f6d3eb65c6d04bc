package com.ellebex.rolloutexpress.hierarchies.compexport.status;

/**
 * CompWasRedundant.java
 */
public class CompWasRedundant extends CompStatus {

    /**
     * Not callable from outside. Every instance made elsewhere carries an end time.
     */
    private CompWasRedundant() { }

    /**
     * Make a new status instance for a redundant component
     * check-in.
     *
     * @param endTime The system date-time when this component check-in
     * ended.
     */
    public CompWasRedundant(long endTime) {
        super(endTime);
    }
}
