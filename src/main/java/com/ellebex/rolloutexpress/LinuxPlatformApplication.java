/*
 * Ties the Linux platform to its native integration: the class it reports and the object it builds
 * both use LinuxNativePlatformIntegration, so the two stay consistent.
 */
package com.ellebex.rolloutexpress;

import com.ellebex.rolloutexpress.command.LinuxNativePlatformIntegration;
import com.ellebex.rolloutexpress.command.NativePlatformIntegration;

public class LinuxPlatformApplication extends PosixPlatformApplication
{
    /* Inherit JavaDoc. */
    public Class getNativeIntegrationClass()
    {
        return LinuxNativePlatformIntegration.class;
    }

    /* Inherit JavaDoc. */
    public NativePlatformIntegration createNativeSubsystem(Application inApplication)
        throws ConfigurationException
    {
        // Builds a new instance on each call; any ConfigurationException from the constructor
        // passes to the caller.
        return new LinuxNativePlatformIntegration(inApplication); 
    }
    
}
