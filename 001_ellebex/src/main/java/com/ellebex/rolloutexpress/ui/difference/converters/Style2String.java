package com.ellebex.rolloutexpress.ui.difference.converters;

import com.ellebex.rolloutexpress.ui.Converter;

public class Style2String extends StyleBase implements Converter {
  public static String convert(Style src) {
    switch (src.getValue()) {
      case 0:
        return MODEL_MODEL;
      case 1:
        return MODEL_INSTALL;
      case 2:
        return INSTALL_INSTALL;
    }
    // Values outside 0 to 2 yield null, unlike String2Style, which throws.
    return null;
  }
}
