/*
 * Plugs the Solaris native integration into the POSIX application base by naming its class and
 * building an instance for a given application.
 */
package com.ellebex.rolloutexpress;

import com.ellebex.rolloutexpress.command.NativePlatformIntegration;
import com.ellebex.rolloutexpress.command.SolarisNativePlatformIntegration;

/**
 * SolarisPlatformApplication is a solaris specific version of Application.
 */
public class SolarisPlatformApplication extends PosixPlatformApplication {

    public Class getNativeIntegrationClass() {
        return SolarisNativePlatformIntegration.class;
    }

    /**
     * Each call builds a new integration bound to the given application, and any
     * ConfigurationException from its constructor passes straight to the caller.
     */
    public NativePlatformIntegration createNativeSubsystem(Application inApp)
        throws ConfigurationException {
        return new SolarisNativePlatformIntegration(inApp);
    }

}
