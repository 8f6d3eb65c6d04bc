package com.ellebex.rolloutexpress.resource.capture;

/**
 * Provides a key to prevent unauthorized use of a method or object
 * in the <code>com.ellebex.rolloutexpress.resource.capture</code> package.
 */
public class Key
{
  private Key()
  {
    // Prevent outside instantiation.
  }

  /**
   * The only instance. Only this package can pass it to methods that demand a Key.
   */
  static Key sKey = new Key();
}
