package com.ellebex.rolloutexpress;

import com.ellebex.rolloutexpress.net.NetSubsystem;
import com.ellebex.util.logger.Logger;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Hashtable;

public class SshProxy extends Application {
    private NetSubsystem netSubsystem;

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
            // The process's original standard streams are held here before the replacement below.
            // They become the proxy's connection.
            OutputStream os = System.out;

            // redirect output to a log of its own
            outFile = File.createTempFile("ROXProxy", ".log");
            PrintStream out = new PrintStream(new FileOutputStream(outFile));

            // an empty stream replaces the standard input, which is kept for
            // the connection
            InputStream fis = new ByteArrayInputStream(new byte[0]);

            // Replace the system streams
            System.setIn(fis);
            // Output from this point goes to the temporary log, so stray prints cannot mix with
            // connection traffic.
            System.setOut(out);
            System.setErr(out);
            
            SshProxy sshProxy = new SshProxy(inArgs, is, os);
            sshProxy.start();
        } catch (Exception e) {
            // When the failure follows the redirect, this message is written to the log file, not
            // to the original output.
            System.out.println("Unable to start Proxy: " + e.toString());
            if (Logger.isErrorEnabled(SshProxy.class)) {
                Logger.error(e.toString(), e, SshProxy.class);
            }
        } 

    }

    public SshProxy(String[] args, InputStream in, OutputStream out)
            throws ConfigurationException {
        super(args);

        // get ROX going
        netSubsystem = NetSubsystem.createNetSubsystemForProxy(this, in, out);
        // postInit is called directly because the network subsystem is the only subsystem this
        // application creates.
        netSubsystem.postInit();
    }

    protected String getVersionString() {
        return "Version x.x";
    }

    public NetSubsystem getNetSubsystem() {
        return netSubsystem;
    }

    /**
     * Only the network subsystem is shut down, since it is the only one the proxy holds.
     */
    protected void shutdown() throws EllebexShutdownException {
        netSubsystem.shutdown();
    }

    /**
     * The proxy builds no configuration files for subsystems.
     */
    protected void buildConfigurationFilesForSubsystems(Hashtable infileHash)
            throws ConfigurationException {
    }

    public void closedMainConnection() {
        try {
            if (Logger.isInfoEnabled(this)) {
                Logger.info("Main connection closed, Shutting down!", this);
            }

            // The process exits with 0 after a clean shutdown. If shutdown or deleting the log
            // throws, it exits with 1.
            shutdown();
            // An empty log is deleted; one with output is kept.
            if (outFile != null && outFile.length() <= 0) {
                outFile.delete();
            }
            exitProcess(0);
        } catch (Exception e) {
            if (Logger.isErrorEnabled(this)) {
                Logger.error("Error shutting down the connection after the main connection was closed", e, this);
            }
            exitProcess(1);
        }
    }

    /**
     * The SshProxy does not support prompting for input, so this method
     * returns null.
     */
    public String promptForInput(String[] inPrompts) {
        return null;
    }

}
