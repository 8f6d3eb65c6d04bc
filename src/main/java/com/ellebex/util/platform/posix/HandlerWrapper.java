package com.ellebex.util.platform.posix;

import com.ellebex.util.logger.Logger;
import com.ellebex.util.threads.SafeThread;

/**
 * Wrapper around a thread that sinks the signal handling stuff.
 */
class HandlerWrapper extends SafeThread {
    private long mSignal;
    private SignalHandler mHandler;

    /**
     * Pass the signal on to the handler; invoked from native code.
     */
    private void handle()  {
        // A null handler given to the constructor is only caught here, as a NullPointerException
        // when the signal arrives.
        mHandler.handle(mSignal);
    }

    /**
     * Register a signal handler.  The handler will be activated upon the next signal entry.
     * @exception PosixException Call failed.
     */
    private native void register() throws PosixException;

    /**
     * Construct a signal handler.
     * @param s The signal to listen for.
     * @param h A handler object.
     * @see SignalHandler
     */
    HandlerWrapper(long s, SignalHandler h) {
        mSignal = s;
        mHandler = h;
    }

    /**
     * Register a signal with the given handler.
     */
    public void run() {
        if ((Logger.isDebugEnabled(this))) {
	    Logger.debug("Native start: register()", this);
	}
        try {
        // A registration failure is logged, not thrown. run() cannot throw the checked
        // PosixException, and it returns after the finally block.
        this.register();
        } catch (PosixException e) {
	    if ((Logger.isErrorEnabled(this))) {
	        Logger.error(PackageInfo.createNoRegister(), e, this);
	    }
	} finally {
            if ((Logger.isDebugEnabled(this))) {
	        Logger.debug("Native end: register()", this);
	    }
	}
    }
}
