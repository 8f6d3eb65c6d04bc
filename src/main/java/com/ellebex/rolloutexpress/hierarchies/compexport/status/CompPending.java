package com.ellebex.rolloutexpress.hierarchies.compexport.status;

/**
 * CompPending.java
 */
public class CompPending extends CompStatus {

  /**
   * Make a new pending status.
   */
  public CompPending() {
    // A pending check-in has not ended, so its end time is 0.
    super(0L);
  }
}
