/*
 * Chooses the TaskExecutor that runs a given plan step; TaskExecutor passes its factory along when
 * running nested remove-snapshot steps.
 */
package com.ellebex.rolloutexpress.executor.task;

import com.ellebex.rolloutexpress.Application;
import com.ellebex.rolloutexpress.executor.UnrecognizedStepException;
import com.ellebex.rolloutexpress.systemmodel.plandb.ExecStep;

/**
 * Factory interface for TaskExecutors.
 */
public interface TaskExecutorFactory
{
    /**
     * Callers must handle UnrecognizedStepException for a step this factory cannot map.
     */
    TaskExecutor getTaskExecutor(Application inApp, ExecStep inStep)
        throws UnrecognizedStepException;
}
