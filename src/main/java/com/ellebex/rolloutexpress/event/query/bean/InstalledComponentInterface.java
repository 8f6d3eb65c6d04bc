/*
 * Declares what an installed-component view exposes: its ID, a preflight flag, the install path in
 * database and RA-local form, and its target ID.
 */
package com.ellebex.rolloutexpress.event.query.bean;

import com.ellebex.rolloutexpress.executor.target.TargetID;
import com.ellebex.rolloutexpress.systemmodel.installdb.InstalledComponentID;

public interface InstalledComponentInterface {
    
    public InstalledComponentID getInstalledComponentID();
    
    public boolean getIsPreflight();

    /**
     * Sets the isPreflight / preflightInUse fields in the bean.
     */
    public void setIsPreflight(boolean isPreflight);

    public String getComponentInstallPath();
    public String getComponentRAInstallPath();
    public TargetID getTargetID();
}
