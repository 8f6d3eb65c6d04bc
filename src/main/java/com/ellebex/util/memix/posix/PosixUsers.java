package com.ellebex.util.memix.posix;

import com.ellebex.util.memix.users.ExternalUsers;
import com.ellebex.util.memix.users.UID;

/**
 * This is the User manager for host-based Posix systems.
 *
 */
public class PosixUsers implements ExternalUsers {

  private PosixHost mHost;

  /**
   * Constructor.
   */
  public PosixUsers(PosixHost host) {
    mHost = host;
  }

  /**
   * Gets a host-based user.
   * @param name - the name of the user to find.
   * @return The UID found or null if none was found.
   */
  public UID find(String name) {
    // A user found here is recorded in the host's UID map and has its primary group resolved.
    return mHost.getUserID(name);
  }
}
