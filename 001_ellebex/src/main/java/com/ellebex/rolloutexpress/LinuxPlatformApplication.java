package com.ellebex.rolloutexpress;

import com.ellebex.rolloutexpress.command.LinuxNativePlatformIntegration;
import com.ellebex.rolloutexpress.command.NativePlatformIntegration;

/**
 * Linux platform. Signal, service and tools behaviour come from PosixPlatformApplication; only the
 * native integration differs.
 */
public class LinuxPlatformApplication extends PosixPlatformApplication
{
    /* Inherit JavaDoc. */
    public Class getNativeIntegrationClass()
    {
        // The class is looked up once and cached. A missing class surfaces as
        // NoClassDefFoundError.
        return linuxNativePlatformIntegrationClass != null ?
                linuxNativePlatformIntegrationClass :
                (linuxNativePlatformIntegrationClass = LinuxPlatformApplication.classForName("com.ellebex.rolloutexpress.command.LinuxNativePlatformIntegration"));
    }

    /* Inherit JavaDoc. */
    public NativePlatformIntegration createNativeSubsystem(Application inApplication)
        throws ConfigurationException
    {
        // Each call creates a new integration instance.
        return new LinuxNativePlatformIntegration(inApplication); 
    }
    
    static Class linuxNativePlatformIntegrationClass;
    static Class classForName(String className) {
    	try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
		}
	}
}
