package com.ellebex.rolloutexpress.ui.difference.converters;

import com.ellebex.rolloutexpress.ui.Converter;

import java.text.ParseException;

public class String2Level extends LevelBase implements Converter {
  /**
   * Matching is exact and case-sensitive with no trimming, so "Host" or " host" raises
   * ParseException.
   */
  public static Level convert(String src) throws ParseException {
    if (HOST.equals(src)) {
      return new Level(0);
    }
    if (DIR.equals(src)) {
      return new Level(1);
    }
    if (FILE.equals(src)) {
      return new Level(2);
    }
    PackageInfo.throwUnknownLevel(src);
    return null;
  }
}
