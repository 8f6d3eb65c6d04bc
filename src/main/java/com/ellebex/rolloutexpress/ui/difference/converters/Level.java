/*
 * Wraps an integer level value, passing it unchanged to the IntEnumBase constructor.
 */
package com.ellebex.rolloutexpress.ui.difference.converters;

import com.ellebex.rolloutexpress.ui.converters.IntEnumBase;

public class Level extends IntEnumBase {
  public Level(int val) {
    super(val);
  }
}
