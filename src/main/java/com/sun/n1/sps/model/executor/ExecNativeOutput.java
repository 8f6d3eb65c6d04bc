package com.sun.n1.sps.model.executor;

/**
 * <p>Step executor data transfer object, representing the output from an ExecNative step.</p>.
 *
 */
public interface ExecNativeOutput {
    /**
     * Returns the output from the native call.
     *
     * @return The stdout from the native call.
     */
    String getOutput();

    /**
     * Returns any output written to stderr from the native call.
     *
     * @return The stderr from the native call.
     */
    String getError();

    /**
     * Returns the exit code from the native call.
     *
     * @return The exit code from the native call.
     */
    String getExitCode();

    /**
     * Returns the unique identifier for the task.
     *
     * @return The taskID.
     */
    TaskID getTaskID();

    /**
     * Returns the stepID.
     *
     * @return The stepID.
     */
    StepID getStepID();
}
