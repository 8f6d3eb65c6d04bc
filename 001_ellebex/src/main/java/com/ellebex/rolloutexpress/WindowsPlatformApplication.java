package com.ellebex.rolloutexpress;

import com.ellebex.rolloutexpress.command.NativePlatformIntegration;
import com.ellebex.rolloutexpress.command.WindowsNativePlatformIntegration;
import com.ellebex.rolloutexpress.command.impl.WindowsToolsInterfaceImpl;
import com.ellebex.rolloutexpress.command.rpcinterfaces.ToolsInterface;
import com.ellebex.util.platform.windows.WindowsServices;
import com.ellebex.util.platform.windows.WindowsServicesException;

/**
 * Platform specific Application implementation for Windows.
 */
public class WindowsPlatformApplication implements PlatformApplication {
    /**
     * Cached on first use and not synchronized. Two threads may both call loadClass, but both get
     * the same class from the same loader.
     */
    private static Class windowsNativePlatformIntegrationClass;

    public WindowsPlatformApplication() throws WindowsServicesException {
        //throw an exception if we cannot load the windows native library
        WindowsServices.getInstance();
    }

    public boolean supportSignals() {
        return false;
    }

    public boolean supportJavaService() {
        return true;
    }

    /**
     * Resolves the class once and reuses it. A missing class surfaces as NoClassDefFoundError, not
     * as a checked exception.
     */
    public Class getNativeIntegrationClass() {
        if (windowsNativePlatformIntegrationClass == null) {
            windowsNativePlatformIntegrationClass =
                loadClass("com.ellebex.rolloutexpress.command.WindowsNativePlatformIntegration");
        }
        return windowsNativePlatformIntegrationClass ;
    }

    public NativePlatformIntegration createNativeSubsystem(Application inApplication) throws ConfigurationException {
        return new WindowsNativePlatformIntegration(inApplication);
    }

    public ToolsInterface createTools(Application inApplication) {
        return new WindowsToolsInterfaceImpl(inApplication);
    }

    /**
     * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError, so callers
     * need no throws clause.
     */
    static private Class loadClass(String inClassName) {
        try {
            return Class.forName(inClassName);
        } catch (ClassNotFoundException clnf) {
            NoClassDefFoundError ncdfe = new NoClassDefFoundError();
            // NoClassDefFoundError has no constructor that takes a cause, so initCause keeps the
            // original exception attached.
            ncdfe.initCause(clnf);
            throw ncdfe;
        }
    }

}
