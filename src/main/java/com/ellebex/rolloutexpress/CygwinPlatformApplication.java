/*
 * Picks the Cygwin native platform integration, by reporting its class and by building it for an
 * application, while other behaviour comes from the POSIX platform application.
 */
package com.ellebex.rolloutexpress;

import com.ellebex.rolloutexpress.command.CygwinNativePlatformIntegration;
import com.ellebex.rolloutexpress.command.NativePlatformIntegration;

/**
 * Base class Application that works properly on cygwin
 *
 * @see Application
 */
public class CygwinPlatformApplication extends PosixPlatformApplication {

    public Class getNativeIntegrationClass() {
        return CygwinNativePlatformIntegration.class;
    }


    /**
     * Each call builds a new integration for the given application, of the same class that
     * getNativeIntegrationClass reports.
     */
    public NativePlatformIntegration createNativeSubsystem(Application app)
            throws ConfigurationException {
        return new CygwinNativePlatformIntegration(app);
    }

}
