/*
 * Named host search that is a plugin member, carrying its HostSearchCriteria, visibility and
 * description.
 */
package com.sun.n1.sps.model.host;

import com.sun.n1.sps.model.PluginMember;
import com.sun.n1.sps.model.Visibility;

public interface HostSearch extends PluginMember {

    /* observer */
    public HostSearchCriteria getCriteria();

    public Visibility getVisibility();

    public String getName();

    public String getDescription();
}
