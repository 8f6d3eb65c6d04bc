/*
 * Shared base for the POSIX platforms: it runs NativeLoader.load() at class initialization,
 * reports that signals are supported and the Java service is not, and creates POSIX tools.
 */
package com.ellebex.rolloutexpress;

import com.ellebex.rolloutexpress.command.impl.PosixToolsInterfaceImpl;
import com.ellebex.rolloutexpress.command.rpcinterfaces.ToolsInterface;
import com.ellebex.util.platform.common.NativeLoader;

public abstract class PosixPlatformApplication implements PlatformApplication
{
    /**
     * Initializing a subclass first initializes this class, so the load runs before either
     * platform application is used.
     */
    static
    {
        NativeLoader.load();
    }

    /* Inherit JavaDoc. */
    public boolean supportSignals()
    {
        return true;
    }

    /* Inherit JavaDoc. */
    public boolean supportJavaService()
    {
        return false;
    }

    public ToolsInterface createTools(Application inApplication)
    {
        return new PosixToolsInterfaceImpl(inApplication);
    }
}
