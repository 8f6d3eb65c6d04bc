package com.ellebex.rolloutexpress.systemmodel.userdb;

import com.ellebex.rolloutexpress.net.rpc.RPCSerializable;

/**
 * The summary view of the <code>SessionVarDescriptor</code> object.  Since
 * the summary view is constructed from an existing <code>SessionVarDescriptor</code>
 * object, this class and <code>SessionVarDescriptor</code> are quite 
 * intertwined.
 */
public class SummarySessionVarDescriptor implements RPCSerializable {

  public SessionVarDescriptorID getID() {
    return getVarImpl().getID();
  }

  /**
   * returns the name of this variable.
   */
  public String getName() {
    return getVarImpl().getName();
  }

  /**
   * returns the description of this variable.
   */
  public String getDescription() {
    return getVarImpl().getDescription();
  }
  
  public boolean getSecure() {
    return getVarImpl().getSecure();
  }

  public int getUpdateCount() {
    return getVarImpl().getUpdateCount();
  }

  protected SummarySessionVarDescriptor(SessionVarDescriptorImpl varDescriptor) {
    // Wraps the descriptor without copying it. Getters read through to it, so its later changes
    // show here.
    this.mVarDescriptor = varDescriptor;
  }

  SessionVarDescriptorImpl getVarImpl() {
    return mVarDescriptor;
  }

  void setVarImpl(SessionVarDescriptorImpl inVarDescriptor) {
    mVarDescriptor = inVarDescriptor;
  }

  /**
   * Leaves the descriptor null. setVarImpl must run before any getter is called.
   */
  protected SummarySessionVarDescriptor() {} // hidden constructor for serialization

  private SessionVarDescriptorImpl mVarDescriptor = null;
}
