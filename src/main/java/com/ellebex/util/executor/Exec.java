package com.ellebex.util.executor;

import com.ellebex.util.threads.Context;
import com.ellebex.util.threads.ContextThread;
import com.ellebex.util.threads.ContextTimeoutMonitor;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Thin wrapper for running executable processes.  Given commands that
 * write to standard out and standard error data and read from standard
 * input data, this class is responsible to consuming and generating 
 * that data as well as waiting for the execution thread to complete, 
 * optionally with a timeout.
 *
 * Inputs can be provided either in form of a byte array or an InputStream.
 * The capture of output can be returned either in a byte array or by 
 * providing OutputStream objects.
 *
 * Timeouts can be set for the execution of the process and for the
 * streams. When either timeout expires, the process is destroyed.
 */
public class Exec {

    /**
     *  Polling interval in milliseconds used by the timeout monitors
     */
    private static final long QUANTUM = 1000;

    /**
     * Giving this as a timeout value will allow the thread to run
     * forever.
     */
    public static final long TIMEOUT_INDEFINITE = -1;
    
    /**
     * Giving this as a timeout value allows the thread to continue to
     * run in the background.
     */
    public static final long TIMEOUT_BACKGROUND = -2;

    /**
     * Giving this as a stream timeout value will limit the stream to
     * run for only as long as the command hasn't yet timed out.  This 
     * value is meaningless for the timeout value which will be used for
     * the command.
     */
    public static final long TIMEOUT_REMAINING = -3;
    
    private InputSupplier  mStdin;
    private OutputConsumer mStdout;
    private OutputConsumer mStderr;
    private ExitConsumer   mExit;

    /**
     * Creates a new exec for the given command.
     *
     * @param command the command to execute as given to the local
     *  system
     * @param input the input to the command or null if no input is to
     *  be given
     * @param execTimeout the total milliseconds to allow the command
     *  to run for, or one of the TIMEOUT_* values
     * @param streamTimeout the milliseconds the streams must complete within
     *  after the execution has completed, otherwise the process is destroyed,
     *  or one of the TIMEOUT_* values
     * @throw IOException if there is an exception creating
     *  the new process
     * @throw InterruptedException if the thread is interrupted
     */
    public Exec(String command, byte[] input,
                long execTimeout, long streamTimeout)
        throws IOException, InterruptedException {
        // Runtime.exec(String) splits the command on whitespace with no quoting, so an argument
        // containing spaces becomes several arguments.
        this(Runtime.getRuntime().exec(command), input, execTimeout,
             streamTimeout);
    }

    /**
     * Creates a new exec for the given command.
     *
     * @param cmdarray the command and each of its arguments to 
     *  execute as given to the local system
     * @param input the input to the command or null if no input is to
     *  be given
     * @param execTimeout the total milliseconds to allow the command
     *  to run for, or one of the TIMEOUT_* values
     * @param streamTimeout the milliseconds the streams must complete within
     *  after the execution has completed, otherwise the process is destroyed,
     *  or one of the TIMEOUT_* values
     * @throw IOException if there is an exception creating
     *  the new process
     * @throw InterruptedException if the thread is interrupted
     */
    public Exec(String[] cmdarray, byte[] input,
                long execTimeout, long streamTimeout)
        throws IOException, InterruptedException {
        this(Runtime.getRuntime().exec(cmdarray), input, execTimeout, 
             streamTimeout);
    }

    /**
     * Creates a new exec for the given command.
     *
     * @param process the process to execute
     * @param input the input to the command or null if no input is to
     *  be given
     * @param execTimeout the total milliseconds to allow the command
     *  to run for, or one of the TIMEOUT_* values
     * @param streamTimeout the milliseconds the streams must complete within
     *  after the execution has completed, otherwise the process is destroyed,
     *  or one of the TIMEOUT_* values
     * @throw InterruptedException if the thread is interrupted
     */
    public Exec(Process process, byte[] input,
                long execTimeout, long streamTimeout)
        throws InterruptedException {
        // A fresh Context per Exec is the common parent of the four helper contexts.
        Context global = new Context(Exec.class.getName());
        init(process, global,
             new ByteInputSupplier(global, process, input),
             new ByteOutputConsumer(global, process, true),
             new ByteOutputConsumer(global, process, false), 
             execTimeout, streamTimeout);
    }

    /**
     * Creates a new exec context for the given command.
     *
     * @param process the process to execute
     * @param stdin the input to the command or null if no input is to
     *  be given
     * @param stdout the output to the command or null if no output is to
     *  be given
     * @param stderr the output to the command or null if no output is to
     *  be given
     * @param execTimeout the total milliseconds to allow the command
     *  to run for, or one of the TIMEOUT_* values
     * @param streamTimeout the milliseconds the streams must complete within
     *  after the execution has completed, otherwise the process is destroyed,
     *  or one of the TIMEOUT_* values
     * @param closeStd boolean indicating that <code>stdin</code>,
     *  <code>stdout</code> and <code>stderr</code> must be 
     *  closed upon completion of the context or not
     * @throw InterruptedException if the thread is interrupted
     */
    public Exec(Process process, InputStream stdin, OutputStream stdout, 
                OutputStream stderr, boolean closeStd, long execTimeout, 
                long streamTimeout)
        throws InterruptedException {
        Context global = new Context(Exec.class.getName());
        // closeStd applies to all three caller streams together.
        init(process, global,
             new InputSupplier(global, process, stdin, closeStd),
             new OutputConsumer(global, process, true, stdout, closeStd),
             new OutputConsumer(global, process, false, stderr, closeStd), 
             execTimeout, streamTimeout);
    }
        /**
     * Creates a new exec context for the given command.
     * The streams <code>stdin</code>, <code>stdout</code>, and 
     * <code>stderr</code> will be closed automatically upon completion of this
     * context.
     *
     * @param process the process to execute
     * @param stdin the input to the command or null if no input is to
     *  be given
     * @param stdout the output to the command or null if no output is to
     *  be given
     * @param stderr the output to the command or null if no output is to
     *  be given
     * @param execTimeout the total milliseconds to allow the command
     *  to run for, or one of the TIMEOUT_* values
     * @param streamTimeout the milliseconds the streams must complete within
     *  after the execution has completed, otherwise the process is destroyed,
     *  or one of the TIMEOUT_* values
     * @throw InterruptedException if the thread is interrupted
     */
    public Exec(Process process, InputStream stdin, OutputStream stdout, 
                OutputStream stderr, long execTimeout, long streamTimeout)
        throws InterruptedException {
    	this(process, stdin, stdout, stderr, true, execTimeout, streamTimeout);
    }

    /**
     * Executes the given process for this instance to completion
     * optionally with a timeout provided.
     *
     * @param process the process to execute
     * @param context the parent context of the helper contexts
     * @param stdin supplies input to the command
     * @param stdout gets output from the command
     * @param stderr gets errors from the command
     * @param execTimeout and streamTimeout timeouts to enforce
     */
    private void init(Process process, Context context,
                      InputSupplier stdin, 
                      OutputConsumer stdout, OutputConsumer stderr,
                      long execTimeout, long streamTimeout)
        throws InterruptedException {
        // Start the stream threads and the exit watcher
        long startTime = System.currentTimeMillis();
        // All four helpers start before any waiting, so stdout and stderr are drained while the
        // process runs. Otherwise a process that fills a pipe could block and never exit.
        mStdin  = stdin;
        ContextThread tStdin  = startHelper(mStdin,  streamTimeout);
        mStdout = stdout;
        ContextThread tStdout = startHelper(mStdout, streamTimeout);
        mStderr = stderr;
        ContextThread tStderr = startHelper(mStderr, streamTimeout);
        mExit   = new ExitConsumer("exit", context, process);
        // The exit watcher is bounded by execTimeout, while the three stream helpers are bounded
        // by streamTimeout.
        ContextThread tExit   = startHelper(mExit,   execTimeout);

        // Wait for the exit unless TIMEOUT_BACKGROUND.
        // Wait without a time limit if TIMEOUT_INDEFINITE.
        if (execTimeout != TIMEOUT_BACKGROUND) {
            // When this monitor stops the exit watcher for a timeout, it destroys the process
            // first, so the stream helpers below see its pipes close.
            ProcessDestroyMonitor monExit = new ProcessDestroyMonitor(process);
            monExit.addThread(tExit);
            if (execTimeout != TIMEOUT_INDEFINITE) {
                // Checked at a granularity of QUANTUM milliseconds. TIMEOUT_INDEFINITE skips the
                // timer, so join waits until the process exits.
                monExit.monitor(execTimeout, QUANTUM);
            }
            monExit.join();
        }

        // Stays null under a background stream timeout, which also skips the final destroy.
        ProcessDestroyMonitor monStream = null;
        // A background command leaves its streams running in the background too.
        if (streamTimeout == TIMEOUT_REMAINING && execTimeout == TIMEOUT_BACKGROUND) {
            streamTimeout = TIMEOUT_BACKGROUND;
        }
        if (streamTimeout != TIMEOUT_BACKGROUND) {
            /* when a request to wait for the time remaining is made,
             * replace streamtimeout with the execution timeout minus the
             * time elapsed so far, clamped to 0.
             */
            if (streamTimeout == TIMEOUT_REMAINING) {
                // With execTimeout 5000 and 3200 ms already spent, the streams get 1800 ms. An
                // exit after the limit gives 0. TIMEOUT_INDEFINITE gives TIMEOUT_INDEFINITE here,
                // since the command never times out.
                streamTimeout = (execTimeout < 0) ? TIMEOUT_INDEFINITE
                    : Math.max(0, execTimeout - (System.currentTimeMillis() - startTime));
            }

            // The monitor destroys the process if a stream times out
            monStream = new ProcessDestroyMonitor(process);
            // Only the stream helpers are watched here; when one is stopped for a timeout, the
            // process is destroyed first.
            monStream.addThread(tStdin);
            monStream.addThread(tStdout);
            monStream.addThread(tStderr);
            if (streamTimeout != TIMEOUT_INDEFINITE) {
                monStream.monitor(streamTimeout, QUANTUM);
            }
            monStream.join();
        }

        // In every foreground case the process is destroyed once the streams are done, even after
        // a normal exit. Skipping this when the stream monitor already destroyed it avoids a
        // second destroy. After a command timeout the exit monitor destroyed it already, and this
        // call changes nothing.
        if ((execTimeout != TIMEOUT_BACKGROUND) &&
            (monStream != null) &&
            !monStream.isProcessDestroyed()) 
        {
            // Destroy the process unless the stream monitor already did so.
            process.destroy();
        }
    }
    
    /**
     * Starts a helper thread.
     *
     * @param context context for the thread
     * @param timeout timeout value for the thread.  If this timeout is a
     *  background timeout, the thread is set to indicate that it should
     *  be a daemon thread.  This prevents it from eventually preventing
     *  the interpreter from exiting should it not ever exit.
     * @return context thread attached to the context for the supplier.
     */
    private static ContextThread startHelper(HelperContext context, 
                                             long timeout) {
        ContextThread t = new ContextThread(context);
        // when running in background, set daemon flag
        if (timeout == TIMEOUT_BACKGROUND) {
            // Only background helpers are daemons, so a helper that never ends cannot keep the JVM
            // from exiting. Foreground helpers are waited for above.
            t.setDaemon(true);
        }
        t.start();
        return t;
    }
    
    /**
     * Private class that intercepts calls to stop a thread to destroy
     * the process.  This is activated by the process monitor
     * when the process should forceably be destroyed.
     */
    private static class ProcessDestroyMonitor extends ContextTimeoutMonitor {
        
        /**
         * Constructor that registers the process which will be destroyed
         * any time this monitor actually stops a thread.
         *
         * @param process process upon which destroy will be called should
         *  a thread be stopped.
         */
        ProcessDestroyMonitor(Process process) {
            mProcess = process;
        }
        
        /**
         * Stops a thread.  This simply destroys the process
         * and then passes up to super's method.
         */
        protected void stopThread(Thread thread) {
            // Destroys the process before passing the stop on, so the process is already gone by
            // the time the stream thread is stopped.
            mProcess.destroy();
            // Read by init() to skip its own destroy.
            mIsDestroyed = true;
            super.stopThread(thread);
        }
        
        /**
         * Returns true if this class caused the process to be destroyed
         * in response to it's timeout.
         */
        boolean isProcessDestroyed() {
            return mIsDestroyed;
        }
        
        /**
         * process to be destroyed when necessary
         */
        private Process mProcess;
        
        /**
         * flag that indicates when this class has destroyed its process
         */
        private boolean mIsDestroyed = false;
    }

    /**
     * Returns the input supplier thread.
     *
     * @return input supplier thread
     */
    public InputSupplier getStdinThread() {
        return mStdin;
    }
    /**
     * Returns the output consumer thread for stdout.
     *
     * @return output consumer thread
     */
    public OutputConsumer getStdoutThread() {
        return mStdout;
    }
    /**
     * Returns the output consumer thread for stderr.
     *
     * @return output consumer thread
     */
    public OutputConsumer getStderrThread() {
        return mStderr;
    }
    /**
     * Returns the execution consumer thread.
     *
     * @return execution consumer thread
     */
    public ExitConsumer getExecutionThread() {
        return mExit;
    }

    /**
     * Returns a boolean value indicating whether any handler met
     * it's timeout restriction and was canceled prematurely.
     *
     * @return true if any consumer was canceled due to a timeout
     */
    public boolean isTimedOut() {
        // True if any helper was aborted. Every abort is recorded as a timeout by HelperContext.
        return this.getStdinThread().isTimedOut()   ||
               this.getStdoutThread().isTimedOut()  ||
               this.getStderrThread().isTimedOut()  ||
               this.getExecutionThread().isTimedOut();
    }

    /**
     * Returns the exit code for this process.
     *
     * @return execution exit code.
     */
    public int getExitCode() {
        // Process.exitValue() throws IllegalThreadStateException while the process is still
        // running, which is possible under TIMEOUT_BACKGROUND.
        return getExecutionThread().getExitCode();
    }
}
