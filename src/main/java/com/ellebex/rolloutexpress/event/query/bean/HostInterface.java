/*
 * Declares access to a host's ID, which can also be set, and to its host summary.
 */
package com.ellebex.rolloutexpress.event.query.bean;

import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostID;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.SummaryHost;

public interface HostInterface {

    public HostID getHostID();

    public void setHostID(HostID inHostID);

    public SummaryHost getSummaryHost();
}
