/*
 * Read-only view of one difference job's run state: start and completion dates, its job ID and the
 * settings it runs with.
 */
package com.sun.n1.sps.model.difference;

import java.util.Date;

/**
 * <p>Bean wrapper for a running difference job.</p>.
 *
 */
public interface RunningDiffBean {
    boolean getIsRunning();
    Date getStartDate();
    Date getCompleteDate();
    DifferenceJobID getDifferenceJobID();
    DifferenceSettingsID getDifferenceSettingsID();
    DifferenceSettings getDifferenceSettings();
}
