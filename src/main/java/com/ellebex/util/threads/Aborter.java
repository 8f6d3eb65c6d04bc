package com.ellebex.util.threads;

/**
 * Handles an abort request in a flow control context.
 */
public class Aborter {

    /**
     * Only ever set, never cleared. Once abort() is called, every later test() throws.
     */
    private volatile boolean mAbort = false;

    /**
     * Throws ABORT_REQUESTED if the abort flag has been set in the given
     * context.
     */
    public void test() throws ThreadAbortedException {
        if (mAbort) PackageInfo.throwAbortRequested();
    }

    /**
     * Sets the abort flag.
     */
    public void abort() {
        mAbort = true;
    }
}
