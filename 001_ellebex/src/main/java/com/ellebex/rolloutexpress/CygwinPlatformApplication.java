package com.ellebex.rolloutexpress;

import com.ellebex.rolloutexpress.command.CygwinNativePlatformIntegration;
import com.ellebex.rolloutexpress.command.NativePlatformIntegration;

/**
 * Base class Application that works properly on cygwin
 *
 * @see Application
 */
public class CygwinPlatformApplication extends PosixPlatformApplication {

    /**
     * The class is loaded by name on the first call and cached in a static field for later calls.
     */
    public Class getNativeIntegrationClass() {
        return cygwinNativePlatformIntegrationClass == null
                ? (cygwinNativePlatformIntegrationClass = classForName("com.ellebex.rolloutexpress.command.CygwinNativePlatformIntegration"))
                : cygwinNativePlatformIntegrationClass;
    }


    public NativePlatformIntegration createNativeSubsystem(Application app)
            throws ConfigurationException {
        return new CygwinNativePlatformIntegration(app);
    }


    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch ( ClassNotFoundException e ) {
            // Rethrows the checked ClassNotFoundException as an unchecked NoClassDefFoundError
            // with the original as its cause, so callers need no throws clause.
            throw (NoClassDefFoundError)
                (new NoClassDefFoundError()).initCause(e);
        }
    }

    static Class cygwinNativePlatformIntegrationClass;

}
