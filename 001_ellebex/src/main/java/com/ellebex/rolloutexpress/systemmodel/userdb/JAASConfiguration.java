package com.ellebex.rolloutexpress.systemmodel.userdb;

import java.util.HashMap;
import java.util.Map;

import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;

/**
 * Prepends our login module to the JAAS configuration for the <tt>internal</tt>
 * configuration.
 *
 */
class JAASConfiguration
extends Configuration {

  private Configuration mDelegate;

  public JAASConfiguration(Configuration inDelegate) {
    mDelegate = inDelegate;
  }

  public void refresh() {
    mDelegate.refresh();
  }

  /**
   * For "internal", returns exactly one REQUIRED entry for the login module with no options. Every
   * other name goes to the delegate, which must not be null.
   */
  public AppConfigurationEntry[] getAppConfigurationEntry(String inAppName) {
    if ("internal".equals(inAppName)) {
      // The class is loaded on first use and kept in the static field, so later calls skip the
      // lookup.
      if (loginModuleClass == null) {
        loginModuleClass = classForName("com.sun.n1.sps.userdb.UserDBLoginModule");
      }
      Map theOptions = new HashMap();
      AppConfigurationEntry theEntry =
        new AppConfigurationEntry(
          loginModuleClass.getName(),
          AppConfigurationEntry.LoginModuleControlFlag.REQUIRED,
          theOptions);
      return new AppConfigurationEntry[] { theEntry };
    }
    else {
      return mDelegate.getAppConfigurationEntry(inAppName);
    }
  }

  Configuration getDelegate() {
    return mDelegate;
  }

  /**
   * Loads the named class, reporting a missing class as a
   * <code>NoClassDefFoundError</code>.
   */
  static Class classForName(String inClassName) {
    try {
      return Class.forName(inClassName);
    }
    catch (ClassNotFoundException e) {
      // A missing class becomes an unchecked error with the cause attached, so callers need no
      // throws clause.
      throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(e);
    }
  }

  /**
   * Using this prevents unnecessary reloads.
   */
  static Class loginModuleClass;

}
