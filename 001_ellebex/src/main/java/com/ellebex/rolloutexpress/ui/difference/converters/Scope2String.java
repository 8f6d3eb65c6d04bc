package com.ellebex.rolloutexpress.ui.difference.converters;

import com.ellebex.rolloutexpress.ui.Converter;

public class Scope2String extends ScopeBase implements Converter {
  public static String convert(Scope src) {
    switch (src.getValue()) {
      case 2:
        return HOST;
      case 3:
        return HOSTSET;
      case 0:
        return COMPONENT;
    }
    // Any value other than 0, 2 or 3, including 1, yields null.
    return null;
  }
}
