package com.ellebex.util.platform.posix;

/**
 * Allows applications to respond to signals.  Implement this and pass it to
 * Signal.register() to define behavior to be exercised when the signal is
 * received.
 */
public interface SignalHandler
{
  /**
   * Called when a signal is received.
   */
  public void handle(long pSignal);
}
