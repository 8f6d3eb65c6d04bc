/*
 * Maps the external model's difference Style constant onto this package's Style type by checking
 * the three known styles in turn and wrapping the matching DifferenceSettings code.
 */
package com.ellebex.rolloutexpress.ui.difference.converters;

import com.ellebex.rolloutexpress.difference.differencedb.DifferenceSettings;
import com.ellebex.rolloutexpress.ui.Converter;

import java.text.ParseException;

public class Style2Style extends StyleBase implements Converter {
  /**
   * Codes match String2Style; an unrecognized style raises ParseException, and a null one
   * NullPointerException from toString.
   */
  public static Style convert(com.sun.n1.sps.model.difference.Style s)
    throws ParseException {
    // equals is called on the constant, so a null s skips every branch; the failure then comes
    // from s.toString() below, before any unknown-style report.
    if (com.sun.n1.sps.model.difference.Style.MODEL_MODEL.equals(s)) {
      return new Style(DifferenceSettings.DIFF_STYLE_MODEL_MODEL);
    }
    if (com.sun.n1.sps.model.difference.Style.MODEL_INSTALL.equals(s)) {
      return new Style(DifferenceSettings.DIFF_STYLE_MODEL_INSTALL);
    }
    if (com.sun.n1.sps.model.difference.Style.INSTALL_INSTALL.equals(s)) {
      return new Style(DifferenceSettings.DIFF_STYLE_INSTALL_INSTALL);
    }
    PackageInfo.throwUnknownStyle(s.toString());
    return null;
  }
}
