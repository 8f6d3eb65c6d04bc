/*
 * Supplies the AIX native platform integration: it names the integration class used for
 * configuration and builds a new instance for the given application on each call.
 */
package com.ellebex.rolloutexpress;

import com.ellebex.rolloutexpress.command.AixNativePlatformIntegration;
import com.ellebex.rolloutexpress.command.NativePlatformIntegration;

public class AixPlatformApplication extends PosixPlatformApplication {

  /**
   * Returns the same class that createNativeSubsystem below instantiates.
   */
  public Class getNativeIntegrationClass() {
     return AixNativePlatformIntegration.class;
  }

  public NativePlatformIntegration createNativeSubsystem(Application app) throws ConfigurationException {
    // Every call builds a new integration for the given application.
    return new AixNativePlatformIntegration(app);
  }

}
