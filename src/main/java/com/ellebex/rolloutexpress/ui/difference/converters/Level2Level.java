/*
 * Maps the external model's difference Level constant onto this package's own Level type by
 * comparing it against three known constants in turn and wrapping the matching DifferenceSettings
 * code.
 */
package com.ellebex.rolloutexpress.ui.difference.converters;

import com.ellebex.rolloutexpress.difference.differencedb.DifferenceSettings;
import com.ellebex.rolloutexpress.ui.Converter;

import java.text.ParseException;

public class Level2Level extends LevelBase implements Converter {
  /**
   * Uses the same codes as String2Level; an unrecognized level raises ParseException, and a null
   * one NullPointerException from toString.
   */
  public static Level convert(com.sun.n1.sps.model.difference.Level src) throws ParseException {
    // Calling equals on the constant rather than on src keeps a null src from failing here; it
    // falls through to toString below.
    if (com.sun.n1.sps.model.difference.Level.DIR.equals(src)) {
      return new Level(DifferenceSettings.DIFF_LEVEL_DIR);
    }
    if (com.sun.n1.sps.model.difference.Level.FILE.equals(src)) {
      return new Level(DifferenceSettings.DIFF_LEVEL_FILE);
    }
    if (com.sun.n1.sps.model.difference.Level.HOST.equals(src)) {
      return new Level(DifferenceSettings.DIFF_LEVEL_HOST);
    }
    PackageInfo.throwUnknownLevel(src.toString());
    return null;
  }
}
