/*
 * Parses a comparison style name into a Style by testing the model-model, model-install and
 * install-install names in turn; Style2String returns the same name for the result.
 */
package com.ellebex.rolloutexpress.ui.difference.converters;

import com.ellebex.rolloutexpress.difference.differencedb.DifferenceSettings;
import com.ellebex.rolloutexpress.ui.Converter;

import java.text.ParseException;

public class String2Style extends StyleBase implements Converter {
  /**
   * Exact, case-sensitive match on the short forms mm, mi and ii; anything else raises
   * ParseException.
   */
  public static Style convert(String src) throws ParseException {
    if (MODEL_MODEL.equals(src)) {
      return new Style(DifferenceSettings.DIFF_STYLE_MODEL_MODEL);
    }
    if (MODEL_INSTALL.equals(src)) {
      return new Style(DifferenceSettings.DIFF_STYLE_MODEL_INSTALL);
    }
    if (INSTALL_INSTALL.equals(src)) {
      return new Style(DifferenceSettings.DIFF_STYLE_INSTALL_INSTALL);
    }
    // Null input falls through to here as well, since equals on a constant is false for null.
    PackageInfo.throwUnknownStyle(src);
    return null;
  }
}
