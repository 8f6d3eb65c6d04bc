package com.ellebex.rolloutexpress;

import com.ellebex.rolloutexpress.command.HpuxNativePlatformIntegration;
import com.ellebex.rolloutexpress.command.NativePlatformIntegration;

/**
 * HP-UX platform. Signal, service and tools behaviour come from PosixPlatformApplication; only the
 * native integration differs.
 */
public class HpuxPlatformApplication extends PosixPlatformApplication
{
    /* Inherit JavaDoc. */
    public Class getNativeIntegrationClass()
    {
        // The class is looked up once and cached. A missing class surfaces as
        // NoClassDefFoundError.
        return hpuxNativePlatformIntegrationClass != null ?
                hpuxNativePlatformIntegrationClass :
                (hpuxNativePlatformIntegrationClass = HpuxPlatformApplication.classForName("com.ellebex.rolloutexpress.command.HpuxNativePlatformIntegration"));
    }

    /* Inherit JavaDoc. */
    public NativePlatformIntegration createNativeSubsystem(Application inApplication)
        throws ConfigurationException
    {
        // Each call creates a new integration instance.
        return new HpuxNativePlatformIntegration(inApplication); 
    }

    static Class hpuxNativePlatformIntegrationClass;
    static Class classForName(String className) {
    	try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
		}
	}
}
