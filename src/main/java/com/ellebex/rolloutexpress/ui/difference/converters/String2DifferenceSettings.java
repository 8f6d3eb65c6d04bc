/*
 * Parses user text into difference settings. After trimming, an NM: prefix selects a lookup by
 * name, while an ID: prefix or no prefix builds an identifier that the ID converter resolves.
 */
package com.ellebex.rolloutexpress.ui.difference.converters;

import com.ellebex.rolloutexpress.difference.differencedb.DifferenceDBException;
import com.ellebex.rolloutexpress.difference.differencedb.DifferenceSettings;
import com.ellebex.rolloutexpress.difference.differencedb.DifferenceSettingsID;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.ui.Context;
import com.ellebex.rolloutexpress.ui.Converter;
import com.ellebex.rolloutexpress.ui.converters.Prefixes;

public class String2DifferenceSettings implements Converter, Prefixes {
  public static DifferenceSettings convert(String src)
    throws DifferenceDBException, RPCException {
    src = src.trim();
    if (src.startsWith("NM:")) {
      return Context.getDifferenceDBInterface().getDifferenceSettings(src.substring("NM:".length()));
    }
    // The prefix is optional, so ID:42 and 42 give the same identifier; the rest is not trimmed
    // again, so ID: 42 keeps its space.
    if (src.startsWith("ID:")) {
      src = src.substring("ID:".length());
    }
    return DifferenceSettingsID2DifferenceSettings.convert(new DifferenceSettingsID(src));
  }
}
