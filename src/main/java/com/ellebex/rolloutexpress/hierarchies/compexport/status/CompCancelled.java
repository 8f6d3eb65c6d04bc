package com.ellebex.rolloutexpress.hierarchies.compexport.status;

/**
 * CompCancelled.java
 */
public class CompCancelled extends CompStatus {

    /**
     * Not callable from outside. Every instance made elsewhere carries an end time.
     */
    private CompCancelled() { }

    /**
     * Make a new status instance for a cancelled component
     * check-in.
     *
     * @param endTime The system date-time when this component check-in
     * ended.
     */
    public CompCancelled(long endTime) {
        super(endTime);
    }
}
