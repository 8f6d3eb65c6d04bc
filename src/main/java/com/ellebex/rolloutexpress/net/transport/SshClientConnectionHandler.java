package com.ellebex.rolloutexpress.net.transport;

import com.ellebex.rolloutexpress.ConfigurationException;
import com.ellebex.rolloutexpress.net.NetMessageCode;
import com.ellebex.rolloutexpress.net.NetSubsystem;
import com.ellebex.util.logger.Logger;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * This class is used to create an SSH connection from a client.
 * Each instance of this class is tied to a particular instance of NetSubsystem.
 * <p>
 * The defaults used to fork the ssh command are taken from the NetSubsystem.
 * They can be overridden by the parameters of the ConnectionSetupAttribute,
 * given as a comma separated list of key=value pairs. The supported keys are
 * the PARAM_* constants of this class.
 *
 * @see ClientConnectionSetupHandler#getDefault
 * @see Connection
 * @see SshConnection
 *
 */
public class SshClientConnectionHandler extends ClientConnectionSetupHandler {

    /**
     * Defaults are read once from the NetSubsystem. Each connection's parameters can override them
     * without changing these fields.
     */
    private final String SSH;
    private final String SSH_ARGS;
    private final String JAVA_ARGS;
    private final String APP_ARGS;
    private final String JAVA;
    private final String CLASSPATH;
    private final String CLASSPATH_PREFIX;

    private final String TEST_MAIN_CLASS;
    private final String RA_MAIN_CLASS;
    private final String LD_MAIN_CLASS;
    private final String PROXY_MAIN_CLASS;

    private static final String classpathOption = "-classpath";
    private static final String propertyOption = "-D";
    private NetSubsystem netSubsystem;
    private SshClientPortAllocator portAllocator;

    /**
     * The parameter used to specify the App Type.
     */
    public static final String PARAM_APPTYPE = "appType";

    /**
     * The specific AppType constants used in the PARAM_APPTYPE
     * @see #PARAM_APPTYPE
     */
    public static final String APPTYPE_TEST        = "test";
    public static final String APPTYPE_RA          = "ra";
    public static final String APPTYPE_LD          = "ld";
    public static final String APPTYPE_PROXY       = "proxy";

    /**
     * The parameter used to specify the path to the ssh command.
     */
    public static final String PARAM_SSH = "sshpath";

    /**
     * The parameter used to specify the arguments to the ssh command.
     */
    public static final String PARAM_SSH_ARGS       = "sshargs";

    /**
     * The parameter used to specify the path to the java command.
     */
    public static final String PARAM_JAVA = "javapath";

    /**
     * The parameter used to specify the application class that will be
     * run.
     */
    public static final String PARAM_APPCLASS = "classname";

    /**
     * The parameter used to specify the classpath that will be used to
     * run the application class specified by PARAM_APPCLASS.
     */
    public static  final String PARAM_CLASSPATH = "classpath";

    /**
     * The prefix that will be added to each folder or file in the
     * classpath.
     */
    public static  final String PARAM_CLASSPATH_PREFIX = "cprefix";

    /**
     * The parameters that indicate the JVM arguments to be used when running the
     * application. For example, if the JVM argument was "-Dfoo=bar" then the
     * string "jvmargs=-Dfoo=bar" would be needed.
     */
    public static  final String PARAM_JVM_ARGS        = "jvmargs";

    /**
     * The parameters that are used as arguments to the application this could be
     * anything that the application uses as arguments.
     */
    public static  final String PARAM_APP_ARGS        = "appargs";

    /**
     * The general separator used to separate parameters.
     */
    public static final String PARAM_SEPARATOR = ",";

    /**
     * The key-value separator used when separating the key from
     * its assigned value.
     */
    public static final String PARAM_KEY_VALUE_SEPARATOR = "=";

    /**
     * The separator between two arguments for the same option.
     * This is only relevant for services with multiple arguments
     * to a parameter.
     */
    public static final String PARAM_ARG_SEPARATOR = "|";

    /**
     * The file separator used on the remote machine.
     */
    public static final String FILE_SEPARATOR           = "/";

    /**
     * The separator between the entries of a classpath on the remote machine.
     */
    public static final String PATH_SEPARATOR           = ":";

    public static final String AGENT_JVM_WRAPPER_PATH = "bin/protect/jexec";
    public static final String PROXY_JVM_WRAPPER_PATH = "bin/.jvm";

    /**
     * Resolved when the class is loaded. If BootStrap is missing, this class fails to initialize
     * with NoClassDefFoundError.
     */
    public static final String BOOTSTRAP_CLASS_NAME =
            com.ellebex.rolloutexpress.node.bootstrap.BootStrap.class.getName();

    /**
     * Used to indicate the relative path to the location where the Installed JVM
     * for the Common installation is located.
     */
    public static final String INSTALLED_COMMON_JVM_PATH = "../common/jre/bin/java";

    /**
     * Used to indicate the relative path to the location where the Installed JVM
     * for the Application is located.
     */
    public static final String INSTALLED_APP_JVM_PATH = "jvm/jre/bin/java";

    public static final String BORNE_SHELL = "/bin/sh";

    public static final String BORNE_SHELL_CMD_OPTION = "-c";

    /**
     * Reads the defaults from the NetSubsystem and instantiates the
     * configured port allocator.
     */
    public SshClientConnectionHandler(NetSubsystem nss) throws ConfigurationException {
        SSH  = nss.getSSHPath();
        JAVA = nss.getJavaPath();
        TEST_MAIN_CLASS = nss.getRemoteAppTestMainClass();
        RA_MAIN_CLASS = nss.getRemoteAppRaMainClass();
        LD_MAIN_CLASS = nss.getRemoteAppLdMainClass();
        PROXY_MAIN_CLASS = nss.getRemoteAppProxyMainClass();
        CLASSPATH = nss.getRemoteAppClasspath();
        SSH_ARGS = nss.getSSHArgs();
        JAVA_ARGS = nss.getJavaArgs();
        APP_ARGS = nss.getAppArgs();
        CLASSPATH_PREFIX = nss.getRemoteAppClasspathPrefix();
        netSubsystem = nss;
        try {
            // The allocator class name comes from configuration, and the class needs an accessible
            // no-argument constructor. All three reflection failures map to the same configuration
            // error.
            portAllocator = (SshClientPortAllocator) Class.forName(nss.getSshClientPortAllocator()).newInstance();
            portAllocator.initAllocator(nss);
            if (Logger.isDebugEnabled(this)) {
                Logger.debug("Instantiated port allocator:" + portAllocator, this);
            }
        } catch (ClassNotFoundException cnfe) {
            throw new ConfigurationException("net.transport.ssh_port_allocator_not_found",cnfe,
                                            new String[] {nss.getSshClientPortAllocator()});
        } catch (IllegalAccessException iae) {
            throw new ConfigurationException("net.transport.ssh_port_allocator_not_found",iae,
                                            new String[] {nss.getSshClientPortAllocator()});
        } catch (InstantiationException ie) {
            throw new ConfigurationException("net.transport.ssh_port_allocator_not_found",ie,
                                            new String[] {nss.getSshClientPortAllocator()});
        }
    }

    /**
     * This creates the SSH connection.
     * @see Connection
     * @see ConnectionSetupHandler#setupConnection
     */
    public Connection setupConnection(ConnectionEventListener c,
    	                              ConnectionSetupAttribute csa,
    	                              RoxAddress destination,
    	                              String runtimeParameters) throws TransportException {
    	try {
            if (Logger.isDebugEnabled(this)) {
                Logger.debug("Setting up connTo:" + csa, this);
            }

            // Each connection takes a new port from the allocator. The remote application receives
            // this endpoint as net.remote.ip and net.remote.port.
            RoxAddress localAddress = allocateLocalEndpoint();

    		String parms = csa.getParameters();

    		// start with the defaults
    		String javaRuntime = JAVA;
    		String ssh = SSH;
    		String classpath = CLASSPATH;
    		String mainClass = null;
                String appType = APPTYPE_TEST;
                String appArgs = APP_ARGS;
                String sshArgs = SSH_ARGS;
                String classpathPrefix = CLASSPATH_PREFIX;
                String jvmArgs = JAVA_ARGS;

    		// Null or blank parameters keep every default.
    		if ((parms != null) && (parms.trim().length() > 0)) {
    			// there are some run-time parameters, lets go through and overwrite
    			// the defaults with them.
    			// for parsing the parameters, we use the string tokenizer
                        StringTokenizer strTok = new StringTokenizer(parms, PARAM_SEPARATOR);
                        String token;
                        String value;
                        while (strTok.hasMoreTokens()) {
			    token = strTok.nextToken();
			    // A token with no "=", or one starting with "=", has a null value. For example,
			    // "cprefix=/opt/x" has "=" at index 7, so the value is "/opt/x".
			    int idx = token.indexOf(PARAM_KEY_VALUE_SEPARATOR);
			    if (idx > 0) {
				idx ++;
				value = token.substring(idx);
			    } else {
				value = null;
			    }
			    if (Logger.isDebugEnabled(this)) {
				Logger.debug("parm:" + token, this);
			    }
			    // Keys are matched as token prefixes, so a key preceded by a space is logged as
			    // unknown and ignored. A comma always splits tokens, so several arguments are
			    // joined with "|" instead.
			    if (token.startsWith(PARAM_APPCLASS))  {
				// For classname, classpath, javapath, sshpath and appType, a token without a value
				// keeps the default.
				if (value != null) mainClass = value;
			    } else if (token.startsWith(PARAM_CLASSPATH)) {
				if (value != null) classpath = value;
			    } else if (token.startsWith(PARAM_JAVA)) {
				if (value != null) javaRuntime = value;
			    } else if (token.startsWith(PARAM_SSH)) {
				if (value != null) ssh = value;
                            } else if (token.startsWith(PARAM_APPTYPE)) {
                                if (value != null) appType = value;
                            } else if (token.startsWith(PARAM_JVM_ARGS)) {
                                jvmArgs = value;
                            } else if (token.startsWith(PARAM_SSH_ARGS)) {
                                // These take the value even when it is null. A null sshargs or
                                // appargs is left out of the command.
                                sshArgs = value;
                            } else if (token.startsWith(PARAM_CLASSPATH_PREFIX)) {
                                classpathPrefix = value;
                            } else if (token.startsWith(PARAM_APP_ARGS)) {
                                appArgs = value;
                                if (Logger.isDebugEnabled(this)) {
                                    Logger.debug("AppArgs:" + appArgs, this);
                                }
			    } else if (Logger.isWarnEnabled(this)) {
				Logger.warn("Ignoring unknown parameter:" +  token, this);
 			    }
			}
		}

    		// Reference comparison: any cprefix parameter replaces the default, so the exception
    		// is thrown only when none was given.
    		if (classpathPrefix == CLASSPATH_PREFIX) {
    		    throw new TransportException(NetMessageCode.TRNS_SSH_CPREFIX_NOT_SPECIFIED,new String[]{destination.toString()});
    		}

    	    String bootstrapClass = null;
    	    UnixCommand ldUnixCommand = null;

            // rox_home_dir is added as one more "|"-separated JVM argument. For example, cprefix
            // "/opt/x" adds "-Drox_home_dir=/opt/x".
            jvmArgs  = (jvmArgs == null ? "" : jvmArgs) + PARAM_ARG_SEPARATOR + propertyOption + "rox_home_dir=" + classpathPrefix;

    		// Only the test type uses the classname parameter as the main class. The other types
    		// switch to the BootStrap class below.
    		if (appType.equals(APPTYPE_TEST)) {
    		    if (mainClass == null) mainClass = TEST_MAIN_CLASS;
    		} else if (appType.equals(APPTYPE_RA)) {
    		    bootstrapClass = RA_MAIN_CLASS;
    		    // Reference comparison: the wrapper under the prefix is used only when no javapath
    		    // parameter was given. For example, "/opt/x" gives "/opt/x/bin/protect/jexec".
    		    if (javaRuntime == JAVA) {
    		        javaRuntime = classpathPrefix + FILE_SEPARATOR + AGENT_JVM_WRAPPER_PATH;
    		    }
    		} else if (appType.equals(APPTYPE_LD)) {
    		    bootstrapClass = LD_MAIN_CLASS;
    		    if (javaRuntime == JAVA) {
    		        javaRuntime = classpathPrefix + FILE_SEPARATOR + INSTALLED_APP_JVM_PATH;
    		        // With the default Java, ld runs through /bin/sh. In that case the path set
    		        // above is not put on the command line; addSelectJvm chooses the JVM on the
    		        // remote side.
    		        ldUnixCommand = new UnixCommand();
    		    }
    		} else if (appType.equals(APPTYPE_PROXY)) {
    		    bootstrapClass = PROXY_MAIN_CLASS;
    		    if (javaRuntime == JAVA) {
    		        javaRuntime = classpathPrefix + FILE_SEPARATOR + PROXY_JVM_WRAPPER_PATH;
    		    }
    		} else {
    		    throw new TransportException(NetMessageCode.TRNS_SSH_INVALID_APP_TYPE,new String[] {appType, destination.toString()});
    		}

    		// BootStrap becomes the main class, and the type's main class is passed to it as an
    		// argument.
    		if (bootstrapClass != null) {
    		    mainClass = BOOTSTRAP_CLASS_NAME;
    		}

                // Runtime.exec receives each element as a separate argument, so no local shell
                // parses them.
                DefaultCommand cmdLine = new DefaultCommand();
    		cmdLine.addParameter(ssh);
                if (sshArgs != null && sshArgs.trim().length() > 0) {
                    Vector args = parseArgs(sshArgs);
                    if (Logger.isDebugEnabled(this)) {
                        Logger.debug("Adding sshArgs:" + args, this);
                    }
                    cmdLine.addParameters(args);
                }
    		// Everything after the host is the command that ssh runs on the remote machine.
    		cmdLine.addParameter(csa.getAddress());
                if (ldUnixCommand != null) {
                    // For ld, the whole remote command is one argument to "sh -c". It is quoted by
                    // UnixCommand so it survives both the remote login shell and sh.
                    cmdLine.addParameter(BORNE_SHELL);
                    cmdLine.addParameter(BORNE_SHELL_CMD_OPTION);
                    addSelectJvm(ldUnixCommand,classpathPrefix);
                    constructRemoteCommand(ldUnixCommand,jvmArgs,classpathPrefix,classpath,mainClass,bootstrapClass, destination, localAddress,appArgs);
                    cmdLine.addParameter(ldUnixCommand.getCommandLine());
                } else {
    		    cmdLine.addParameter(javaRuntime);
                    constructRemoteCommand(cmdLine,jvmArgs,classpathPrefix,classpath,mainClass,bootstrapClass, destination, localAddress,appArgs);
                }

            String[] command = cmdLine.getCommandLine();

            // For debugging...
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < command.length; i++) {
                sb.append(command[i]).append(" ");
            }

            if (Logger.isInfoEnabled(this)) {
                Logger.info("Executing:" + sb, this);
            }

            // Failure to start the local ssh process is reported as TRNS_SSH_CANNOT_FORK. The
            // running Process is owned by the new SshConnection.
            Process p = Runtime.getRuntime().exec(command);
            Connection conn = new SshConnection(c, localAddress, destination, TransportInfo.CLIENT_SIDE, csa.getType(), p);
            conn.postCreate();

            return conn;
    	}catch (IOException ioe) {
            throw new TransportException(NetMessageCode.TRNS_SSH_CANNOT_FORK,ioe,new String[] {destination.toString()});
    	}
    }

    /**
     * Adds a piece of unix shell code that selects the JVM to run on the
     * remote machine: the application JVM if it is executable, otherwise
     * the common JVM.
     * @param inLdUnixCommand the command the shell code is added to
     * @param inClassPathPrefix the installation directory on the remote machine
     */
    public static void addSelectJvm(UnixCommand inLdUnixCommand, String inClassPathPrefix) {
        // For prefix "/opt/x", this gives "/opt/x/jvm/jre/bin/java", and the common JVM is
        // "/opt/x/../common/jre/bin/java".
        String appJvm    = inClassPathPrefix + FILE_SEPARATOR + INSTALLED_APP_JVM_PATH;
        String commonJvm = inClassPathPrefix + FILE_SEPARATOR + INSTALLED_COMMON_JVM_PATH;

        // Use the application JVM if it can be executed, otherwise fall back
        // to the JVM of the common installation.
        inLdUnixCommand.addText("if [ -x ");
        inLdUnixCommand.addParameter(appJvm);
        inLdUnixCommand.addText(" ]; then _sps_jvm=");
        inLdUnixCommand.addParameter(appJvm);
        inLdUnixCommand.addText("; else _sps_jvm=");
        inLdUnixCommand.addParameter(commonJvm);

        // "\\$_sps_jvm" is necessary, since the entire string is enclosed in
        // double quotes. This allows the "_sps_jvm" variable to be expanded.
        inLdUnixCommand.addText("; fi; exec ");
        inLdUnixCommand.addParameter("\\$_sps_jvm",false);
    }


    /**
     * Adds the JVM arguments, classpath, main class, network properties and
     * application arguments of the remote application to the command.
     */
    private void constructRemoteCommand(Command inCmdLine, String inJvmArgs, String inClasspathPrefix,
            String inClasspath, String inMainClass, String inBootstrapClass, RoxAddress destination,
            RoxAddress inLocalAddress, String inAppArgs) {
        // Order matters: JVM arguments come first, then -classpath, the main class, the optional
        // -verbose, the bootstrap target and the application arguments.
        if (inJvmArgs != null && inJvmArgs.trim().length() > 0) {
            Vector args = parseArgs(inJvmArgs);
            if (Logger.isDebugEnabled(this)) {
                Logger.debug("Adding jvmArgs:" + args, this);
            }
            inCmdLine.addParameters(args);
        }
        inCmdLine.addParameter(classpathOption);
        // With a prefix, relative classpath entries are made relative to the remote installation
        // directory.
        if (inClasspathPrefix != null) {
            inCmdLine.addParameter(addClasspathPrefix(inClasspathPrefix,inClasspath));
        } else {
            inCmdLine.addParameter(inClasspath);
        }
        inCmdLine.addParameter(inMainClass);
        if (inBootstrapClass != null) {
            // -verbose is passed only when the "SSH.STDERR" logger is enabled at warn level.
            if (Logger.isWarnEnabled("SSH.STDERR")) {
                inCmdLine.addParameter("-verbose");
            }
            inCmdLine.addParameter(inBootstrapClass);
        }
        // These come after the main class, so they are application arguments rather than JVM
        // properties. "local" is named from the remote side: it is the destination, and "remote"
        // is this side's allocated endpoint.
        inCmdLine.addParameter("-Dnet.local.ip=" + destination.ipString());
        inCmdLine.addParameter("-Dnet.local.port=" + destination.getPort());
        inCmdLine.addParameter("-Dnet.remote.ip=" + inLocalAddress.ipString());
        inCmdLine.addParameter("-Dnet.remote.port=" + inLocalAddress.getPort());
        if (inAppArgs != null && inAppArgs.trim().length() > 0) {
            Vector args = parseArgs(inAppArgs);
            if (Logger.isDebugEnabled(this)) {
                Logger.debug("Adding appArg:" + args, this);
            }
            inCmdLine.addParameters(args);
        }
    }

    /**
     * Splits on "|" and drops blank pieces without trimming the others. For example,
     * "-Xmx64m||-Dfoo=bar" gives ["-Xmx64m", "-Dfoo=bar"].
     */
    static Vector parseArgs(String str) {
        Vector vec = new Vector();
        final StringTokenizer strTok = new StringTokenizer(str, PARAM_ARG_SEPARATOR);
        while (strTok.hasMoreTokens()) {
            String value = strTok.nextToken();
            if (value != null && value.trim().length() > 0) {
                vec.add(value);
            }
        }
        return vec;
    }

    /**
     * Returns the name of the handled type.
     * @see ClientConnectionSetupHandler#getHandledType
     */
    public String getHandledType() {
        return ConnectionSetupAttribute.TYPE_SSH;
    }

    /**
     * This creates the SSH connection.
     * @see Connection
     * @see ConnectionSetupHandler#setupConnection
     */
    public Connection setupConnection(ConnectionEventListener c,
    	                              ConnectionSetupAttribute csa,
    	                              RoxAddress destination) throws TransportException {
        return setupConnection(c,csa,destination,null);
    }

    /**
     * A local node address maps to the local host. Otherwise the node's IP is used, with the
     * allocated port in both cases.
     */
    private RoxAddress allocateLocalEndpoint() throws TransportException {
        RoxAddress address = netSubsystem.getTransport().getNodeAddress();
        if (RoxAddress.local.equals(address)) {
            return RoxAddress.getLocalHostAt(portAllocator.getPort());
        } else {
            return new RoxAddress(address.getIPAddress(),portAllocator.getPort());
        }
    }

    /**
     * The classpath prefix will be added before each relative entry of the
     * classpath; absolute entries are kept as they are. A file separator is
     * appended to the prefix if it does not end with one, so the prefix
     * "/foo/bar" and the entry "folder/foo.jar" give "/foo/bar/folder/foo.jar".
     * @param classpathPrefix The classpathPrefix to add.
     * @param classpath  The classpath that is originally used.
     * @return  The classpath with the prefix added to its relative entries.
     */
    private String addClasspathPrefix(String classpathPrefix, String classpath) {
        StringBuffer sb = new StringBuffer();
        if (!classpathPrefix.endsWith(FILE_SEPARATOR)) {
            classpathPrefix = classpathPrefix + FILE_SEPARATOR;
        }

        // StringTokenizer skips empty entries. For example, prefix "/opt/x" with
        // "lib/a.jar::/usr/b.jar" gives "/opt/x/lib/a.jar:/usr/b.jar".
        StringTokenizer strTok = new StringTokenizer(classpath, PATH_SEPARATOR);
        while (strTok.hasMoreTokens()) {
            String token = strTok.nextToken();
            File path = new File(token);
            if (!path.isAbsolute()) {
                sb.append(classpathPrefix).append(token);
            } else {
                sb.append(token);
            }
            if (strTok.hasMoreTokens()) {
                sb.append(PATH_SEPARATOR);
            }
        }

        return sb.toString();
    }


    /**
     * Builds a single command line for a unix shell. The whole command is
     * enclosed in double quotes and each parameter is quoted, with the
     * characters special to the shell escaped unless requested otherwise.
     */
    public static class UnixCommand extends Command {
        /**
         * Each parameter is wrapped in \" ... \" inside the outer double quotes. For example, "a
         * b" makes the buffer "\"a b\" ", and getCommandLine appends the closing quote.
         */
        public void addParameter(String parm) {
            addParameter(parm, true);
        }

        public void addParameter(String parm, boolean escape) {
            mBuffer.append("\\\"");

            if (escape) {
                escapeAndAdd(parm,mBuffer);
            } else {
                mBuffer.append(parm);
            }

            mBuffer.append("\\\" ");
        }

        /**
         * This is used to append a unix command
         * @param text the shell text, added without quoting or escaping
         */
        public void addText(String text) {
            mBuffer.append(text);
        }

        public String getCommandLine() {
            // The closing quote is added to a copy, so the buffer is left unchanged by repeated
            // calls.
            return mBuffer.toString() + "\"";
        }

        private void escapeAndAdd(String inParm, StringBuffer inBuffer) {
            for (int i = 0; i < inParm.length(); i++) {
                char c = inParm.charAt(i);
                switch (c) {
                case '\\':
                case '`':
                case '$':
                case '"':
                    // Two shells parse the text. "$" becomes \\\$, the remote login shell reduces
                    // it to \$, and sh then reads a literal "$".
                    inBuffer.append("\\\\\\");
                    inBuffer.append(c);
                    break;
                default:
                    inBuffer.append(c);
                }
            }
        }

        /**
         * Starts with the outer quote that getCommandLine closes.
         */
        private StringBuffer mBuffer = new StringBuffer("\"");
    }

    /**
     * Keeps each parameter as a separate array element for Runtime.exec, with no quoting.
     */
    public static class DefaultCommand extends Command {
        public void addParameter(String parm) {
            mCmd.add(parm);
        }

        public String[] getCommandLine() {
            return (String[]) mCmd.toArray(new String[mCmd.size()]);
        }

        private LinkedList mCmd = new LinkedList();
    }

    public static abstract class Command {
        public abstract void addParameter(String parm);

        /**
         * Elements must be Strings. Each one goes through the subclass's addParameter, so
         * UnixCommand quotes every element.
         */
        public void addParameters(List parameters) {
            Iterator iterator = parameters.iterator();
            while (iterator.hasNext()) {
                String s = (String) iterator.next();
                this.addParameter(s);
            }
        }
    }

}
