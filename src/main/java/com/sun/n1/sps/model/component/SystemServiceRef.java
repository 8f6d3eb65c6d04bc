package com.sun.n1.sps.model.component;

import com.sun.n1.sps.model.PluginMember;
import com.sun.n1.sps.model.install.InstalledComponentRef;

/**
 * References to a system service installed component or derivative of that component
 */
public interface SystemServiceRef extends PluginMember
{
    /**
     * This is the ID
     */
    SystemServiceRefID getID();

    /**
     * The simple name without qualifier.
     */
    String getSimpleName();

    /**
     * Get a reference to the installed component
     */
    InstalledComponentRef getInstalledComponentRef();

    /**
     * The fully qualified name.
     */
    String getName();

    /**
     * Get the description.
     */
    String getDescription();
}
