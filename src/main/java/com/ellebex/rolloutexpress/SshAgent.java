package com.ellebex.rolloutexpress;

import com.ellebex.rolloutexpress.net.NetSubsystem;
import com.ellebex.util.logger.Logger;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;

public class SshAgent extends Agent {
    private InputStream in;
    
    private OutputStream out;
    
    private static File outFile = null;

    /**
     * The main method for the class.
     * 
     * @param inArgs
     *            the list of arguments passed into the program.
     * 
     */
    public static void main(String inArgs[]) {
        try {
            // get the file descriptors for the streams
            InputStream is = System.in;
            // The original standard streams are captured before they are replaced below. From then
            // on they are the only handles to the connection passed to createAgent.
            OutputStream os = System.out;

            // redirect output to a log of its own
            outFile = File.createTempFile("ROXAgent", ".log");
            PrintStream out = new PrintStream(new FileOutputStream(outFile));

            // an empty stream replaces the standard input, which is kept for
            // the connection
            InputStream fis = new ByteArrayInputStream(new byte[0]);

            // Replace the system streams
            System.setIn(fis);
            // From here on, anything written to System.out or System.err goes to the temporary log
            // instead of the connection stream.
            System.setOut(out);
            System.setErr(out);
            
            SshAgent theAgent = createAgent(inArgs, is, os);
            theAgent.start();
        } catch (Exception e) {
            // If the failure came after the redirect above, this message goes to the log file, not
            // to the original output.
            System.out.println("Unable to start Agent: " + e.toString());
            if (Logger.isErrorEnabled("Agent")) {
                Logger.error(e.toString(), e, "Agent");
            }
        } 
    }

    public static SshAgent createAgent(String inArgs[], InputStream is,
            OutputStream os) throws ConfigurationException {
        // boot up
        SshAgent theAgent = new SshAgent(inArgs);

        // get ROX going
        theAgent.mNet = NetSubsystem.createNetSubsystemForNode(theAgent, is, os);

        // The network subsystem is assigned before initSubsystems runs on the new agent.
        theAgent.initSubsystems();

        return theAgent;
    }

    private SshAgent(String[] args) throws ConfigurationException {
        super(args);
    }

    public void closedMainConnection() {
        if (Logger.isInfoEnabled(this)) {
            Logger.info("Main connection closed, Shutting down!", this);
        }

        forceEmergencyShutdown();
        // The log is deleted only when nothing was written to it, so a log with content is kept.
        if (outFile != null && outFile.length() <= 0) {
            outFile.delete();
        }
    }

    /**
     * The SshAgent does not support prompting for input, so this method
     * returns null.
     */
    public String promptForInput(String[] inPrompts) {
        return null;
    }
}
