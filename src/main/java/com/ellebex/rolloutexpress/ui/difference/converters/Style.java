/*
 * Wraps an integer style value, passing it unchanged to the IntEnumBase constructor.
 */
package com.ellebex.rolloutexpress.ui.difference.converters;

import com.ellebex.rolloutexpress.ui.converters.IntEnumBase;

public class Style extends IntEnumBase {
  public Style(int val) {
    super(val);
  }
}
