package com.ellebex.rolloutexpress.event;

import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostID;

/**
 * An interface for use by {@link ROXEvent}'s to provide information
 * about the hosts that were the target of the actions that caused
 * the event.
 *
 */
public interface AffectedHost
{

   /**
    * Get the Hosts that were affected by the action that
    * caused this event to occur.  The statuses for each will be in the
    * same order as the list of affectedHosts.
    *
    * @return an ordered list of the Hosts that were affected.
    */
   public HostStatus[] getAllAffectedHosts();

   /**
    * Single-host counterpart of getAllAffectedHosts, keyed by HostID.
    */
   public HostStatus getHostStatus(HostID aHostID);

}
