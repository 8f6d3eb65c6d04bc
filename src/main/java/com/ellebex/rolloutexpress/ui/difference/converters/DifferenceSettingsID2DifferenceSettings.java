/*
 * Resolves a difference settings identifier to the full settings by asking the difference database
 * interface held by the UI context. Database and RPC exceptions reach the caller unchanged.
 */
package com.ellebex.rolloutexpress.ui.difference.converters;

import com.ellebex.rolloutexpress.difference.differencedb.DifferenceDBException;
import com.ellebex.rolloutexpress.difference.differencedb.DifferenceSettings;
import com.ellebex.rolloutexpress.difference.differencedb.DifferenceSettingsID;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.ui.Context;
import com.ellebex.rolloutexpress.ui.Converter;

public class DifferenceSettingsID2DifferenceSettings implements Converter {
  public static DifferenceSettings convert(DifferenceSettingsID src)
    throws DifferenceDBException, RPCException {
    return Context.getDifferenceDBInterface().getDifferenceSettings(src);
  }
}
