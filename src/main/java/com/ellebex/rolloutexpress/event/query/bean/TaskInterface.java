/*
 * Gives access to a task's ID and info and to its preflight flag.
 */
package com.ellebex.rolloutexpress.event.query.bean;

import com.ellebex.rolloutexpress.executor.TaskID;
import com.ellebex.rolloutexpress.executor.TaskInfo;

/**
 * Interface to be used when accessing task information.
 *
 *
 */
public interface TaskInterface {
    public TaskID getTaskID();
    public TaskInfo getTaskInfo();
    public boolean getIsPreflight();
    public void setIsPreflight(boolean isPreflight);
    /**
     * In TaskBean this returns true once setIsPreflight has been called, whatever value was set.
     */
    public boolean preflightInUse();
}
