package com.ellebex.util.executor;

import com.ellebex.util.threads.Context;
import com.ellebex.util.threads.RunnableContext;

/**
 * Context that tracks whether it was aborted because of a timeout.
 */
public abstract class HelperContext extends RunnableContext {
    
    /**
     * Creates a context as a child of the specified parent
     * context of the given name.
     */
    public HelperContext(String name, Context parent) {
        super(name, parent);
    }

    /**
     * Overridden to track timedout status.
     */
    public void abort() {
        // The flag is set before delegating, so isTimedOut() is already true whatever the
        // inherited abort does. Every abort counts as a timeout.
        mTimedOut = true;
        super.abort();
    }

    /**
     * Returns whether the thread timed out and thus was 
     * likely not completed correctly.
     *
     * @return boolean value indicating whether the thread's completion
     * was likely not complete due to a timeout
     */
    public boolean isTimedOut() {
        // Once set, the flag is never cleared.
        return mTimedOut;
    }

    /**
     * boolean field indicating that this context has timed out and is 
     * being aborted.
     */
    private boolean mTimedOut;

}
