/*
 * Maps the external model's difference Scope constant onto this package's Scope type by checking
 * host, host set and component in turn and wrapping the matching DifferenceSettings code.
 */
package com.ellebex.rolloutexpress.ui.difference.converters;

import com.ellebex.rolloutexpress.difference.differencedb.DifferenceSettings;
import com.ellebex.rolloutexpress.ui.Converter;

import java.text.ParseException;

public class Scope2Scope extends ScopeBase implements Converter {
  /**
   * Uses the same codes as String2Scope, leaving 1 unused; an unknown scope raises ParseException,
   * and a null one NullPointerException.
   */
  public static Scope convert(com.sun.n1.sps.model.difference.Scope src) throws ParseException {
    // Each comparison calls equals on the constant, so a null src matches nothing and reaches
    // toString below.
    if (com.sun.n1.sps.model.difference.Scope.HOST.equals(src)) {
      return new Scope(DifferenceSettings.DIFF_SCOPE_HOST);
    }
    if (com.sun.n1.sps.model.difference.Scope.HOSTSET.equals(src)) {
      return new Scope(DifferenceSettings.DIFF_SCOPE_HOSTSET);
    }
    if (com.sun.n1.sps.model.difference.Scope.COMPONENT.equals(src)) {
      return new Scope(DifferenceSettings.DIFF_SCOPE_COMPONENT);
    }
    PackageInfo.throwUnknownScope(src.toString());
    return null;
  }
}
