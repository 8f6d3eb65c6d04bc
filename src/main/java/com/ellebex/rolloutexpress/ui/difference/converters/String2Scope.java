/*
 * Parses a scope name into a Scope by testing the component, host and host set names in turn;
 * Scope2String maps the result back to the same name.
 */
package com.ellebex.rolloutexpress.ui.difference.converters;

import com.ellebex.rolloutexpress.difference.differencedb.DifferenceSettings;
import com.ellebex.rolloutexpress.ui.Converter;

import java.text.ParseException;

public class String2Scope extends ScopeBase implements Converter {
  /**
   * Matching is exact and case-sensitive; codes follow Scope2Scope, so 1 never arises.
   */
  public static Scope convert(String src) throws ParseException {
    if (COMPONENT.equals(src)) {
      return new Scope(DifferenceSettings.DIFF_SCOPE_COMPONENT);
    }
    if (HOST.equals(src)) {
      return new Scope(DifferenceSettings.DIFF_SCOPE_HOST);
    }
    if (HOSTSET.equals(src)) {
      return new Scope(DifferenceSettings.DIFF_SCOPE_HOSTSET);
    }
    // A null src also arrives here, as each equals above is false for null.
    PackageInfo.throwUnknownScope(src);
    return null;
  }
}
