package com.sun.n1.sps.model.component;

/**
 * This indicates a successful installation/uninstallation of a component on a host.
 *
 */
public interface CompComplete extends CompStatus
{
    /**
     * Get the ID of the associated Component. (only applicable for successful De/Reployment)
     *
     * @return       Return the associated master component ID, <code>null</code> otherwise.
     */
    ComponentID getComponentID();
}
