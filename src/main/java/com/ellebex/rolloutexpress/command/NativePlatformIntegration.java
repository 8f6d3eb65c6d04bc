package com.ellebex.rolloutexpress.command;

import com.ellebex.rolloutexpress.Application;
import com.ellebex.rolloutexpress.ConfigurationException;
import com.ellebex.rolloutexpress.DefaultConfiguration;
import com.ellebex.rolloutexpress.Subsystem;
import com.ellebex.rolloutexpress.UnsupportedSubsystemException;
import com.ellebex.rolloutexpress.command.rpcinterfaces.NativePlatformIntegrationInterface;
import com.ellebex.rolloutexpress.executor.task.OutputGeneratorStepExecManager;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.net.rpc.RPCManager;
import com.ellebex.util.collections.CollectionUtil;
import com.ellebex.util.logger.Logger;

import java.io.File;
import java.util.Vector;

/**
 * Base subsystem for commands that have to shell out to native.  Subclasses
 * supply the platform specific native interface and configuration defaults.
 *
 */
public abstract class NativePlatformIntegration extends Subsystem implements
	StringConstants
{
	/**
	 * Prefix for this class.
	 * NOTE: the trailing '.' is important.
	 */
	private static final String CONFIG_PREFIX = "cmd.";

	/**
	 * Config Var names.
	 */
	private static final String CONFIG_VARNAME_DEFAULT_NATIVE_TIMEOUT_SECS =
		"defaultNativeTimeoutSecs";

	private static final String CONFIG_VARNAME_DEFAULT_WORKING_DIR	=
		"defaultWorkingDir";

	private static final String CONFIG_VARNAME_DEFAULT_PATH_EXECUSER	=
		"defaultExecUserPath";

	private static final String CONFIG_VARNAME_DEFAULT_PATH_EXECBKG	=
		"defaultExecBkgPath";

	/** The diff command used to compare files on the executing platform. */
	private static final String CONFIG_VARNAME_SHELL_DIFF_CMD =
		"diff";

        /** Flag indicating whether or not the diff command outputs a sequence of
            bytes the same as the Posis or GNU diff command. */
	private static final String CONFIG_VARNAME_DIFF_IS_DIFFOUT =
		"isDiffOutput";

	/**
	 * Config Var defaults.
	 */
	private static final String DEFAULT_CONFIG_DEFAULT_NATIVE_TIMEOUT_SECS
		= "1800";	// 30 min

	 /** Default value supplied for config provar "diff" */
	private static final String DEFAULT_CONFIG_SHELL_DIFF_CMD	= "/bin/diff";

        /** By default assume that the diff command outputs a sequence
            of bytes the same as the Posis or GNU diff command. */
	private static final String DEFAULT_CONFIG_DIFF_IS_DIFFOUT	= "true";


        /** hardcoded work directory in home directory */
        public static final String DEFAULT_COMMAND_WORK_DIR = "work" ;


	/**
	 * The rpc interface class for this application.
	 */
	private NativePlatformIntegrationInterface  mNativeInterface ;

	private OutputGeneratorStepExecManager	mOGStepManager	;

	/**
	 * The no-arg constructor leaves mNativeInterface and mOGStepManager null, so
	 * getNativeInterface throws and getOGStepManager returns null on such an instance.
	 */
	protected NativePlatformIntegration()
	{
	}

	/**
	 * Constructor - creates the native interface.
	 *
	 * @param	inApplication the owning application
	 */
	protected NativePlatformIntegration(Application inApplication)
		throws ConfigurationException
	{
		super(inApplication);

		try
		{
			// createNativeInterface is called from this constructor, before any subclass field
			// initializers or constructor body have run, so implementations must not rely on
			// subclass instance fields.
			mOGStepManager	= new OutputGeneratorStepExecManager() ;
			mNativeInterface = createNativeInterface() ;

		}
		catch (UnsupportedSubsystemException ex)
		{
			if (Logger.isErrorEnabled(this))
			{
				Logger.error(
					"Unable to register native interface with RPC",
					ex,
					this);
			}
			// Failing to create the native interface aborts construction, so no instance without
			// an interface is ever handed out by this constructor.
			throw new ConfigurationException("cmd.NO_SUBSYSTEM", ex) ;
		}
	}

	/**
	 * Registers the interface built in the constructor.
	 */
	public void registerRPCInterfaces(RPCManager inRPC)
		throws RPCException
	{
		// Register native interface
		inRPC.registerService(
						NativePlatformIntegrationInterface.class,
						mNativeInterface);
	}

	/**
	 * @see Subsystem#getDefaultConfiguration()
	 */
	protected DefaultConfiguration[] getDefaultConfiguration()
	{


		// With no application the home path is empty, so the defaults become root-relative, e.g.
		// File.separator + "work" gives "/work" on POSIX.
		String homeDirAbsPath = ( null == mApplication )
			? "" : mApplication.getHomeDirAbsPath();
		// Uses its own "work" literal; changing DEFAULT_COMMAND_WORK_DIR does not change this
		// default.
		String defaultWorkingDir = homeDirAbsPath + File.separator + "work";
		String defaultExecUserPath =
			homeDirAbsPath + File.separator + "bin" + File.separator +
			"execuser";
		String defaultExecBkgPath =
			homeDirAbsPath + File.separator + "bin" + File.separator +
			"execbkg";
		Vector defaults = new Vector();
		// Subclass entries go into the list first, ahead of the common entries below.
		addSubclassConfiguration(defaults);

		defaults.addElement(
			new DefaultConfiguration(
				CONFIG_VARNAME_DEFAULT_NATIVE_TIMEOUT_SECS,
				DEFAULT_CONFIG_DEFAULT_NATIVE_TIMEOUT_SECS,
				DOC_CONFIG_DEFAULT_NATIVE_TIMEOUT_SECS ));

		defaults.addElement(
			new DefaultConfiguration(
				CONFIG_VARNAME_DEFAULT_WORKING_DIR,
				defaultWorkingDir,
				DOC_CONFIG_VARNAME_DEFAULT_WORKING_DIR ));

		defaults.addElement(
			new DefaultConfiguration(
				CONFIG_VARNAME_DEFAULT_PATH_EXECUSER,
				defaultExecUserPath,
				DOC_CONFIG_VARNAME_DEFAULT_PATH_EXECUSER  ));

		defaults.addElement(
			new DefaultConfiguration(
				CONFIG_VARNAME_DEFAULT_PATH_EXECBKG,
				defaultExecBkgPath,
				DOC_CONFIG_VARNAME_DEFAULT_PATH_EXECBKG  ));

                // Subclasses override getDefaultShellDiffCmd and getDefaultDiffIsDiffOut to swap
                // the platform diff defaults.
                defaults.addElement(
			new DefaultConfiguration(
				CONFIG_VARNAME_SHELL_DIFF_CMD,
				getDefaultShellDiffCmd(),
				DOC_CONFIG_SHELL_DIFF_CMD));

                defaults.addElement(
			new DefaultConfiguration(
				CONFIG_VARNAME_DIFF_IS_DIFFOUT,
				getDefaultDiffIsDiffOut(),
				DOC_CONFIG_DIFF_IS_DIFFOUT));
		return(DefaultConfiguration[])CollectionUtil.mapClass(defaults,
								      DefaultConfiguration[].class) ;
	}

	/**
	 * Get the configuration property prefix.
	 *
	 * @return	String the prefix.
	 */
	protected String getConfigurationPropertyPrefix()
	{
		return CONFIG_PREFIX;
	}

	/**
	 * Hook for subclasses to add their own default configuration entries.
	 */
	protected void addSubclassConfiguration(Vector ioDefaultConfiguration)
	{
	}

	/**
	 * Overridable default; the result is stored as the configured value, not appended with the
	 * trailing space.
	 */
	protected String getDefaultShellDiffCmd()
	{
		return DEFAULT_CONFIG_SHELL_DIFF_CMD;
	}

	protected String getDefaultDiffIsDiffOut()
	{
		return DEFAULT_CONFIG_DIFF_IS_DIFFOUT;
	}


	/**
	 * Application startup creates platform dependent native interface.
	 *
	 * @return	the platform specific native interface
	 */
	protected abstract NativePlatformIntegrationInterface createNativeInterface()
		throws UnsupportedSubsystemException;


	/**
	 * The default "1800" is read back as 1800 seconds.
	 */
	public int getConfigDefaultNativeTimeoutSecs()
		throws ConfigurationException
	{
		return getConfigurationAsInt(
			CONFIG_VARNAME_DEFAULT_NATIVE_TIMEOUT_SECS);
	}

	public String getConfigWorkingDirOnAgent( ) throws ConfigurationException
	{
		return getConfigurationAsString(CONFIG_VARNAME_DEFAULT_WORKING_DIR);
	}

	public String getConfigExecUserPathOnAgent( ) throws ConfigurationException
	{
		return getConfigurationAsString(CONFIG_VARNAME_DEFAULT_PATH_EXECUSER);
	}

        public String getConfigShellDiffCommand( ) throws ConfigurationException
        {
		// tack on a space here to cause the default "/bin/diff" to
		// become "/bin/diff ", so callers can append arguments directly.
                return getConfigurationAsString(CONFIG_VARNAME_SHELL_DIFF_CMD) +
		    " ";
        }

        /** Returns true or false indicating whether or not the diff command
            outputs a sequence of bytes the same as the Posis or GNU diff
            command. */
        public boolean getConfigDiffIsDiffOut() throws ConfigurationException
        {
            // The default "true" is read back as a boolean.
            return getConfigurationAsBoolean(CONFIG_VARNAME_DIFF_IS_DIFFOUT);
        }

	public final NativePlatformIntegrationInterface getNativeInterface()
	{
		// Null when built through the no-arg constructor or when createNativeInterface returned
		// null; fails fast instead of returning null.
		if (mNativeInterface == null)
			throw new RuntimeException("Native interface is not initialized");
		return mNativeInterface ;
	}

	public final OutputGeneratorStepExecManager getOGStepManager()
	{
		// Null only for instances built through the no-arg constructor.
		return mOGStepManager ;
	}

	public String getConfigExecBkgPathOnAgent() throws ConfigurationException
	{
		return getConfigurationAsString(CONFIG_VARNAME_DEFAULT_PATH_EXECBKG);
	}
}
