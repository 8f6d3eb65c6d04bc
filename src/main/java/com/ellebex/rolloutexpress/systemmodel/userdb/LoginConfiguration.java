package com.ellebex.rolloutexpress.systemmodel.userdb;

import com.ellebex.rolloutexpress.net.rpc.RPCSerializable;

/**
 * A login configuration. 
 *
 * <p>
 * <b>Parent Concern:</b> None yet
 * <br>
 * <b>Side Effects:</b> None yet
 * <br>
 * <b>Concurrency:</b> Immutable.
 * <br>
 * <b>Resource Ownership:</b>
 * <br>
 * <b>Finalization:</b> No finalization logic.
 *
 */
public class LoginConfiguration
implements RPCSerializable
{

  /**
   * Same literal that JAASConfiguration checks for. Both must change together.
   */
  public static final String INTERNAL = "internal";

  public String getName() {
    return mName;
  }

  public boolean includesInternal() {
    return mIncludesInternal;
  }

  /**
   * No public constructor.
   */
  private LoginConfiguration() {
  }

  /**
   * A null name is rejected with NullPointerException, so getName never returns null.
   */
  LoginConfiguration(String inName, boolean inIncludesInternal) {
    mName = inName;
    if (mName == null) {
      throw new NullPointerException();
    }
    mIncludesInternal = inIncludesInternal;
  }

  public String toString() {
    return 
      "LoginConfiguration{" 
      + "mIncludesInternal=" 
      + mIncludesInternal 
      + ", mName='" 
      + mName 
      + "'" 
      + "}"; 
  }
  
  private String mName;
  private boolean mIncludesInternal;

}
