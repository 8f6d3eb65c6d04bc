/*
 * Reports the application's version over RPC: the constructor taking an Application builds the
 * inner implementation, and registerRPCInterfaces publishes it under VersionInterface.
 */
package com.ellebex.rolloutexpress;

import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.net.rpc.RPCManager;

public class ApplicationSubsystem extends Subsystem {
  private Application mApp;
  private VersionImpl mVersionImpl;

  public ApplicationSubsystem(Application app) {
    mApp = app;
    mVersionImpl = new VersionImpl();
  }

  /**
   * Leaves mApp and mVersionImpl null.
   */
  public ApplicationSubsystem() {
    super();
  }

  public void registerRPCInterfaces(RPCManager inRPC) throws RPCException {
    inRPC.registerService(VersionInterface.class, mVersionImpl);
  }

  private class VersionImpl implements VersionInterface {
    public String getApplicationVersion() {
      // Agent's version "5.2.2" with build number 17 yields "5.2.2 (build 17)".
      return mApp.getVersionString() + " (build " + mApp.getRoxBuildNumber() + ")";
    }
  }

}
