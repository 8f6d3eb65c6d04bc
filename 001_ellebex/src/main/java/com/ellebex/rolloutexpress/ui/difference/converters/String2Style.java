package com.ellebex.rolloutexpress.ui.difference.converters;

import com.ellebex.rolloutexpress.ui.Converter;

import java.text.ParseException;

public class String2Style extends StyleBase implements Converter {
  /**
   * Exact, case-sensitive match on the short forms mm, mi and ii; anything else raises
   * ParseException.
   */
  public static Style convert(String src) throws ParseException {
    if (MODEL_MODEL.equals(src)) {
      return new Style(0);
    }
    if (MODEL_INSTALL.equals(src)) {
      return new Style(1);
    }
    if (INSTALL_INSTALL.equals(src)) {
      return new Style(2);
    }
    PackageInfo.throwUnknownStyle(src);
    return null;
  }
}
