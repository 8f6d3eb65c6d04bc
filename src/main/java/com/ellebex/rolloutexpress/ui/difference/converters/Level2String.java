/*
 * Turns a Level back into its string name by switching on its numeric code; String2Level does the
 * reverse, so the three known levels round-trip.
 */
package com.ellebex.rolloutexpress.ui.difference.converters;

import com.ellebex.rolloutexpress.difference.differencedb.DifferenceSettings;
import com.ellebex.rolloutexpress.ui.Converter;

public class Level2String extends LevelBase implements Converter {
  public static String convert(Level src) {
    // A null src fails here with NullPointerException from getValue.
    switch (src.getValue()) {
      case DifferenceSettings.DIFF_LEVEL_HOST:
        return HOST;
      case DifferenceSettings.DIFF_LEVEL_DIR:
        return DIR;
      case DifferenceSettings.DIFF_LEVEL_FILE:
        return FILE;
    }
    // Values outside 0 to 2 yield null rather than an exception.
    return null;
  }
}
