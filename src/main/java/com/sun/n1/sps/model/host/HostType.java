/*
 * Host type that is both a variable settings source and a plugin member. Its variables are read by
 * name through getVarNames, getVarValue and containsVarValue, or as a HostTypeVarList. It also has
 * plugin ID, visibility, name and description.
 */
package com.sun.n1.sps.model.host;

import com.sun.n1.sps.model.PluginMember;
import com.sun.n1.sps.model.Visibility;
import com.sun.n1.sps.model.plugin.PluginID;
import com.sun.n1.util.vars.VariableSettingsSource;

public interface HostType extends VariableSettingsSource, PluginMember {

    /* observer */

    public String[] getVarNames();

    public String getVarValue(String name);

    public boolean containsVarValue(String name);

    public HostTypeVarList getVarList();

    public PluginID getPluginID();

    public Visibility getVisibility();

    public String getName();

    public String getDescription();
}
