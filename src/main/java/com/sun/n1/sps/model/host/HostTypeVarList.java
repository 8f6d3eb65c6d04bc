/*
 * Typed list of HostTypeVar entries that is also a variable settings source. It can be read as an
 * array, by index, or by variable name.
 */
package com.sun.n1.sps.model.host;

import com.sun.n1.util.collections.TypedList;
import com.sun.n1.util.vars.VariableSettingsSource;

public interface HostTypeVarList extends TypedList, VariableSettingsSource {

    /* observer */

    public HostTypeVar[] toVarArray();
    
    public String getVarValue(String varName);

    public HostTypeVar getVar(int index);
}
