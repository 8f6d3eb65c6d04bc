/*
 * Renders difference settings as text by getting the identifier from the sibling ID converter and
 * returning that identifier's toString.
 */
package com.ellebex.rolloutexpress.ui.difference.converters;

import com.ellebex.rolloutexpress.difference.differencedb.DifferenceSettings;
import com.ellebex.rolloutexpress.ui.Converter;

public class DifferenceSettings2String implements Converter {
  public static String convert(DifferenceSettings src) {
    return DifferenceSettings2DifferenceSettingsID.convert(src).toString();
  }
}
