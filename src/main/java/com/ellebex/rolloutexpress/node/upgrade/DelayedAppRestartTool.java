package com.ellebex.rolloutexpress.node.upgrade;

import com.ellebex.rolloutexpress.node.bootstrap.BootStrap;
import com.ellebex.util.platform.common.Platform;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.LinkedList;
import java.util.Vector;

/**
 * Our special app launcher.  This is run as a part of the node
 * upgrade process.  After the current RA bootstrap process is shut
 * down, we need to launch the new version of RA.  This is done in
 * a different JVM.
 */
public class DelayedAppRestartTool {
    
    ///////////////////////////////////////////////////////////////
    //// First, the implementation on how it is run ...
    
    public static void invoke (long sleepSeconds, String restartScriptPath)
        throws IOException
    {
        // generate the commandline ...
        Vector commandLine = buildCommandLine (sleepSeconds, restartScriptPath);
        // exec with an array passes each element as one argument, so paths holding spaces need no
        // quoting.
        String[]       args = (String[])commandLine.toArray (new String[commandLine.size ()]);
        Process p = Runtime.getRuntime ().exec (args);
        p.getOutputStream ().close ();
        // Both output streams are drained on their own threads, since a child can block once an
        // unread pipe fills.
        new StreamPump (p.getInputStream (), System.out).start ();
        new StreamPump (p.getErrorStream (), System.err).start ();
    }

    /**
     * The child JVM reuses this JVM's java binary, class path, security policy, user.home and
     * rox_home_dir. The last two arguments are the wait and the script path, which main below
     * reads in that order.
     */
    private static Vector buildCommandLine
        (long timeout, String restartScriptPath)
    {
        Vector args = new Vector ();
        String classpath = System.getProperty ("java.class.path");
        String roxHomeDir = System.getProperty ("rox_home_dir");
        String userHome = System.getProperty ("user.home");
        // An unset property is turned into the text "null" by string concatenation, e.g.
        // "-Djava.security.policy=null".
        String policyFile = System.getProperty ("java.security.policy");
        String javaHome = System.getProperty ("java.home");
        args.add (new File (new File (javaHome, "bin"), "java").getAbsolutePath ());
        args.add ("-Djava.security.manager");
        args.add ("-Djava.security.policy=" + policyFile);
        args.add ("-Duser.home=" + userHome);
        args.add ("-Drox_home_dir=" + roxHomeDir);
        args.add ("-cp");
        args.add (classpath);
        args.add (BootStrap.class.getName ());
        args.add (DelayedAppRestartTool.class.getName ());
        args.add (String.valueOf (timeout));
        args.add (restartScriptPath);
        return args;
    }

    ///////////////////////////////////////////////////////////////
    //// Second, the code that is called once the tool starts running ...
    
    public static void main (String[] args) {
        // Exactly two arguments are required: the wait in seconds and the restart script path.
        if (args.length != 2) {
            System.err.println ("Usage: restart <waitSeconds> <restart_script_path");
            System.exit (1);
        }
        // The streams are redirected before sleeping, so all later output, including the script's,
        // goes to the temp log.
        File logFile = resetStreams ();
        
        String sleepTime        = args [0];
        String restartScript    = args [1];
        
        sleep (sleepTime);
        
        LinkedList commandLine = new LinkedList ();
        commandLine.add (restartScript);
        // On non-Windows platforms the script is given "restart" and "noprompt"; on Windows it
        // runs with no arguments.
        if (! Platform.LOCAL.isWin32 ()) {
            commandLine.add ("restart");
            commandLine.add ("noprompt");
        }
        int exitCode = startProc ((String[])commandLine.toArray (new String[commandLine.size ()]));
        // The log is removed at exit only on status 0, so a failed restart leaves it for
        // inspection.
        if (exitCode == 0)
            logFile.deleteOnExit ();
    }
    
    private static void sleep (String sleepTime) {
        try {
            // Converts seconds to milliseconds, e.g. "30" gives 30000. A non-numeric or negative
            // value throws, is caught, and the restart goes ahead without waiting.
            Thread.sleep (Integer.parseInt (sleepTime) * 1000);
        } catch (Exception e) {
            System.out.println ("Error waiting for " + sleepTime + " seconds, restarting right away");
        }
    }
    
    private static File resetStreams () {
        PrintStream ps = null;
        File logFile = null;
        try {
            // A failure here is reported on the original stderr, which is still open, before
            // exiting with status 1.
            logFile = File.createTempFile ("CR_restart", ".log");
            ps = new PrintStream (new FileOutputStream (logFile));
        } catch (IOException e) {
            System.err.println ("Error opening a new log file:" + e);
            System.exit (1);
        }
            // redirect stdin,out and err to a file and close the streams.
        try {
            System.in.close ();
        } catch (IOException ignored) {
        }
        // Closing these cuts this process off from the parent's pumps; from here on all output
        // goes to the log.
        System.out.close ();
        System.err.close ();
            // redirect stdout/stderr to the temp file so the 
            // subprocess may log to a file.
        System.setOut (ps);
        System.setErr (ps);
        return logFile;
    }
    
    private static int startProc (String[] args) {
        int exitCode = -1;
        try {
            // The pumps copy the script's output into System.out and System.err, which now write
            // to the log file.
            Process p = Runtime.getRuntime ().exec (args);
            p.getOutputStream ().close ();
            new StreamPump (p.getInputStream (), System.out).start ();
            new StreamPump (p.getErrorStream (), System.err).start ();
            exitCode = p.waitFor ();
            System.out.println ("Restart completed with status: " + exitCode);
        } catch (Exception e) {
            System.err.println ("Error starting the process " + e);
            System.exit (1);
        }
        return exitCode;
    }
    
    private static class StreamPump extends Thread {
        StreamPump (InputStream is, OutputStream os) {
            super ("StreamPump");
            mInput = is;
            mOutput = os;
        }
        
        public void run ()
        {
            byte[] buffer = new byte[1024];
            int cnt;
            try {
                // read returns -1 at end of stream, which ends the loop. The finally block closes
                // the input only: the output is shared with the other pump and the status line.
                while ((cnt = mInput.read (buffer)) >= 0) {
                    mOutput.write (buffer, 0, cnt);
                }
            } catch (Exception e) {
                e.printStackTrace ();
            } finally {
                try {
                    mInput.close ();
                } catch (IOException ioe) {
                }
            }
        }
        
        private InputStream     mInput;
        private OutputStream    mOutput;
    }
}
