/*
 * Implemented by types that can report the ID of a related host.
 */
package com.ellebex.rolloutexpress.systemmodel.hostdbx;

interface HostIDHaver
{
  public HostID getHostID();
}
