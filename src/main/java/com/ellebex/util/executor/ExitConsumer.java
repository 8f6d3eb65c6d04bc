package com.ellebex.util.executor;

import com.ellebex.util.threads.Context;

/**
 * Context that does nothing but wait for a Process to exit, which
 * allows the wait to be subject to a timeout.
 */
public class ExitConsumer extends HelperContext {
    /**
     * the process whose exit is awaited
     */
    private Process mProcess;
    
    /**
     * Creates a context for the consuming exit value of an 
     * existing Process.
     *
     * @param name the name for this context
     * @param parent the parent context of which this consumer is a 
     *  child context
     * @param process the process whose exit is awaited
     */
    public ExitConsumer(String name, Context parent, Process process) {
        // The name is passed to the context; the process is only waited on, never read from or
        // written to.
        super(name, parent);
        mProcess = process;
    }

    /**
     * Just calls standard release.
     */
    public void release() throws Exception {
        // Adds nothing to the inherited release.
        super.release();
    }

    /**
     * Waits for the process to exit.
     */
    protected void safeRun() throws InterruptedException {
        // Blocks until the process exits. The exit code is read separately, through getExitCode().
        mProcess.waitFor();
    }
    
    /**
     * Return the exit value if possible.
     *
     * @return exit value.
     */
    public int getExitCode() {
        // Process.exitValue() throws IllegalThreadStateException if the process has not exited.
        return mProcess.exitValue();
    }
}
