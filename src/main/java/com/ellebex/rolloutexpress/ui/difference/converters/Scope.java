/*
 * Wraps an integer scope value, passing it unchanged to the IntEnumBase constructor.
 */
package com.ellebex.rolloutexpress.ui.difference.converters;

import com.ellebex.rolloutexpress.ui.converters.IntEnumBase;

public class Scope extends IntEnumBase {
  public Scope(int val) {
    super(val);
  }
}
