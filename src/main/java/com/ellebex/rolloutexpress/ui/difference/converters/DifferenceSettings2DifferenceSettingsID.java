/*
 * Turns difference settings into their identifier by casting the value from getObjectID, so any
 * other ID type throws ClassCastException.
 */
package com.ellebex.rolloutexpress.ui.difference.converters;

import com.ellebex.rolloutexpress.difference.differencedb.DifferenceSettings;
import com.ellebex.rolloutexpress.difference.differencedb.DifferenceSettingsID;
import com.ellebex.rolloutexpress.ui.Converter;

public class DifferenceSettings2DifferenceSettingsID implements Converter {
  public static DifferenceSettingsID convert(DifferenceSettings src) {
    return (DifferenceSettingsID) src.getObjectID();
  }
}
