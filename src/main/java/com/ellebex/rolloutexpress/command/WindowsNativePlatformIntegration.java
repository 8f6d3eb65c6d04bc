package com.ellebex.rolloutexpress.command;

import com.ellebex.rolloutexpress.Application;
import com.ellebex.rolloutexpress.ConfigurationException;
import com.ellebex.rolloutexpress.UnsupportedSubsystemException;
import com.ellebex.rolloutexpress.command.impl.WindowsNativePlatformIntegrationImpl;
import com.ellebex.rolloutexpress.command.rpcinterfaces.NativePlatformIntegrationInterface;

/**
 * Windows specific commands can be driven through here.  Supplies the
 * Windows native interface and diff defaults.
 *
 */
public class WindowsNativePlatformIntegration
    extends NativePlatformIntegration
{

    /**
     * Default value supplied for config provar "diff".
     */
    private static final String DEFAULT_CONFIG_SHELL_DIFF_CMD = "fc.exe /N";

    /** Default value for the "isDiffOutput" flag: fc.exe output is not
        treated as UNIX diff output. */
    private static final String DEFAULT_CONFIG_DIFF_IS_DIFFOUT = "false";

    /**
     * Private, so instances can only be made with an Application.
     */
    private WindowsNativePlatformIntegration()
    {
    }

    /**
     * Constructor - creates the native interface.
     *
     * @param       inApplication the owning application
     */
    public WindowsNativePlatformIntegration(Application inApplication)
		    throws ConfigurationException
    {
	super(inApplication);
    }


    /**
     * Application startup creates platform dependent native interface.
     *
     * @return  the platform-specific native interface
     */
    protected NativePlatformIntegrationInterface createNativeInterface()
	throws UnsupportedSubsystemException
    {
	// Called from the base constructor, before this class's constructor body runs.
	return new WindowsNativePlatformIntegrationImpl(mApplication, this);
    }

    /**
     * getConfigShellDiffCommand appends a space, so callers get "fc.exe /N " and can append the
     * file arguments directly.
     */
    protected String getDefaultShellDiffCmd()
    {
        return DEFAULT_CONFIG_SHELL_DIFF_CMD;
    }

    /**
     * With "false", getConfigDiffIsDiffOut returns false unless the configuration overrides it.
     */
    protected String getDefaultDiffIsDiffOut()
    {
	return DEFAULT_CONFIG_DIFF_IS_DIFFOUT;
    }

}
