/*
 * Supplies the Windows answers to the application's platform questions: signals are reported
 * unsupported, running as a Java service is reported supported, and the native integration and
 * tools objects are built for a given application. Construction fails with
 * WindowsServicesException when the Windows native services cannot be obtained, so no instance
 * exists unless that library loaded.
 */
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
     * The returned instance is discarded; the call is made only so that a load failure surfaces
     * here.
     */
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

    public Class getNativeIntegrationClass() {
        return WindowsNativePlatformIntegration.class;
    }

    /**
     * Builds an instance of the same class that getNativeIntegrationClass reports.
     */
    public NativePlatformIntegration createNativeSubsystem(Application inApplication) throws ConfigurationException {
        return new WindowsNativePlatformIntegration(inApplication);
    }

    public ToolsInterface createTools(Application inApplication) {
        return new WindowsToolsInterfaceImpl(inApplication);
    }

}
