/*
 * Renders a Style as its style name by switching on its numeric code, reversing String2Style for
 * each of the three styles.
 */
package com.ellebex.rolloutexpress.ui.difference.converters;

import com.ellebex.rolloutexpress.difference.differencedb.DifferenceSettings;
import com.ellebex.rolloutexpress.ui.Converter;

public class Style2String extends StyleBase implements Converter {
  public static String convert(Style src) {
    // Throws NullPointerException from getValue when src is null.
    switch (src.getValue()) {
      case DifferenceSettings.DIFF_STYLE_MODEL_MODEL:
        return MODEL_MODEL;
      case DifferenceSettings.DIFF_STYLE_MODEL_INSTALL:
        return MODEL_INSTALL;
      case DifferenceSettings.DIFF_STYLE_INSTALL_INSTALL:
        return INSTALL_INSTALL;
    }
    // Values outside 0 to 2 yield null, unlike String2Style, which throws.
    return null;
  }
}
