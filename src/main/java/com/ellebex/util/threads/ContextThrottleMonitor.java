package com.ellebex.util.threads;

/**
 * A throttle monitor which, before stopping a thread,
 * aborts its context if the thread is a ContextThread.
 */
public class ContextThrottleMonitor extends ThrottleMonitor {
    protected void stopThread(Thread thread) {
        // Aborting the context first also aborts its child contexts, before the thread is stopped.
        if (thread instanceof ContextThread) {
            ((ContextThread) thread).getContext().abort();
        }

        super.stopThread(thread);
    }
}
