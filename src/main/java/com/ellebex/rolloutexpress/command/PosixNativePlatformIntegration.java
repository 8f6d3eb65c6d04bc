package com.ellebex.rolloutexpress.command;

import com.ellebex.rolloutexpress.Application;
import com.ellebex.rolloutexpress.ConfigurationException;
import com.ellebex.rolloutexpress.DefaultConfiguration;
import com.ellebex.rolloutexpress.UnsupportedSubsystemException;
import com.ellebex.rolloutexpress.command.impl.PosixNativePlatformIntegrationImpl;
import com.ellebex.rolloutexpress.command.rpcinterfaces.NativePlatformIntegrationInterface;

import java.util.Vector;

/**
 * POSIX specific commands can be driven through here.  Adds the process
 * list configuration on top of NativePlatformIntegration.
 *
 */
public abstract class PosixNativePlatformIntegration
	extends NativePlatformIntegration
{
	/**
	 * Config Var names.
	 */
	private static final String CONFIG_VARNAME_LIST_PROCESSES_CMD =
		"processListFull";

	/**
	 * Stored as a string default but read back through getConfigParseCmdOffset as an int column.
	 */
	private static final String CONFIG_VARNAME_PARSE_CMD_OFFSET	=
		"parseCmdOffset";

	/**
	 * Leaves the base class fields unset; see the no-arg constructor in NativePlatformIntegration.
	 */
	protected PosixNativePlatformIntegration()
	{
	}

	/**
	 * Constructor - creates the native interface.
	 *
	 * @param	inApplication the owning application
	 */
	protected PosixNativePlatformIntegration(Application inApplication)
		throws ConfigurationException
	{
		super(inApplication);
	}

	protected void addSubclassConfiguration(Vector ioDefaultConfiguration)
	{
		// The base class calls this hook before adding its own entries, so these two come first in
		// the defaults list.
		ioDefaultConfiguration.addElement(
			new DefaultConfiguration(CONFIG_VARNAME_LIST_PROCESSES_CMD,
						getDefaultProcessListCmd(),
						DOC_CONFIG_LIST_PROCESSES_CMD));

		ioDefaultConfiguration.addElement(
			new DefaultConfiguration(CONFIG_VARNAME_PARSE_CMD_OFFSET,
						getDefaultParseCmdOffset(),
						DOC_CONFIG_PARSE_CMD_OFFSET));
	}

        /**
	 * Application startup creates platform dependent native interface.
	 *
	 * @return	the platform specific native interface
	 */
	protected NativePlatformIntegrationInterface createNativeInterface()
		throws UnsupportedSubsystemException
	{
		// Runs during the base constructor, before this class's constructor body.
		return new PosixNativePlatformIntegrationImpl(mApplication, this);
	}

        /**
	 * Default value for the process list command.
	 *
	 * @return	the default list processes command
	 */
	protected abstract String getDefaultProcessListCmd();


	/**
	 * Default value for the column where the command starts in the
	 * process list output.
	 *
	 * @return	the default offset
	 */
	protected abstract String getDefaultParseCmdOffset();


	public String getConfigFullProcessListCommand( ) throws ConfigurationException
	{
		// tack on a space here to cause the default "/usr/ucb/ps -auxww"
		// to become "/usr/ucb/ps -auxww ", so callers can append
		// arguments directly.
		return getConfigurationAsString(CONFIG_VARNAME_LIST_PROCESSES_CMD) +
		    " ";
	}

	/**
	 * The offset is a column position within the process list output, e.g. 61 for the Solaris
	 * default.
	 */
	public int getConfigParseCmdOffset( ) throws ConfigurationException
	{
		return getConfigurationAsInt(CONFIG_VARNAME_PARSE_CMD_OFFSET);
	}
}
