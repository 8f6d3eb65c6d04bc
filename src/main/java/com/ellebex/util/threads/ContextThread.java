package com.ellebex.util.threads;

/**
 * Implements a thread which can execute a flow control
 * context, typically when a task is added to the execution
 * queue.
 *
 * <p>The context acts as a container for the priority
 * as well as for the flow control environment.  Except
 * for a few things (such as calling wait() on other
 * threads), the context provides everything in the
 * current context.  Since the thread is simply a
 * "shill", or placeholder, for the flow control system,
 * the priority will be the same regardless of which
 * thread executes it.</p>
 */
public class ContextThread extends SafeThread implements PrioritizedThread {
    private RunnableContext mContext;

    /**
     * Initializes a new thread for the context given.
     */
    public ContextThread(RunnableContext context) {
        // The thread name is copied from the context name once, at construction.
        super(context, context.getName());
        mContext = context;
    }

    /**
     * Initializes a new thread for the context given.
     */
    public ContextThread(ThreadGroup group, RunnableContext context) {
        super(group, context, context.getName());
        mContext = context;
    }

    /**
     * Returns the queue priority associated with the
     * running context.
     */
    public int getQueuePriority() {
        // The priority comes from the context, not the thread, so any thread running it reports
        // the same value.
        return getContext().getQueuePriority();
    }

    /**
     * Returns the context associated with this thread.
     */
    public RunnableContext getContext() {
        return mContext;
    }

    /**
     * Aborts the current context, as well as interrupting
     * this thread.
     */
    public void abort() {
        // The context is aborted before the interrupt. The woken thread's next abort test then
        // already fails.
        getContext().abort();
        interruptSafe();
    }
}
