/*
 * Abstract upgrade step that runs an external command supplied by a subclass through getCmdArray.
 * It starts the process in the application home directory with environment variables from
 * getEnvVars, gives it an empty standard input, forwards its output to this process's standard
 * output and error, and waits under an optional timeout. A timeout, an exit code rejected by
 * processExitCode, an interruption or an IOException each end the step with a
 * NodeUpgradeStepFailureException.
 */
package com.ellebex.rolloutexpress.migrate.node;

import com.ellebex.rolloutexpress.message.ROXMessage;
import com.ellebex.util.Util;
import com.ellebex.util.executor.Exec;

import java.io.ByteArrayInputStream;
import java.io.IOException;

/**
 * Executes a command using supplied command and arguments.
 */
public abstract class ExecCommandUpgradeStep extends NodeUpgradeStep {

    public void executeStep(NodeUpgradeContext ctx)
        throws NodeUpgradeStepFailureException {
	// getCmdArray is called here for the log text and again in createProcess, so a subclass must
	// return the same command both times.
	String[] cmdarray = getCmdArray(ctx);
	String inCommandStr = Util.getStringFromArray(cmdarray, " ");

	ctx.logMessage(new ROXMessage("node.upgrade.app.EXEC_START",
					inCommandStr));
	try {
            /* if no timeout is specified, then examine entire process and
             * never timeout streams.
             */
            long streamTimeout = mTimeout == Exec.TIMEOUT_INDEFINITE ? Exec.TIMEOUT_INDEFINITE : Exec.TIMEOUT_REMAINING;

            // The empty input stream gives the child an immediate end of input, so a command that
            // reads stdin does not block.
            Exec ex = new Exec(createProcess(ctx),
                               new ByteArrayInputStream(new byte[0]),
                               System.out,
                               System.err,
                               false,
                               mTimeout,
                               streamTimeout);

            // The execution thread tells a timeout of the process itself apart from a stream
            // timeout; the limit is reported in whole seconds, so 90000 ms shows as "90" and 1500
            // ms as "1".
            if (ex.isTimedOut()) {
                throw new NodeUpgradeStepFailureException(
                    new ROXMessage(
                        ex.getExecutionThread().isTimedOut() ?
                        "node.upgrade.app.EXEC_TIMEOUT" :
                        "node.upgrade.app.EXEC_STREAM_TIMEOUT",
                        inCommandStr, String.valueOf(mTimeout/1000)));
            }

	    int exitCode = ex.getExitCode();
	    // EXEC_END is logged only if processExitCode accepts the code.
	    processExitCode(exitCode, inCommandStr);

	    ctx.logMessage(new ROXMessage("node.upgrade.app.EXEC_END",
				inCommandStr, String.valueOf(exitCode)));
	}
	catch (InterruptedException e) {
	    throw new NodeUpgradeStepFailureException(
			new ROXMessage("node.upgrade.app.EXEC_FAIL", inCommandStr),
			e);
       }
	catch (IOException e) {
            throw new NodeUpgradeStepFailureException(
			new ROXMessage("node.upgrade.app.EXEC_FAIL", inCommandStr),
			e);
	}
    }

    protected Process createProcess(NodeUpgradeContext ctx)
        throws IOException {
        // A null environment from getEnvVars makes the child inherit this process's environment;
        // the working directory is always the application home.
        return Runtime.getRuntime().exec(getCmdArray(ctx),
                                         getEnvVars(ctx),
                                         ctx.getApplicationHomeDir());
    }

    protected void processExitCode(int inExitCode, String inCommandString)
        throws NodeUpgradeStepFailureException {

        // Default rule: only exit code 0 counts as success; subclasses can override this method to
        // accept other codes.
        if ( inExitCode != 0 ) {
            throw new NodeUpgradeStepFailureException(
                        new ROXMessage("node.upgrade.app.EXEC_EXIT_FAIL",
                                        inCommandString,
                                        String.valueOf(inExitCode)));
        }
    }

    protected abstract String[] getCmdArray(NodeUpgradeContext ctx);

    /**
     * Returning null keeps the inherited environment; subclasses override it to supply
     * "NAME=value" entries.
     */
    protected String [] getEnvVars(NodeUpgradeContext ctx) {
		return null;
    }

    public ExecCommandUpgradeStep(StepConstraint inConstraint,
                                  long inTimeout) {
        super(inConstraint);
        mTimeout = inTimeout;
    }

    public ExecCommandUpgradeStep(StepConstraint inConstraint) {
        // Without an explicit timeout the command may run indefinitely.
        this(inConstraint, Exec.TIMEOUT_INDEFINITE);
    }

    public ROXMessage getStepDescription() {
        return new ROXMessage("node.upgrade.app.EXEC_STEP");
    }

    /* timeout specified in milliseconds */
    private long mTimeout;
}
