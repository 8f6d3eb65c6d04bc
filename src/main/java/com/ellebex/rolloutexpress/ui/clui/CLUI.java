package com.ellebex.rolloutexpress.ui.clui;

import com.ellebex.rolloutexpress.ConfigurationException;
import com.ellebex.rolloutexpress.EllebexShutdownException;
import com.ellebex.rolloutexpress.Subsystem;
import com.ellebex.rolloutexpress.message.ROXMessage;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.net.rpc.RPCInterface;
import com.ellebex.rolloutexpress.net.rpc.RPCManager;
import com.ellebex.rolloutexpress.persist.PersistentServicesInit;
import com.ellebex.rolloutexpress.persist.UsingObject;
import com.ellebex.rolloutexpress.persist.exception.ObjectInUseException;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.ui.BasicContext;
import com.ellebex.rolloutexpress.ui.UIApplication;
import com.ellebex.util.collections.CollectionUtil;
import com.ellebex.util.logger.Logger;
import com.ellebex.util.string.Replace;
import com.ellebex.util.string.StringUtil;

import java.io.IOException;
import java.util.Hashtable;

/**
 * <code>CLUI</code> is the Commandline UI.
 *
 * Most of the important code is in the <code>CLUISubsystem</code>
 * object, and can be accessed through <code>getCLUISubsystem</code>.
 *
 */
public class CLUI extends UIApplication {

    //
    // Constants
    //

    private static final String ARG_COMMAND_SHORT = "-cmd";
    private static final String ARG_COMMAND_LONG = "-command";

    private static final String RESOLUTION_SEPARATOR = "|";

    //
    // Member variables
    //

    private CLUISubsystem mCLUISubsystem = new CLUISubsystem(this);

    /** Exit code for command line functions */
    private static final int CLUI_RETURNS_NOERROR = 0;
    private static final int CLUI_RETURNS_ERROR = 1;

    //
    // Public static methods
    //

    public static void main(String[] args) {
        // Arguments before -cmd or -command go to the application, and those after it form the
        // command. Without the flag, every argument is an application argument and cluiArgs stays
        // null.
        String[] appArgs = args;
        String[] cluiArgs = null;
        // The code starts as an error so that any Throwable leaves the exit code at 1.
        int exitCode = CLUI_RETURNS_ERROR;

        // Parse out the arguments
        for (int i = 0; i < args.length; i++) {
            if (ARG_COMMAND_SHORT.equals(args[i])
                || ARG_COMMAND_LONG.equals(args[i])) {
                appArgs = (String[])CollectionUtil.sliceClass(args, String.class, CollectionUtil.FIRST_INDEX, i);
                cluiArgs = (String[])CollectionUtil.sliceClass(args, String.class, i + 1, CollectionUtil.LAST_INDEX);
                // Only the first flag splits the arguments, so any later one stays inside the
                // command's arguments.
                break;
            }
        }

        CLUI clui = null;

        try {
            clui = CLUI.createInstance(appArgs);
            clui.getCLUISubsystem().execute(cluiArgs);

            exitCode = CLUI_RETURNS_NOERROR;
        } catch (Throwable ex) {
            String message = null;
            // Message choice is a ROX permission's own message, then the in-use list, then
            // getMessage(), and last toString().
            if (ex instanceof java.security.AccessControlException) {
                java.security.Permission p = ((java.security.AccessControlException)ex).getPermission();
                if (p != null && p instanceof com.ellebex.rolloutexpress.systemmodel.userdb.ROXPermission) {
                    message = ((com.ellebex.rolloutexpress.systemmodel.userdb.ROXPermission)p).getMessage().toString();
                }
            } else if (ex instanceof com.ellebex.rolloutexpress.persist.exception.ObjectInUseException) {
                message = getObjectInUseMessage(
                            (com.ellebex.rolloutexpress.persist.exception.ObjectInUseException) ex);
            }

            if (message == null) {
                message = ex.getMessage();
            }
            if (message == null) {
                message = ex.toString();
            } else {
                // Text from the first "|" on is dropped, so "Not found|Check the name" prints "Not
                // found".
                int index = message.indexOf(RESOLUTION_SEPARATOR);
                if (index != -1)
                    message = message.substring(0, index);
                // Embedded newlines, including the one from getObjectInUseMessage, become the
                // platform line separator.
                message = Replace.replace(message, '\n', StringUtil.LINE_SEPARATOR);
            }

            System.err.println(message);

            if (Logger.isWarnEnabled(CLUI.class)) {
                Logger.warn(message, ex, CLUI.class);
            }
        } finally {
            // clui is still null when createInstance failed, so no shutdown is tried.
            if (clui != null) {
                try {
                    // A shutdown failure turns even a successful command into exit code 1.
                    clui.shutdown();
                } catch (EllebexShutdownException e) {
                    // For now, if this occurs, we'll just return an error
                    exitCode = CLUI_RETURNS_ERROR;
                }
            }
        }

        // This is reached only after the finally block, so shutdown always precedes exit.
        System.exit(exitCode);
    }

    /**
     * Construct the application.  Creates all the
     * subsystems but does not start them.
     *
     *@param args command line arguments
     */
    public CLUI(String[] args) throws ConfigurationException {
        super(args);

        //
        // Register RPCInterfaces with the RPCManager
        //
        RPCManager rpcManager = getNetSubsystem().getRPC();

        // Interfaces must be registered before postInit runs. A failure is logged and then
        // rethrown through throwRegistrationFailed.
        try {
            mCLUISubsystem.registerRPCInterfaces(rpcManager);
        } catch (RPCException ex) {
            if (Logger.isErrorEnabled(this)) {
                Logger.error(ex.toString(), ex, this);
            }
            PackageInfo.throwRegistrationFailed(ex);
        }

        //
        // Finally, we'll call any post initialization code the UI
        // subsystem needs to kickoff.
        //
        getNetSubsystem().postInit();
    }

    /**
     * Returns the usage string for this application.
     */
    protected String getUsageString() {
        StringBuffer usage = new StringBuffer(super.getUsageString());
        usage.append(StringUtil.LINE_SEPARATOR);
        usage.append("   ").
              append(ARG_COMMAND_SHORT).
              append(" ...           command followed by its arguments");

        return usage.toString();
    }

    protected String getVersionString() {
        return "5.2.2";
    }

    /**
     * Returns the unique instance of the manager for this UI.
     *
     *  pre: public instance created.
     *
     *@return CLUISubsystem
     */
    public CLUISubsystem getCLUISubsystem() {
        return mCLUISubsystem;
    }

    /**
     * Sets up the configuration files which are expected on the command
     * line for each of the subsystems within UI.  Classes which override
     * this method are expected to first call super().
     *
     * post: configFileMapping includes all the mappings needed by UI
     *       and its subsystems.
     *
     * @param configFileMapping a mapping between the class names of the
     * subsystems which will be created by the application and the option
     * name which will be used for specifying their configuration file.
     */
    protected void buildConfigurationFilesForSubsystems(Hashtable configFileMapping)
                                                       throws ConfigurationException {
        super.buildConfigurationFilesForSubsystems(configFileMapping);
        Subsystem.addConfigurationForSubsystem(configFileMapping,
                                               CLUISubsystem.class);
    }

    /**
     * Shuts down the application and then the CLUI subsystem.
     */
    protected void shutdown() throws EllebexShutdownException {
        // The application shuts down before the CLUI subsystem. Subsystem shutdown errors are
        // swallowed only during an emergency shutdown.
        super.shutdown();
        try {

            mCLUISubsystem.prepareForShutdown();
            mCLUISubsystem.shutdown();
        } catch (EllebexShutdownException ex) {
            if (!mShutdownRequestIsEmergency) {
                throw ex;
            }
        }
    }

    /**
     * Creates and starts the CLUI.
     *
     *@param  args command line arguments
     *
     *@return   CLUI
     */
    public static CLUI createInstance(String[] args) throws ConfigurationException {
        CLUI cluiInstance = new CLUI(args);
        cluiInstance.start();

        // The initializer is installed after start(), using the started net subsystem's RPC
        // manager.
        PersistentServicesInit.setInitializer(new CLUIInitializer(cluiInstance.getNetSubsystem().getRPC()));

        return cluiInstance;
    }


    public String promptForInput(String[] inPrompts) throws IOException {
        // Never prompts and always returns null.
        return null;
    }

    /**
     * Obtains the error message that should be sent in the message field for
     * this exception.
     *
     * pre: none
     *
     * @return  String with the error message
     */
    private static String getObjectInUseMessage(ObjectInUseException ex) {
        // The result looks like "msg\n[  A, B ]" for two blockers and "msg\n[  ]" for none. A null
        // message becomes "null".
        UsingObject[] usingObjects = ex.getUsingObjects();

        String returnMessage = ex.getMessage();

        returnMessage += "\n[ ";

        for (int ndx = 0; ndx < usingObjects.length; ndx++) {
            UsingObject blocker = usingObjects[ndx];
            returnMessage += " " + com.ellebex.rolloutexpress.ui.web.Util.getInUseMessage(blocker);

            if (ndx+1 < usingObjects.length) {
                returnMessage += ",";
            }
        }

        returnMessage += " ]";

        return returnMessage;
    }

    //
    // Inner Classes
    //

    private static class CLUIInitializer
        extends PersistentServicesInit.Initializer {
            public CLUIInitializer(RPCManager rpcManager) {
                super(rpcManager);
            }

            protected RPCInterface getServices()
                throws RPCException, PersistenceManagerException {
                // A missing server address is rethrown as PersistenceManagerException, so callers
                // see only the declared exception types.
                try {
                    return getPersistService(
                        BasicContext.getServerAddress());
                } catch (IllegalStateException ise) {
                    throw new PersistenceManagerException(new ROXMessage("pm.ERR_GET_MS_ADDRESS"), ise);
                }
            }
        }
}
