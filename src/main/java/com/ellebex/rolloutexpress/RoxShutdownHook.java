/*
 * Handles a signal by starting an emergency shutdown of the application given at construction,
 * unless a shutdown was already requested. It then blocks the calling thread until that
 * application stops, printing and logging a waiting message about once a second.
 */
package com.ellebex.rolloutexpress;

import com.ellebex.rolloutexpress.message.ROXMessageManager;
import com.ellebex.util.logger.Logger;
import com.ellebex.util.platform.posix.SignalHandler;

public class RoxShutdownHook implements SignalHandler {

    protected static final String MSG_WAITINGFORSHUTDOWN = "app.WAITINGFORSHUTDOWN";
    protected static final String MSG_EXCEPTIONIGNORED = "app.EXCEPTIONIGNORED";

    protected Application mApplication;

    public RoxShutdownHook(Application inApplication) {
        mApplication = inApplication;
    }

    public void handle(long signal) {

        if (Logger.isDebugEnabled(this)) {
            Logger.debug("Shutdown hook activated (" + signal + ")", this);
        }
        // A repeated signal after shutdown has begun only logs, so a second emergency shutdown is
        // never started.
        if (mApplication.isShutdownRequested()) {
            if (Logger.isDebugEnabled(this)) {
                Logger.debug("Shutdown sequence has already begun", this);
            }
        }
        else {
            if (Logger.isDebugEnabled(this)) {
                Logger.debug("Shutdown sequence has not yet begun", this);
            }
            // The wait loop below ends when the application is no longer alive or forceExit
            // returns true.
            mApplication.forceEmergencyShutdown();
            // wait until the application has stopped or asks to exit
            while (mApplication.isAlive() && !mApplication.forceExit()) {
                System.out.println(ROXMessageManager.messageAsString(MSG_WAITINGFORSHUTDOWN));
                if (Logger.isInfoEnabled(this)) {
                    Logger.info(ROXMessageManager.messageAsString(MSG_WAITINGFORSHUTDOWN), this);
                }
                try {
                    // An interrupted sleep is logged and ignored, and the loop keeps polling.
                    Thread.sleep(1000L);
                }
                catch (InterruptedException ie) {
                    if (Logger.isErrorEnabled(this)) {
                        Logger.error(MSG_EXCEPTIONIGNORED, ie, this);
                    }
                }
            }
        }
    }
}
