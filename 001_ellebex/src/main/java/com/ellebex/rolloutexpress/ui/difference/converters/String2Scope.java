package com.ellebex.rolloutexpress.ui.difference.converters;

import com.ellebex.rolloutexpress.ui.Converter;

import java.text.ParseException;

public class String2Scope extends ScopeBase implements Converter {
  /**
   * Matching is exact and case-sensitive; codes follow Scope2Scope, so 1 never arises.
   */
  public static Scope convert(String src) throws ParseException {
    if (COMPONENT.equals(src)) {
      return new Scope(0);
    }
    if (HOST.equals(src)) {
      return new Scope(2);
    }
    if (HOSTSET.equals(src)) {
      return new Scope(3);
    }
    PackageInfo.throwUnknownScope(src);
    return null;
  }
}
