/*
 * Parses user text into a difference settings identifier, using the same trimmed NM: and ID:
 * prefix rules as the settings converter but returning only the identifier.
 */
package com.ellebex.rolloutexpress.ui.difference.converters;

import com.ellebex.rolloutexpress.difference.differencedb.DifferenceDBException;
import com.ellebex.rolloutexpress.difference.differencedb.DifferenceSettingsID;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.ui.Context;
import com.ellebex.rolloutexpress.ui.Converter;
import com.ellebex.rolloutexpress.ui.converters.Prefixes;

public class String2DifferenceSettingsID implements Converter, Prefixes {
  public static DifferenceSettingsID convert(String src)
    throws DifferenceDBException, RPCException {
    src = src.trim();
    // A name has no identifier until the settings are fetched by that name and their object ID is
    // taken from them.
    if (src.startsWith("NM:")) {
      return DifferenceSettings2DifferenceSettingsID.convert(
        Context.getDifferenceDBInterface().getDifferenceSettings(src.substring("NM:".length()))
      );
    }
    if (src.startsWith("ID:")) {
      src = src.substring("ID:".length());
    }
    DifferenceSettingsID res = new DifferenceSettingsID(src);
    // look the settings up so that an unknown ID fails here
    DifferenceSettingsID2DifferenceSettings.convert(res);
    return res;
  }
}
