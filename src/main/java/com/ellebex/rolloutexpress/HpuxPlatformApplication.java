/*
 * Ties the HP-UX platform to its native integration: the class it reports and the object it builds
 * both use HpuxNativePlatformIntegration, so the two stay consistent.
 */
package com.ellebex.rolloutexpress;

import com.ellebex.rolloutexpress.command.HpuxNativePlatformIntegration;
import com.ellebex.rolloutexpress.command.NativePlatformIntegration;

public class HpuxPlatformApplication extends PosixPlatformApplication
{
    /* Inherit JavaDoc. */
    public Class getNativeIntegrationClass()
    {
        return HpuxNativePlatformIntegration.class;
    }

    /* Inherit JavaDoc. */
    public NativePlatformIntegration createNativeSubsystem(Application inApplication)
        throws ConfigurationException
    {
        // Builds a new instance on each call; any ConfigurationException from the constructor
        // passes to the caller.
        return new HpuxNativePlatformIntegration(inApplication); 
    }

}
