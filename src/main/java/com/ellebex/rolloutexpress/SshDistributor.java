package com.ellebex.rolloutexpress;

import com.ellebex.rolloutexpress.net.NetSubsystem;
import com.ellebex.util.logger.Logger;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;

public class SshDistributor extends Distributor {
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
            // Standard input and output are kept before the replacement below. After it, these two
            // references are the only way to reach the connection given to createDistributor.
            OutputStream os = System.out;

            // redirect output to a log of its own
            outFile = File.createTempFile("ROXDist", ".log");
            PrintStream out = new PrintStream(new FileOutputStream(outFile));

            // an empty stream replaces the standard input, which is kept for
            // the connection
            InputStream fis = new ByteArrayInputStream(new byte[0]);

            // Replace the system streams
            System.setIn(fis);
            // Later prints to System.out or System.err land in the temporary log and stay out of
            // the connection stream.
            System.setOut(out);
            System.setErr(out);

            SshDistributor theDistributor = createDistributor(inArgs, is, os);
            theDistributor.start();
        } catch (Exception e) {
            // If the exception came after the streams were replaced, this line is written to the
            // temporary log file.
            System.out.println("Unable to start Distributor: " + e.toString());
            if (Logger.isErrorEnabled("Distributor")) {
                Logger.error(e.toString(), e, "Distributor");
            }
        }
    }

    public static SshDistributor createDistributor(String inArgs[],
            InputStream is, OutputStream os) throws ConfigurationException {
        // boot up
        SshDistributor theDistributor = new SshDistributor(inArgs);

        // get ROX going
        theDistributor.mNetworkSubsystem = NetSubsystem.createNetSubsystemForNode(
                theDistributor, is, os);

        // initSubsystems runs only after mNetworkSubsystem has been assigned.
        theDistributor.initSubsystems();

        return theDistributor;
    }

    private SshDistributor(String[] args) throws ConfigurationException {
        super(args);
    }

    public void closedMainConnection() {
        if (Logger.isInfoEnabled(this)) {
            Logger.info("Closed main connection, shutting down!", this);
        }

        forceEmergencyShutdown();
        // An empty log is deleted; one with any output is left in place.
        if (outFile != null && outFile.length() <= 0) {
            outFile.delete();
        }
    }

    /**
     * The SshDistributor does not support prompting for input, so this method
     * returns null.
     */
    public String promptForInput(String[] inPrompts) {
        return null;
    }
}
