/*
 * Resolves group names for the external group table by passing them to the host's getGroupID,
 * using the host given at construction.
 */
package com.ellebex.util.memix.posix;

import com.ellebex.util.memix.groups.ExternalGroups;
import com.ellebex.util.memix.groups.GID;

/**
 * Implementation of {@link ExternalGroups} for Posix environments.
 *
 * @see     PosixHost
 * @see     ExternalGroups
 */
public class PosixGroups implements ExternalGroups {
  //##################################################
  //# FIELDS
  //##################################################

  private PosixHost mHost;



  //##################################################
  //# CONSTRUCTORS
  //##################################################

  public PosixGroups(PosixHost host) {
    mHost = host;
  }



  //############################################
  //# INTERFACE: ExternalGroups
  //############################################

  public GID find(String name) {
    // The returned ID, including what comes back for an unknown name, is whatever the host's
    // lookup gives.
    return mHost.getGroupID(name);
  }
}
