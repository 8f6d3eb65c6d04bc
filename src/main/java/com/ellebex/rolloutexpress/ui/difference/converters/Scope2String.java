/*
 * Renders a Scope as its string name by switching on its code, the inverse of String2Scope for the
 * three scopes it accepts.
 */
package com.ellebex.rolloutexpress.ui.difference.converters;

import com.ellebex.rolloutexpress.difference.differencedb.DifferenceSettings;
import com.ellebex.rolloutexpress.ui.Converter;

public class Scope2String extends ScopeBase implements Converter {
  public static String convert(Scope src) {
    // A null src throws here from getValue.
    switch (src.getValue()) {
      case DifferenceSettings.DIFF_SCOPE_HOST:
        return HOST;
      case DifferenceSettings.DIFF_SCOPE_HOSTSET:
        return HOSTSET;
      case DifferenceSettings.DIFF_SCOPE_COMPONENT:
        return COMPONENT;
    }
    // Any value other than 0, 2 or 3, including 1, yields null.
    return null;
  }
}
