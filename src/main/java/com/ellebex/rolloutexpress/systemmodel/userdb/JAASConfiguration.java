/*
 * Wraps another JAAS Configuration. Requests for the application name "internal" get a single
 * REQUIRED entry for the UserDBLoginModule class with an empty options map. Every other name, and
 * refresh, goes to the delegate.
 */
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

  public AppConfigurationEntry[] getAppConfigurationEntry(String inAppName) {
    // The delegate is never consulted for "internal", so any entries it defines under that name
    // are replaced, not extended.
    if ("internal".equals(inAppName)) {
      Map theOptions = new HashMap();
      AppConfigurationEntry theEntry =
        new AppConfigurationEntry(
          com.sun.n1.sps.userdb.UserDBLoginModule.class.getName(),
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

}
