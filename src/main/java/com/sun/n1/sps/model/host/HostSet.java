/*
 * Host set that is a plugin member, with members given by three ID sets: single hosts, nested host
 * sets and host searches. It also has visibility, name and description.
 */
package com.sun.n1.sps.model.host;

import com.sun.n1.sps.model.PluginMember;
import com.sun.n1.sps.model.Visibility;

public interface HostSet extends PluginMember {

    /* observer */

    public HostIDSet getMemberHostIDSet();

    public HostSetIDSet getMemberHostSetIDSet();

    public HostSearchIDSet getMemberHostSearchIDSet();

    public Visibility getVisibility();

    public String getName();

    public String getDescription();
}
