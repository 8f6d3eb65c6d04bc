package com.ellebex.rolloutexpress;

import com.ellebex.rolloutexpress.command.NativePlatformIntegration;
import com.ellebex.rolloutexpress.command.rpcinterfaces.ToolsInterface;

/**
 * Per-platform hooks: whether signals and the NT-style Java service are supported, which native
 * integration subsystem to create, and which tools implementation to use.
 */
public interface PlatformApplication
{
    /**
     * Returns true if this platform supports signals.
     */
    public boolean supportSignals();

    /**
     * Returns true if this platform supports java's NT service
     * capabilities.
     */
    public boolean supportJavaService();

    /**
     * Returns the class object for the native platform integration 
     * subsystem to use.
     */
    public Class getNativeIntegrationClass();

    /**
     * Returns a new native platform subsystem which will be added to 
     * the subsystem stack.
     */
    public NativePlatformIntegration createNativeSubsystem(
        Application inApplication)
        throws ConfigurationException;


    /**
     * Creates the ToolsInterface for this platform.
     *
     * @param inApplication The application the tools belong to.
     */
    public ToolsInterface createTools(
                Application inApplication);
}
