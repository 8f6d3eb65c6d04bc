package com.ellebex.util.memix.processes;

import com.ellebex.util.memix.IDBase;

/**
 *  The PID implements process ids. PIDs prevent other Strings or objects
 *  that contain Strings from being used for process lookups.
 *
 * @see com.ellebex.util.memix.filesystem.FID
 */
public class PID extends IDBase {
  /**
   * One counter is shared by every PID in the JVM. Ids start at 0, are never reused, and would
   * wrap to negative past Integer.MAX_VALUE.
   */
  private static int sNextNewID = 0;

  /**
   * Creates a new PID from an int value.
   * @param value - value of the PID.
   */
  private PID(int value) {
    super(value);
  }

  /**
   * Creates a new PID from a string.
   * @param value - value of the PID.
   */
  public PID(String value) {
    super(value);
  }

  /**
   * Generate a new PID from an increasing counter.
   * @return The newly generated PID.
   */
  public static synchronized PID generateNewID() {
    return new PID(sNextNewID++);
  }
}
