/*
 * Declares reading and writing of a progress value as a double.
 */
package com.ellebex.rolloutexpress.event.query.bean;

/**
 * Progress Bean interface
 */
public interface ProgressInterface {

    double getProgress();
    void setProgress(double inProgress);

}
