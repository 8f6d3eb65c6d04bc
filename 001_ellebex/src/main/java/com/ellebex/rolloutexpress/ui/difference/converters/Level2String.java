package com.ellebex.rolloutexpress.ui.difference.converters;

import com.ellebex.rolloutexpress.ui.Converter;

public class Level2String extends LevelBase implements Converter {
  public static String convert(Level src) {
    switch (src.getValue()) {
      case 0:
        return HOST;
      case 1:
        return DIR;
      case 2:
        return FILE;
    }
    // Values outside 0 to 2 yield null rather than an exception.
    return null;
  }
}
