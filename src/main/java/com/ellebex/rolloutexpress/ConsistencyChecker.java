/*
 * Plays two roles: invoke launches a separate JVM that runs this class through BootStrap and
 * returns its exit status, and main is that child's entry point. buildCommandLine assembles the
 * child's command from system properties of the current JVM, with addExtraOptions splitting
 * free-form option strings into separate arguments. In the child, the constructor registers a
 * plug-in event handler before postInit, and main starts the server. It then runs the enforcers
 * from consistencyEnforcers through enforceConsistency and turns the error count into the exit
 * code.
 */
package com.ellebex.rolloutexpress;

import com.ellebex.rolloutexpress.message.ROXMessage;
import com.ellebex.rolloutexpress.message.ROXMessageManager;
import com.ellebex.rolloutexpress.net.NetSubsystem;
import com.ellebex.rolloutexpress.ui.web.custom.PluginEventsHandler;
import com.ellebex.util.executor.Exec;
import com.ellebex.util.logger.Logger;
import com.ellebex.util.string.StringUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * The ConsistencyChecker runs the consistency enforcers of the resource,
 * plan and diff engine subsystems and reports any errors they raise.
 *
 * @see Server
 */
public class ConsistencyChecker extends Server {

    //////////////////////////////////////////////////////////////////
    //   Statics
    //////////////////////////////////////////////////////////////////

    // message bundle tags
    private static final String MSG_APP_ERR_ENFORCING_CONSISTENCY = 
            "app.err_enforcing_consistency";

    /**
     * main logs this tag before exiting with 127; MSG_APP_UNEXPECTED_ERR goes with exit 128.
     */
    private static final String MSG_APP_CONFIGURATION_ERR =
        "app.configuration_err";

    private static final String MSG_APP_UNEXPECTED_ERR =
        "app.unexpected_err";
    
    /**
     * Returns 0 without launching anything when the system property rox.cc.skip is true, and -2
     * when Exec reports a timeout. It returns -1 if building, starting or waiting on the child
     * throws. Otherwise it returns the child's exit code, which the child's main requests as the
     * number of failed enforcers, or as 127 or 128.
     */
    public static int invoke(String[] args) {
        try {
            boolean skip = Boolean.getBoolean("rox.cc.skip");
            if (skip) {
                if ( Logger.isWarnEnabled(ConsistencyChecker.class ) ) {
                    Logger.warn("Skipping ConsistencyChecker", ConsistencyChecker.class);
                }
                return 0;
            }
            Vector commandLine = buildCommandLine(args);
            
            if ( Logger.isDebugEnabled(ConsistencyChecker.class ) ) {
                Logger.debug("Invoking Consistency Checker with CommandLine:" + commandLine, ConsistencyChecker.class);
            }
    
            
            Process p = Runtime.getRuntime().exec((String[]) commandLine.toArray(new String[commandLine.size()]));
            
            // The timeouts come from rox.cc.execTimeout and rox.cc.streamTimeout and are passed to
            // Exec unchanged. parseLong throws on a non-numeric value, and the catch turns that
            // into -1.
            long execTimeout = Long.parseLong(System.getProperty("rox.cc.execTimeout", String.valueOf(-1)));
            long streamTimeout = Long.parseLong(System.getProperty("rox.cc.streamTimeout", "3000"));
            // The child gets an empty standard input and writes to this process's standard output
            // and error, so its log appears in the caller's console.
            Exec e = new Exec(p, new ByteArrayInputStream(new byte[0]), System.out, System.err, false, 
                    execTimeout, streamTimeout);
            
            if (e.isTimedOut()) {
                if ( Logger.isErrorEnabled( ConsistencyChecker.class ) ) {
                    Logger.error("Consistency Checker Timed out", ConsistencyChecker.class);
                }
                return -2;
            }
            
            return e.getExitCode();
        } catch (Exception e) {
            if ( Logger.isErrorEnabled( ConsistencyChecker.class ) ) {
                Logger.error("Error invoking the consistency Checker", ConsistencyChecker.class);
            }
        }
        return -1;
    }
    
    /**
     * Order matters here: JVM options must come before the BootStrap class name, and everything
     * after it is an argument. With rox.cc.jvmargs=-Dx=1 and args {-a} the command is java, -Dx=1,
     * -Xms24m, -Xmx192m, the -D options, -cp, the class path, BootStrap, ConsistencyChecker, -a,
     * then any rox.cc.appargs tokens.
     */
    public static Vector buildCommandLine(String[] args) {
    
        String classpath = System.getProperty("java.class.path");
        String roxHomeDir = System.getProperty("rox_home_dir");
        String roxWinUtilsDir = System.getProperty("rox_winutils_dir");
        String roxAppImplDir = System.getProperty("rox_appimpl_dir");
        String userHome = System.getProperty("user.home");
        String policyFile = System.getProperty("java.security.policy");
        String jaasFile = System.getProperty("java.security.auth.login.config");
        String javaHome = System.getProperty("java.home");
        String jvmMX = System.getProperty("rox.cc.xmx", "192m");
        String jvmMS = System.getProperty("rox.cc.xms", "24m");
        String jvmArgs = System.getProperty("rox.cc.jvmargs", "");
        String appArgs = System.getProperty("rox.cc.appargs", "");
        boolean noServerArgs = Boolean.getBoolean("rox.cc.noserverargs");
        Vector commandLine = new Vector();
        
        // The child uses the java launcher under the current JVM's java.home rather than whatever
        // is first on the PATH.
        commandLine.add(
                new File(
                        new File(javaHome, "bin"),
                        "java").getAbsolutePath());

        // Extra JVM arguments are inserted before the main class, so the JVM still reads them as
        // its own options.
        addExtraOptions(commandLine, jvmArgs);
        
        commandLine.add("-Xms"+jvmMS);
        commandLine.add("-Xmx"+jvmMX);
        // The child receives the current JVM's security policy, login configuration, user.home and
        // rox_home_dir, so it runs under the same settings.
        commandLine.add("-Djava.security.manager");
        commandLine.add("-Djava.security.policy=" + policyFile);
        commandLine.add("-Djava.security.auth.login.config=" + jaasFile);
        commandLine.add("-Duser.home=" + userHome);
        commandLine.add("-Drox_home_dir=" + roxHomeDir);
        commandLine.add("-Djava.net.preferIPv4Stack=true");

        // Add rox_winutils_dir property if defined
        if (roxWinUtilsDir != null) {
            commandLine.add("-Drox_winutils_dir=" + roxWinUtilsDir);
        }

        // Add rox_appimpl_dir property if defined
        if (roxAppImplDir != null) {
            commandLine.add("-Drox_appimpl_dir=" + roxAppImplDir);
        }
        commandLine.add("-cp");
        // The child reuses this JVM's class path and so loads the same classes.
        commandLine.add(classpath);
        commandLine.add(com.ellebex.rolloutexpress.node.bootstrap.BootStrap.class.getName());
        if ( Logger.isDebugEnabled(ConsistencyChecker.class ) ) {
            // This comes after the BootStrap class name, so -verbose goes to BootStrap as an
            // argument, not to the JVM. It is added only when debug logging is on in this process.
            commandLine.add("-verbose");
        }
        commandLine.add(ConsistencyChecker.class.getName());
        // The caller's arguments are forwarded unless rox.cc.noserverargs is true; null or empty
        // args add nothing.
        if(args != null && args.length > 0 && !noServerArgs){
            commandLine.addAll(Arrays.asList(args));
        }
        addExtraOptions(commandLine, appArgs);
        return commandLine;
    }
    
    /**
     * Splits on whitespace with StringTokenizer, which ignores quotes, so "-Da=b c" becomes two
     * arguments, -Da=b and c. Null or empty input adds nothing.
     */
    private static void addExtraOptions(Vector cmdLine, String args){
        if (StringUtil.isEmpty(args)) {
            return;
        }
        
        StringTokenizer strTok = new StringTokenizer(args);
        while(strTok.hasMoreTokens()){
            cmdLine.add(strTok.nextToken());
        }
    }

    
    //////////////////////////////////////////////////////////////////
    //  ConsistencyChecker
    //////////////////////////////////////////////////////////////////
    /**
     * Main class.
     * Starts the checker, runs all consistency enforcers, logs any errors
     * and exits with the number of errors as the exit code.
     */
    public static void main(String[] args) {
        ConsistencyChecker cc = null;
        try {
            // If the constructor throws, cc stays null, so the catch blocks exit through
            // System.exit instead of exitProcess.
            cc = new ConsistencyChecker( args );

            cc.start();

            // Each enforcer adds at most one error, so with three enforcers the exit code below
            // ranges from 0 to 3.
            Vector errors = cc.enforceConsistency();

            // If any enforcer failed, log the collected errors.

            if ( errors.size() > 0 )  {
                if ( Logger.isErrorEnabled( ConsistencyChecker.class ) ) {
                    Logger.error(
                        ROXMessageManager.messageAsString(
                                new ROXMessage(MSG_APP_ERR_ENFORCING_CONSISTENCY)), ConsistencyChecker.class);
                }

                Enumeration enumeration = errors.elements();
                while ( enumeration.hasMoreElements() ) {
                    if ( Logger.isErrorEnabled( ConsistencyChecker.class ) ) {
                        // Each element is an exception caught in enforceConsistency and is logged
                        // with its stack trace under an empty message.
                        Logger.error("", (Throwable)enumeration.nextElement(),
                                      ConsistencyChecker.class);
                    }
                }
            }
            // immediateShutdown runs only on this normal path; the catch branches exit without
            // calling it.
            cc.immediateShutdown();
            cc.exitProcess(errors.size());
        } catch (ConfigurationException ce) {
            if ( Logger.isErrorEnabled( ConsistencyChecker.class ) ) {
                Logger.error(
                        ROXMessageManager.messageAsString(
                                new ROXMessage(MSG_APP_CONFIGURATION_ERR)),
                        ce,       ConsistencyChecker.class );
            }
            if (cc != null) {
                cc.exitProcess(127);
            } else {
                System.exit(127);
            }
        } catch (Exception e)  {
            if ( Logger.isErrorEnabled( ConsistencyChecker.class ) ) {
                Logger.error(
                        ROXMessageManager.messageAsString(
                                new ROXMessage(MSG_APP_UNEXPECTED_ERR)),
                        e,       ConsistencyChecker.class );
            }
            if (cc != null) {
                cc.exitProcess(128);
            } else {
                System.exit(128);
            }
        }
    }


    //////////////////////////////////////////////////////////////////
    //  ConsistencyChecker
    //////////////////////////////////////////////////////////////////
    /**
     * Constructor.
     *
     * @param inCommandLineArgs The command line arguments that were passed to
     * the main class.
     *
     * @exception ConfigurationException if the configuration cannot be
     * loaded.
     */
    public ConsistencyChecker(String[] inCommandLineArgs)
        throws ConfigurationException
    {
        // postInit imports the plug-ins of custom/plugins in this JVM, where the server's web
        // listener is not: this one deploys their pages and icons (there is no navbar to refresh).
        super(inCommandLineArgs, false);
        // The handler is registered before postInit so that the plug-in imports postInit performs
        // reach it.
        getPluginDBSubsystem().registerPluginEventListener(new PluginEventsHandler(this));
        postInit();
    }


    //////////////////////////////////////////////////////////////////
    //  ConsistencyChecker
    //////////////////////////////////////////////////////////////////
    /**
     * Calls each of the consistency enforcers in turn
     *
     * @return A vector of exception objects that are needed for debugging and
     * reporting to user.
     */
    private Vector enforceConsistency() {

        Enumeration enforcers = consistencyEnforcers();
        ConsistencyEnforcer  ce  = null;
        Vector  errors = new Vector();

        // One failing enforcer does not stop the rest: its exception is stored and the loop moves
        // on to the next.
        while (enforcers.hasMoreElements()) {
            // The cast is outside the try, so a subsystem that is not a ConsistencyEnforcer throws
            // ClassCastException out of this method, which main reports with exit 128.
            ce = (ConsistencyEnforcer) enforcers.nextElement();

            try  {
                ce.enforceConsistency();
            } catch ( Exception e ) {
                // Accumulate the exceptions. The cc will report them.
                errors.add(e);
            }
        }
        return errors;

    }

    /**
     * Creates a net subsystem for local use only.
     */
    protected NetSubsystem createNetSubsystem()
            throws ConfigurationException {

        return NetSubsystem
                   .createNetSubsystemForLocal( this );
    }

    /**
     * Consistency Enforcers
     */
    private Enumeration consistencyEnforcers() {
        Vector enforcers = new Vector( );
        // The enforcers run in this order, resource, plan, then diff engine, and their errors are
        // listed in the same order.
        enforcers.add( getResourceSubsystem() );
        enforcers.add( getPlanSubsystem() );
        enforcers.add( getDiffEngineSubsystem() );
        return enforcers.elements();
    }

}
