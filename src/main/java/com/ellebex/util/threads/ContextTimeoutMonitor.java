package com.ellebex.util.threads;

/**
 * Monitors a series of threads to kill any thread
 * which has been running longer than a certain
 * time out period.
 *
 * <p>This monitor aborts the context of a ContextThread
 * before stopping the thread.</p>
 */
public class ContextTimeoutMonitor extends TimeoutMonitor {
    protected void stopThread(Thread thread) {
        // For ContextThreads, the context and all its children are aborted before the superclass
        // stops the thread.
        if (thread instanceof ContextThread) {
            ((ContextThread) thread).getContext().abort();
        }

        super.stopThread(thread);
    }
}
