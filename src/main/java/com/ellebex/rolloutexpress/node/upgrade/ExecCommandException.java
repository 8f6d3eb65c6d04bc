package com.ellebex.rolloutexpress.node.upgrade;

import com.ellebex.rolloutexpress.message.ROXMessage;

import java.io.File;

/**
 * An exception indicating that an exec command failed with a
 * non-zero exit code.
 *
 * @see UpgradeServiceException
 */
public class ExecCommandException
    extends UpgradeServiceException {

    /**
     * Instantiate from an ROXMessage ID.
     *
     * @param   msg the message information from the target
     *          that reported the failure.
     * @param   exitCode    the exit code that was returned
     *          by the failing exec command.
     */
    public ExecCommandException (ROXMessage msg, int exitCode, File logFile) {
        super (msg);
        // Zero is rejected, so an instance built by this constructor always reports a nonzero exit
        // code. The check runs after super, so msg has already been passed on.
        if (exitCode == 0)
            throw new IllegalArgumentException ("exitCode should not equal 0");
        mExitCode = exitCode;
        mLogFile = logFile;
    }

    /**
     * Returns the exit code from the failing process.
     *
     * @return  the exit code (always non-zero) of the process
     *          that caused the failure.
     */
    public int getExitCode () {
        return mExitCode;
    }
    
    /**
     * Returns the file that messages previously written to stdout and
     * stderr have been recorded.
     * 
     * @return the location fo the log file that the failing jvm wrote to.
     */
    public File getLogFile () {
        // Returned as given; the constructor does not check it for null.
        return mLogFile;
    }
    
    private int mExitCode;
    private File mLogFile;
    
    /** implementation of RPCSerializer.
     */
    private ExecCommandException () {
        super ();
    }

}
