package com.sun.n1.sps.model.install;

import com.sun.n1.sps.model.component.GeneratedVariableSettings;
import com.sun.n1.sps.model.component.SummaryComponent;
import com.sun.n1.sps.model.host.HostID;
import com.sun.n1.sps.model.user.UserID;

/**
 * This interface is needed by <code>Installer</code> to get data
 * regarding the installed component and the interface to get different actions from within
 * the installer
 *
 *
 */
public interface InstalledComponentBean
{

    /**
     * Get the component that is currently being installed.
     *
     * @return The <code>SummaryComponent</code> that is being installed.
     */
    SummaryComponent getComponent();

    /**
     * Get the installed component that was installed.
     *
     * @return The <code>InstalledComponent</code> that was installed.
     */    
    InstalledComponent getInstalledComponent();

    /**
     * Get the <code>GeneratedVariableSettings</code> for the installation.
     *
     * @return The <code>GeneratedVariableSettings</code> for the installation.
     */
    GeneratedVariableSettings getGeneratedVariableSettings();

    /**
     * Get the host ID on which the installation is ocuring.
     *
     * @return The host ID on which the installation is ocuring.
     */
    HostID getHostID();

    /**
     * Get the host ID created when the component is installed.
     *
     * @return The host ID created during the installation.
     */    
    HostID getCreatedTarget();

    /**
     * Get the user that is performing the installation.
     *
     * @return The installing user.
     */
    UserID getUserID();
}
