package com.ellebex.rolloutexpress.net.transport;

import com.ellebex.util.logger.Logger;
import com.ellebex.util.threads.SafeThread;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.LinkedList;

/**
 * Wraps the system level ssh process that Roxe uses to communitate with other
 * Roxe applications.
 *
 *
 */
class SshConnection extends Connection
{
    //////////////////////////////////////////////////////////////////
    ///// Primary Interface

    public SshConnection(ConnectionEventListener cListener,
                         RoxAddress local,
                         RoxAddress remote,
                         TransportInfo tInfo,
                         String  connType,
                         Process sshProcess ) throws TransportException {

        // The ssh process's stdout and stdin carry the connection's traffic. Its stderr is drained
        // separately by the error reader below.
        super( cListener,
               sshProcess.getInputStream(),
               sshProcess.getOutputStream(),
               local,
               remote,
               tInfo,
               connType );

        this.sshProcess = sshProcess;

        // The reader is handed to the listener to be started, not started here.
        this.errorReader = new SshErrorReader( this, sshProcess.getErrorStream() );
        cListener.registerThreadForStart( errorReader );

        return;

    }


    ///// Primary Interface
    //////////////////////////////////////////////////////////////////


    //////////////////////////////////////////////////////////////////
    ///// TransportSequence Accessors and Mutators

    protected synchronized void releaseConnection() {
        // destroy sits in finally so the ssh process is killed even if releasing the base
        // connection throws. It comes before the reader is closed: the reader's close waits for
        // the lock its readLine holds, and only the end of the process ends that readLine.
        try {
            super.releaseConnection();
        } finally {
            this.sshProcess.destroy();
        }
        this.errorReader.close();

    }


    ///// TransportSequence Accessors and Mutators
    //////////////////////////////////////////////////////////////////


    //////////////////////////////////////////////////////////////////
    ///// Accessors and Mutators





    public String getAdditionalFailureInfo() {
        // Returns the newest stored stderr lines in LinkedList.toString form, e.g. "[first,
        // second]", or "[]" if ssh wrote nothing.
        return this.errorReader.getStdErrOutput();

    }

    ///// Accessors and Mutators
    //////////////////////////////////////////////////////////////////


    //////////////////////////////////////////////////////////////////
    ///// Member Variables and Constants


    public static final String LOG_TAG = "SSH.STDERR";




    private Process sshProcess;

    private SshErrorReader errorReader;



    ///// Member Variables and Constants
    //////////////////////////////////////////////////////////////////




    private static final int MAX_STDERR_LINES = 20;
    /**
     * At most 20 stderr lines of up to 200 characters each are kept for failure reports.
     */
    private static final int MAX_STDERR_LINE_LEN = 200;
    // a SafeThread for reading error output
    private static class SshErrorReader extends SafeThread
    {
        SshErrorReader( Connection c, InputStream is ) {
            super( c.toString() + ":ErrorReader" );
            reader = new BufferedReader( new InputStreamReader(is) );
        }

        void close() {
            try {
                // Set before the reader is closed, so the IOException this causes in run is logged
                // at debug level rather than as an error.
                this.isClosed = true;
                this.interruptSafe();
                this.reader.close();
            } catch (java.io.IOException ioe) {
                if ( Logger.isDebugEnabled(this) ) {
                    Logger.debug("Error closing:" + this, this);
                }
            }
        }


        public void run() {
            try {
                String str = null;
                // Runs until ssh closes its stderr or the reader is closed. Only the stored copy
                // is cut to 200 characters; the warning logs the full line.
                while (  (str = this.reader.readLine()) != null ) {

                    synchronized (mStdErrLines) {
                        // The oldest lines are dropped first, so the newest 20 remain. For
                        // example, the 21st line evicts the 1st.
                        mStdErrLines.addLast((str.length() > MAX_STDERR_LINE_LEN ? str.substring(0, MAX_STDERR_LINE_LEN) : str));
                        while (mStdErrLines.size() > MAX_STDERR_LINES) mStdErrLines.removeFirst();
                    }

                    if (Logger.isWarnEnabled(LOG_TAG)) {
                        Logger.warn(str, LOG_TAG);
                    }
                }
            } catch ( java.io.IOException ie ) {
                if ( isClosed ) {
                    if ( Logger.isDebugEnabled(this) ) {
                        Logger.debug("Exception when reading ssh error stream", ie, this);
                    }
                } else {
                    if ( Logger.isErrorEnabled(this) ) {
                        Logger.error("Exception when reading ssh error stream", ie, this);
                    }
                }
            }
        }

        public String getStdErrOutput() {
            synchronized (mStdErrLines) {
                return mStdErrLines.toString();
            }
        }

        private LinkedList mStdErrLines = new LinkedList();

        private BufferedReader reader;
        private boolean isClosed = false;
    }






}
