package com.ellebex.rolloutexpress.difference;

/**
 * An implementation of the <code>Sink</code> interface that
 * forwards differences and errors through <code>DifferenceUtil</code>.
 */
public class NotificationSink implements Sink {

    private DifferenceState mState;

    NotificationSink(DifferenceState state) {
        mState = state;
    }

    //implementation of the Sink interface methods.

    /**
     * Report a difference.
     */
    public void reportDifference(DifferencePath path, Difference d)
    {
        // The agent and job ID are read from the state on every call, not fixed at construction.
        DifferenceUtil.reportDifference(mState.getAgent(),
                                        path, d, mState.getJobID());
    }

    /**
     * Report an error.
     */
    public void reportError(Exception ex)
    {
        DifferenceUtil.reportError(mState.getAgent(),
                                   mState.getJobID(), ex);
    }
}
