package com.ellebex.rolloutexpress;

import com.ellebex.rolloutexpress.command.AixNativePlatformIntegration;
import com.ellebex.rolloutexpress.command.NativePlatformIntegration;

public class AixPlatformApplication extends PosixPlatformApplication {

  public Class getNativeIntegrationClass() {
     // Resolved on first call and then cached in the static field.
     return aixNativePlatformIntegrationClass != null ? aixNativePlatformIntegrationClass : (aixNativePlatformIntegrationClass = classForName("com.ellebex.rolloutexpress.command.AixNativePlatformIntegration"));
  }

  public NativePlatformIntegration createNativeSubsystem(Application app) throws ConfigurationException {
    // Every call builds a new integration for the given application.
    return new AixNativePlatformIntegration(app);
  }

  // utility routine to construct class from class name
  static Class classForName(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      NoClassDefFoundError t = new NoClassDefFoundError();
      throw (NoClassDefFoundError) t.initCause(e);
    }
  }


  // lazily initialized Class reference
  static Class aixNativePlatformIntegrationClass;

}
