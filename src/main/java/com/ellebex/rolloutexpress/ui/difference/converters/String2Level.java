/*
 * Parses a level name into a Level by testing it against the host, dir and file names in turn;
 * Level2String turns the result back into the same string.
 */
package com.ellebex.rolloutexpress.ui.difference.converters;

import com.ellebex.rolloutexpress.difference.differencedb.DifferenceSettings;
import com.ellebex.rolloutexpress.ui.Converter;

import java.text.ParseException;

public class String2Level extends LevelBase implements Converter {
  /**
   * Matching is exact and case-sensitive with no trimming, so "Host" or " host" raises
   * ParseException.
   */
  public static Level convert(String src) throws ParseException {
    if (HOST.equals(src)) {
      return new Level(DifferenceSettings.DIFF_LEVEL_HOST);
    }
    if (DIR.equals(src)) {
      return new Level(DifferenceSettings.DIFF_LEVEL_DIR);
    }
    if (FILE.equals(src)) {
      return new Level(DifferenceSettings.DIFF_LEVEL_FILE);
    }
    // A null src is also reached here, since each equals call above returns false for a null
    // argument.
    PackageInfo.throwUnknownLevel(src);
    return null;
  }
}
