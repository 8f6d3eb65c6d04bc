package com.sun.n1.sps.model.host;

import com.sun.n1.sps.model.Visibility;
import com.sun.n1.sps.model.install.InstalledComponentID;
import com.sun.n1.util.vars.VariableSettingsSource;

import java.util.Date;

/**
 * Host variables come in two layers, base and override, and each layer has its own names, lookup
 * and presence test.
 */
public interface Host extends VariableSettingsSource {

    /* observer */

    public HostID getID();

    public HostTypeID getHostTypeID();

    public HostID getParentHostID();

    public boolean isPrepared();
    
    public boolean isVirtual();
    
    public InstalledComponentID getInstalledComponentID();

    public String[] getVarNames();

    public String[] getOverrideVarNames();

    public String getVarValue(String name);
    
    public String getOverrideVarValue(String name);

    /**
     * Use the contains methods to detect an absent variable. What the getters return for a missing
     * name is left to the implementation.
     */
    public boolean containsVarValue(String name);
    
    public boolean containsOverrideVarValue(String name);

    public HostType getHostType();

    public HostSetIDSet getHostSetIDSet();

    /**
     * Get an application associated with this host.
     * @param appType The AppType for which to get an AppInstance.
     * @return A null pointer if no AppType of appType is associated with this host.
     */
    public AppInstance getAppInstance(AppType appType);

    public AppInstance[] getAppInstances();

    public AppInstance getAppRA();

    public AppInstance getAppMS();

    public AppInstance getAppLD();

    public MachineInfo getMachineInfo();

    public Date getMachineInfoTimestamp();

    public Visibility getVisibility();

    public String getName();

    public String getDescription();
}
